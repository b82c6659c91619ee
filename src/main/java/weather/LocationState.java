/*
 * Mutable holder for entry and item lists with start and end indexes.
 */
package weather;

import java.util.ArrayList;
import java.util.List;

public final class LocationState {
    public List entries;
    public int endIndex;
    public int startIndex;
    public ArrayList items;
}
