/*
 * Two mutable public floats that are set and read directly.
 */
package graph;

/** A point of the hourly graph's line, in pixels of the graph view. */
public final class GraphPoint {
    public float x;
    public float y;
}
