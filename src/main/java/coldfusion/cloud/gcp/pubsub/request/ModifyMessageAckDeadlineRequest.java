package coldfusion.cloud.gcp.pubsub.request;

import java.util.List;

/**
 * The subscription, the ack ids and their new ack deadline. All fields start null.
 */
public class ModifyMessageAckDeadlineRequest {
    /**
     * Stored as given. Nothing here checks the id, so a null or empty id reaches whatever reads
     * this request.
     */
    private String subscriptionId;
    private List<String> ackIds;
    /**
     * Boxed so that an unset deadline stays null instead of becoming 0.
     */
    private Integer ackDeadlineSeconds;

    /** Returns the short subscription id. */
    public String getSubscriptionId() {
        return subscriptionId;
    }

    /** Sets the short subscription id. */
    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    /** Returns the ack ids, or null when none were given. */
    public List<String> getAckIds() {
        return ackIds;
    }

    /** Sets the ack ids, or null when none were given. */
    public void setAckIds(List<String> ackIds) {
        // The list is kept by reference, so later changes by the caller show through getAckIds.
        this.ackIds = ackIds;
    }

    /** Returns the new deadline in seconds, or null. */
    public Integer getAckDeadlineSeconds() {
        return ackDeadlineSeconds;
    }

    /** Sets the new deadline in seconds, or null. */
    public void setAckDeadlineSeconds(Integer ackDeadlineSeconds) {
        this.ackDeadlineSeconds = ackDeadlineSeconds;
    }
}
