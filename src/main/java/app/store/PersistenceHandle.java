/*
 * Closeable handle with no methods of its own; holders release it through close().
 */
package app.store;

import java.io.Closeable;

public interface PersistenceHandle extends Closeable {
}
