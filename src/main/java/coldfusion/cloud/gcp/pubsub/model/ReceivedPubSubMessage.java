package coldfusion.cloud.gcp.pubsub.model;

import com.google.pubsub.v1.ReceivedMessage;

/**
 * Adds the acknowledgement id and delivery attempt count from the pull response to the message
 * view.
 */
public class ReceivedPubSubMessage extends PubSubMessage {
    // Pub/Sub message Metadata
    // These are properties that users would mainly be concerned with.
    private String ackId;
    private int deliveryAttempts;

    // Native object of com.google.pubsub.v1.ReceivedMessage.
    // Hidden from user.
    private transient ReceivedMessage receivedMessage;

    public ReceivedPubSubMessage(ReceivedMessage receivedMessage) {
        // The parent classes are built from the inner PubsubMessage; the ack id and delivery count
        // come from the outer ReceivedMessage.
        super(receivedMessage.getMessage());
        this.receivedMessage = receivedMessage;

        this.ackId = receivedMessage.getAckId();
        // Pub/Sub reports 0 here when the subscription has no dead-letter policy.
        this.deliveryAttempts = receivedMessage.getDeliveryAttempt();
    }
}
