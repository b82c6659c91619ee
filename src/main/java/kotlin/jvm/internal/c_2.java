/*
 * Adds to KClassifier one accessor, a(), which returns the backing Java class.
 */
package kotlin.jvm.internal;

public interface c_2 extends kotlin.reflect.KClassifier {
    Class<?> a();
}
