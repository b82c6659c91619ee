package app.collections;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.AbstractList;
import java.util.List;

/**
 * A list whose size comes from baseSize() and whose removal by index comes from removeAt().
 */
public abstract class BaseIndexedList extends AbstractList implements List, KMappedMarker {
    public abstract int baseSize();

    public abstract Object removeAt(int i);

    @Override // java.util.List
    public final Object remove(int i) {
        return removeAt(i);
    }

    @Override // java.util.AbstractCollection
    public final int size() {
        return baseSize();
    }
}
