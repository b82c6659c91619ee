package kotlin.jvm.internal;

public final class n_2 implements c_2 {
	public final Class e;

	public n_2(Class<?> jClass) {
		this.e = jClass;
	}

	@Override
	public final Class<?> a() {
		return this.e;
	}

	@Override
	public final boolean equals(Object object) {
		// Equality compares only the wrapped class, through Intrinsics.areEqual; other c_2 types are never
		// equal.
		return (object instanceof n_2 &&
			Intrinsics.areEqual(this.e, ((n_2) object)
				.e));
	}

	@Override
	public final int hashCode() {
		// Throws NullPointerException when built with a null class.
		return this.e.hashCode();
	}

	@Override
	public final String toString() {
		return this.e + " (Kotlin reflection is not available)";
	}
}
