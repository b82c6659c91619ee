/*
 * Same pattern as l_2 but with no setter. Constructor arguments go to r_2 unchanged and
 * computeReflected returns this. getDelegate and getGetter go through getReflected() cast to
 * W0.k_2, and invoke(receiver) calls get(receiver).
 */
package kotlin.jvm.internal;

public abstract class o_2 extends r_2 implements W0.k_2 {
	public o_2(Object receiver, Class owner, String name, String signature, int flags) {
		super(receiver, owner, name, signature, flags);
	}

	@Override
	public W0.b computeReflected() {
		return this;
	}

	@Override
	public Object getDelegate(Object receiver) {
		return ((W0.k_2) getReflected()).getDelegate(receiver);
	}

	public W0.i_2 getGetter_2() {
		getGetter();
		return null;
	}

	@Override
	public W0.j_2 getGetter() {
		((W0.k_2) getReflected()).getGetter();
		return null;
	}

	@Override
	public Object invoke(Object receiver) {
		return get(receiver);
	}
}
