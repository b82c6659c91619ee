/*
 * Set base whose size() is final and always returns whatever the subclass's baseSize() reports.
 */
package app.collections;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.AbstractSet;
import java.util.Set;

public abstract class BaseIndexedSet extends AbstractSet implements Set, KMappedMarker {
    public abstract int baseSize();

    @Override // java.util.AbstractCollection
    public final int size() {
        return baseSize();
    }
}
