package coldfusion.cloud.gcp.pubsub.model;

import coldfusion.cloud.gcp.pubsub.utils.PubSubMessageSerializer;

import com.google.pubsub.v1.PubsubMessage;

import java.util.Map;

/**
 * Plain view of a received PubsubMessage. Payload, ordering key and attributes are copied into
 * fields when the object is built.
 */
public class BasicPubSubMessage {
    // Pub/Sub message Metadata
    // These are properties that users would mainly be concerned with.
    protected Object data;
    protected String orderingKey;
    protected Map<String, String> attributes;

    // Native object of com.google.pubsub.v1.PubsubMessage.
    // Hidden from user.
    private transient PubsubMessage pubsubMessage;

    public BasicPubSubMessage(PubsubMessage pubsubMessage) {
        this.pubsubMessage = pubsubMessage;

        // Public metadata is set here.
        this.data = getData();
        this.orderingKey = pubsubMessage.getOrderingKey();
        this.attributes = pubsubMessage.getAttributesMap(); //returns immutable map.
    }

    private Object getData() {
        // The "googclient_schemaencoding" attribute tells the data format
        // and so whether to return the data as a string or as byte[].
        String encoding = pubsubMessage.getAttributesMap().get("googclient_schemaencoding");

        // Without a schema encoding, the raw payload is deserialized.
        if (encoding == null) {
            return PubSubMessageSerializer.deserialize(pubsubMessage.getData());
        }

        // BINARY encoding yields a byte[]; JSON and any other named encoding yield a UTF-8 string.
        switch (encoding) {
            case "BINARY":
                return pubsubMessage.getData().toByteArray();

            case "JSON":
                return pubsubMessage.getData().toStringUtf8();

            default:
                return pubsubMessage.getData().toStringUtf8();
        }
    }
}
