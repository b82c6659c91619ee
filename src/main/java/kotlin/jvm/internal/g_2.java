package kotlin.jvm.internal;

/**
 * y_2.b checks getArity before any fixed-arity interface, so this count takes precedence.
 */
public interface g_2 extends kotlin.Function {

	/**
	 * Returns the number of arguments.
	 */
	int getArity();
}
