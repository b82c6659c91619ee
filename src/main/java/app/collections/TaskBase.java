package app.collections;

/**
 * Adds no members; exists as a named subtype of TaskCore.
 */
public abstract class TaskBase extends TaskCore {
}
