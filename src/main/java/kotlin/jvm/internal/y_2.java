/*
 * Checks Kotlin function arity at run time. b tests whether an object matches an arity, a raises
 * ClassCastException on a mismatch, and c hands an array to j_2.e before wrapping it in D0.b.
 */
package kotlin.jvm.internal;

import app.text.TextJoiner;

public abstract class y_2 {

	public static final void a(int arity, Object function) {
		// A null function skips the check, so a(3, null) returns without throwing.
		if (function != null && !y_2.b(arity, function)) {
			String functionName = TextJoiner.buildResourceName(arity, "kotlin.jvm.functions.Function");
			String sb2 = TextJoiner.concat(function.getClass().getName(), " cannot be cast to ", functionName);
			ClassCastException ex = new ClassCastException(sb2);
			j_2.h(ex, y_2.class.getName());
			throw ex;
		}
	}

	public static boolean b(int arity, Object function) {
		// An object that is not a C0.a fails for every arity, even if it implements a Q0 type.
		if (function instanceof C0.a) {
			// g_2 is tested first, so its reported arity wins over any Q0 interface it also
			// implements; b(2, f) is true only if f.getArity() returns 2.
			if (function instanceof g_2) {
				return ((g_2) function).getArity() == arity;
			} else if (function instanceof Q0.a) {
				return arity == 0;
			} else if (function instanceof Q0.l_2) {
				return arity == 1;
			} else if (function instanceof Q0.p_2) {
				return arity == 2;
			} else if (function instanceof Q0.q_2) {
				return arity == 3;
			} else if (!(function instanceof Q0.r_2)) {
				// Function types of unknown arity only match -1.
				return arity == -1;
			} else {
				return arity == 4;
			}
		} else {
			return false;
		}
	}

	public static final D0.b c(Object[] array) {
		j_2.e(array, "array");
		return new D0.b(array);
	}
}
