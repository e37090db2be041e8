package coldfusion.cloud.gcp.pubsub.request;

/**
 * Dead-letter settings of a subscription. All fields start null; on update, a disabled policy
 * clears the subscription's dead-letter policy.
 */
public class SubscriptionMetadataDeadLetterPolicyRequest {
    /**
     * isEnabled returns the Boolean itself. A caller that uses it as a boolean condition throws
     * NullPointerException when it was never set.
     */
    private Boolean enabled;
    private String deadLetterTopic;
    /**
     * Null leaves the count unset; it does not mean zero attempts.
     */
    private Integer maxDeliveryAttempts;

    /** Returns whether the policy is enabled. */
    public Boolean isEnabled() {
        return enabled;
    }

    /** Sets whether the policy is enabled. */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /** Returns the topic that receives undeliverable messages. */
    public String getDeadLetterTopic() {
        return deadLetterTopic;
    }

    /** Sets the topic that receives undeliverable messages. */
    public void setDeadLetterTopic(String deadLetterTopic) {
        this.deadLetterTopic = deadLetterTopic;
    }

    /** Returns the most delivery attempts, or null. */
    public Integer getMaxDeliveryAttempts() {
        return maxDeliveryAttempts;
    }

    /** Sets the most delivery attempts, or null. */
    public void setMaxDeliveryAttempts(Integer maxDeliveryAttempts) {
        this.maxDeliveryAttempts = maxDeliveryAttempts;
    }
}
