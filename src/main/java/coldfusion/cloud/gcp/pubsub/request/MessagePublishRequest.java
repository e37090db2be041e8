package coldfusion.cloud.gcp.pubsub.request;

/**
 * The topic and the message to publish on it. Both start null.
 */
public class MessagePublishRequest {
    private String topicId;
    /**
     * The message is held as given, so later changes the caller makes to it show up here.
     */
    private PubSubMessageRequest message;

    /** Returns the short topic id. */
    public String getTopicId() {
        return topicId;
    }

    /** Sets the short topic id. */
    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /** Returns the message to publish. */
    public PubSubMessageRequest getMessage() {
        return message;
    }

    /** Sets the message to publish. */
    public void setMessage(PubSubMessageRequest message) {
        this.message = message;
    }
}
