/*
 * Builds an o_2 with receiver b.NO_RECEIVER and flags 0.
 */
package kotlin.jvm.internal;

public abstract class p_2 extends o_2 {
	public p_2(Class owner, String name, String signature) {
		super(b.NO_RECEIVER, owner, name, signature, 0);
	}
}
