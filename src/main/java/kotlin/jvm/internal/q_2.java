/*
 * Reference on r_2 whose computeReflected returns itself; invoke(p1, p2) ignores both arguments,
 * calls b(), then runs throw null, which raises NullPointerException.
 */
package kotlin.jvm.internal;

public final class q_2 extends r_2 implements W0.l_2 {
	public final void b() {
		((q_2) (W0.l_2) getReflected()).b();
	}

	@Override
	public final W0.b computeReflected() {
		return this;
	}

	@Override
	public final Object invoke(Object p1, Object p2) {
		b();
		throw null;
	}

	public q_2(Object receiver, Class owner, String name, String signature, int flags) {
		super(receiver, owner, name, signature, flags);
	}
}
