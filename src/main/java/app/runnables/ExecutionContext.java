/*
 * Immutable bundle of the executor, persistence handle, task tracker and task callback that one
 * run needs, all set once by the constructor and exposed as final fields.
 */
package app.runnables;

import sync.TaskCallback;
import app.store.PersistenceHandle;

import java.util.concurrent.Executor;

public final class ExecutionContext {
    public final TaskCallback callback;
    public final TaskTracker tracker;
    public final Executor executor;
    public final PersistenceHandle database;

    public ExecutionContext(Executor executor, PersistenceHandle persistenceHandle, TaskTracker taskTracker, TaskCallback taskCallback) {
        this.executor = executor;
        this.database = persistenceHandle;
        this.tracker = taskTracker;
        this.callback = taskCallback;
    }
}
