/*
 * Gathers everything that describes a subscription: topic and subscription ids, a filter, nested
 * delivery, dead letter, expiration and retry policy requests, ack deadline, three feature flags,
 * retention and labels. Every field starts null and each setter stores its argument as given, so a
 * caller can tell an option left unset from one set to a value. Unlike the settings requests, it
 * defines no equals or hashCode, so two instances are equal only when they are the same object.
 */
package coldfusion.cloud.gcp.pubsub.request;

import com.google.protobuf.Duration;

import java.util.Map;

public class SubscriptionMetadataRequest {
    private String topicId;
    private String subscriptionId;
    private String filter;
    private SubscriptionMetadataDeliveryConfigRequest deliveryConfig;
    private SubscriptionMetadataDeadLetterPolicyRequest deadLetterPolicy;
    private SubscriptionMetadataExpirationPolicyRequest expirationPolicy;
    private SubscriptionMetadataRetryPolicyRequest retryPolicy;
    /**
     * Boxed so that null can mark an unset deadline; a caller that unboxes must check for null
     * first.
     */
    private Integer ackDeadlineSeconds;
    private Boolean enableExactlyOnceDelivery;
    private Boolean enableMessageOrdering;
    private Boolean retainAckedMessages;
    /**
     * Same protobuf type as the topic's retention field, so a value can be copied between the two
     * directly.
     */
    private Duration messageRetentionDuration;
    /**
     * setLabels stores the caller's map itself, so later changes to that map show through
     * getLabels.
     */
    private Map<String, String> labels;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public SubscriptionMetadataDeadLetterPolicyRequest getDeadLetterPolicy() {
        return deadLetterPolicy;
    }

    public SubscriptionMetadataDeliveryConfigRequest getDeliveryConfig() {
        return deliveryConfig;
    }

    public void setDeliveryConfig(
            SubscriptionMetadataDeliveryConfigRequest deliveryConfig) {
        this.deliveryConfig = deliveryConfig;
    }

    public void setDeadLetterPolicy(
            SubscriptionMetadataDeadLetterPolicyRequest deadLetterPolicy) {
        this.deadLetterPolicy = deadLetterPolicy;
    }

    public SubscriptionMetadataExpirationPolicyRequest getExpirationPolicy() {
        return expirationPolicy;
    }

    public void setExpirationPolicy(
            SubscriptionMetadataExpirationPolicyRequest expirationPolicy) {
        this.expirationPolicy = expirationPolicy;
    }

    public SubscriptionMetadataRetryPolicyRequest getRetryPolicy() {
        return retryPolicy;
    }

    public void setRetryPolicy(SubscriptionMetadataRetryPolicyRequest retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public Integer getAckDeadlineSeconds() {
        return ackDeadlineSeconds;
    }

    public void setAckDeadlineSeconds(Integer ackDeadlineSeconds) {
        this.ackDeadlineSeconds = ackDeadlineSeconds;
    }

    public Boolean getEnableExactlyOnceDelivery() {
        return enableExactlyOnceDelivery;
    }

    public void setEnableExactlyOnceDelivery(Boolean enableExactlyOnceDelivery) {
        this.enableExactlyOnceDelivery = enableExactlyOnceDelivery;
    }

    public Boolean getEnableMessageOrdering() {
        return enableMessageOrdering;
    }

    public void setEnableMessageOrdering(Boolean enableMessageOrdering) {
        this.enableMessageOrdering = enableMessageOrdering;
    }

    public Boolean getRetainAckedMessages() {
        return retainAckedMessages;
    }

    public void setRetainAckedMessages(Boolean retainAckedMessages) {
        this.retainAckedMessages = retainAckedMessages;
    }

    public Duration getMessageRetentionDuration() {
        return messageRetentionDuration;
    }

    public void setMessageRetentionDuration(Duration messageRetentionDuration) {
        this.messageRetentionDuration = messageRetentionDuration;
    }

    public Map<String, String> getLabels() {
        return labels;
    }

    public void setLabels(Map<String, String> labels) {
        this.labels = labels;
    }
}
