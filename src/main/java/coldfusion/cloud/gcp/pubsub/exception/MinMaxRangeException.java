/*
 * Unchecked exception for a value outside an allowed minimum–maximum range.
 */
package coldfusion.cloud.gcp.pubsub.exception;

public class MinMaxRangeException extends RuntimeException {

    private String message;
    public MinMaxRangeException(String message) {
        super(message);
        this.message = message;
    }
}
