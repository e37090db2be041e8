/*
 * Unchecked wrapper that carries a gax ApiException and exposes its domain, reason, HTTP status
 * code and retry flag.
 */
package coldfusion.cloud.gcp.pubsub.exception;

import com.google.api.gax.rpc.ApiException;

/**
 * This should be used when there is underlying {@link ApiException} exception
 * @see ApiException
 */
public class PubSubApiException extends RuntimeException {

    private static final long serialVersionUID = 3822048525858692981L;

    private ApiException apiException;

    /**
     * This constructor leaves apiException null, and every accessor below reads it. Those
     * accessors therefore need an instance built with the two-argument constructor.
     */
    public PubSubApiException(String message) {
        super(message);
    }

    public PubSubApiException(String message, ApiException apiException) {
        super(message, apiException);
        this.apiException = apiException;
    }

    public String getDomain() {
        return apiException.getDomain();
    }

    public String getReason() {
        return apiException.getReason();
    }

    public int getCode() {
        // Converts the RPC status code to its HTTP equivalent; for example, NOT_FOUND becomes 404.
        return apiException.getStatusCode().getCode().getHttpStatusCode();
    }

    public boolean isRetryable() {
        return apiException.isRetryable();
    }
}
