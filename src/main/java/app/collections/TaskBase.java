package app.collections;

/**
 * Adds no members; exists as a named subtype of Task.
 */
public abstract class TaskBase extends com.google.android.gms.tasks.Task {
}
