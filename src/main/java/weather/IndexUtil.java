/*
 * Returns value minus one; zero throws NullPointerException via throw null.
 */
package weather;

public abstract class IndexUtil {
    public static int decrement(int value) {
        if(value == 0) {
            throw null;
        }
        return value - 1;
    }
}
