/*
 * Unlike the platform's error, it has no error code.
 */
package consent;

/**
 * Stand-in for Google's User Messaging Platform (not served here): an error of an info update or
 * form load.
 */
public final class ConsentError {
    public final String message;

    public ConsentError(String message) {
        this.message = message;
    }
}
