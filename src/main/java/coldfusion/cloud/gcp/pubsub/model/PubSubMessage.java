package coldfusion.cloud.gcp.pubsub.model;

import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;

import com.google.pubsub.v1.PubsubMessage;

/**
 * Adds the message id, publish time and attribute count to the basic view.
 */
public class PubSubMessage extends BasicPubSubMessage {
    // Pub/Sub message Metadata
    // These are properties that users would mainly be concerned with.
    protected String messageId;
    protected String publishTime;
    protected int attributesCount;

    // Native object of com.google.pubsub.v1.PubsubMessage.
    // Hidden from user.
    private transient PubsubMessage pubsubMessage;

    public PubSubMessage(PubsubMessage pubsubMessage) {
        super(pubsubMessage);
        // The parent's native-message field is private, so this class keeps its own reference. It
        // must be set before getPublishTime() runs below.
        this.pubsubMessage = pubsubMessage;

        // Public metadata is set here.
        this.messageId = pubsubMessage.getMessageId();
        this.publishTime = getPublishTime();
        this.attributesCount = pubsubMessage.getAttributesCount();
    }

    private String getPublishTime() {
        // The protobuf Timestamp is turned into a runtime date-time and then stored as its string
        // form.
        return PubSubServiceUtils.getOleDateTimeFromTimestamp(pubsubMessage.getPublishTime()).toString();
    }
}
