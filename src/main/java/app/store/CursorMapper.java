/*
 * Single-method contract turning one query result object into a mapped value.
 */
package app.store;

public interface CursorMapper {
    Object apply(Object obj);
}
