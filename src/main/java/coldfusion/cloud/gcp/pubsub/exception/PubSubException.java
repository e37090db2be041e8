package coldfusion.cloud.gcp.pubsub.exception;

/**
 * Unchecked exception for every failure the Pub/Sub package reports to script code.
 */
public class PubSubException extends RuntimeException {

    /**
     * Keep this fixed when fields change so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with a message.
     */
    public PubSubException(String message) {
        super(message);
    }

    /**
     * Creates an exception with a message and the failure that caused it.
     */
    public PubSubException(String message, Throwable cause) {
        // The cause is kept so the underlying client failure stays in the stack trace.
        super(message, cause);
    }
}
