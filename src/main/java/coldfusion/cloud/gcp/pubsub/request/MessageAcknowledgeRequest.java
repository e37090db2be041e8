package coldfusion.cloud.gcp.pubsub.request;

import java.util.List;

/**
 * The subscription and the ack ids of the messages to acknowledge. Both start null.
 */
public class MessageAcknowledgeRequest {
    private String subscriptionId;
    /**
     * Held as given, not copied. Null means no ack ids were supplied, which is distinct from an
     * empty list.
     */
    private List<String> ackIds;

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
        this.ackIds = ackIds;
    }
}
