package coldfusion.cloud.exception;

/**
 * Stand-in for the host's shared cloud module ValidationException: thrown when a value given by
 * script code fails a check; the message names the field and what is wrong with it.
 */
public class ValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** Creates the exception with {@code message}. */
    public ValidationException(String message) {
        super(message);
    }
}
