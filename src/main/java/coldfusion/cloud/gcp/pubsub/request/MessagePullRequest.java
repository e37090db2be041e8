package coldfusion.cloud.gcp.pubsub.request;

/**
 * The subscription to pull from and the pull options. The options are wrappers that start null, so
 * an option that was not given stays out of the pull request.
 */
public class MessagePullRequest {
    private String subscriptionId;
    /**
     * Wrappers keep an option that was not given distinct from 0 or false.
     */
    private Integer maxMessages;
    private Boolean returnImmediately;

    /** Returns the short subscription id. */
    public String getSubscriptionId() {
        return subscriptionId;
    }

    /** Sets the short subscription id. */
    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    /** Returns the most messages to return, or null. */
    public Integer getMaxMessages() {
        return maxMessages;
    }

    /** Sets the most messages to return, or null. */
    public void setMaxMessages(Integer maxMessages) {
        this.maxMessages = maxMessages;
    }

    /** Returns whether to return at once when no message is ready, or null. */
    public Boolean isReturnImmediately() {
        // Boxed, so callers must check for null before using it as a condition, or unboxing
        // throws.
        return returnImmediately;
    }

    /** Sets whether to return at once when no message is ready, or null. */
    public void setReturnImmediately(Boolean returnImmediately) {
        this.returnImmediately = returnImmediately;
    }
}
