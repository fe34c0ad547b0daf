/*
 * Unchecked exception with a message and an optional cause, both passed straight to
 * RuntimeException.
 */
package unnamed;

public final class InternalException extends RuntimeException {
    public InternalException(String msg) {
        super(msg);
    }

    public InternalException(String message, Throwable cause) {
        super(message, cause);
    }
}
