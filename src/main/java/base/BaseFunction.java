package base;

/**
 * Common supertype of the app.function interfaces; adds no members.
 */
public interface BaseFunction {
}
