/*
 * Abstract base on r_2 whose constructor passes all five arguments up unchanged. computeReflected
 * returns the object itself. getDelegate, getGetter and getSetter cast getReflected() to W0.h_2
 * and call its method of the same name. invoke(receiver) hands off to get(receiver).
 */
package kotlin.jvm.internal;

public abstract class l_2 extends r_2 implements W0.h_2 {
	public l_2(Object receiver, Class owner, String name, String signature, int flags) {
		super(receiver, owner, name, signature, flags);
	}

	@Override
	public W0.b computeReflected() {
		return this;
	}

	@Override
	public Object getDelegate(Object receiver) {
		return ((W0.h_2) getReflected()).getDelegate(receiver);
	}

	public W0.i_2 getGetter_2() {
		getGetter();
		return null;
	}

	@Override
	public W0.j_2 getGetter() {
		((W0.h_2) getReflected()).getGetter();
		return null;
	}

	public W0.f_2 getSetter_2() {
		getSetter();
		return null;
	}

	@Override
	public W0.g_2 getSetter() {
		((W0.h_2) getReflected()).getSetter();
		return null;
	}

	@Override
	public Object invoke(Object receiver) {
		return get(receiver);
	}
}
