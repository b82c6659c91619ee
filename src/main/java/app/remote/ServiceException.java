/*
 * Checked exception that carries a message and, in its second constructor, a causing throwable.
 */
package app.remote;

public final class ServiceException extends Exception {

    public ServiceException(String str) {
        super(str);
    }

    public ServiceException(String str, Throwable th) {
        super(str, th);
    }
}
