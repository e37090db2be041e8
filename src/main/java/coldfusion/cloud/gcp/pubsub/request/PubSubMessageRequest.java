package coldfusion.cloud.gcp.pubsub.request;

import java.util.Map;

/**
 * A message to publish: data, ordering key, attributes and whether component data is serialized
 * with its component. serializeCFC starts as FALSE and is never null; the other fields start
 * null.
 */
public class PubSubMessageRequest {
    private Object data;
    private String orderingKey;
    private Map<String, String> attributes;
    /**
     * Boxed but never null: both the initializer and setSerializeCFC keep it non-null, so callers
     * can unbox getSerializeCFC without a null check.
     */
    private Boolean serializeCFC = Boolean.FALSE;

    /** Returns the message data. */
    public Object getData() {
        return data;
    }

    /** Sets the message data. */
    public void setData(Object data) {
        this.data = data;
    }

    /** Returns the ordering key, or null. */
    public String getOrderingKey() {
        return orderingKey;
    }

    /** Sets the ordering key. */
    public void setOrderingKey(String orderingKey) {
        this.orderingKey = orderingKey;
    }

    /** Returns the message attributes, or null. */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    /** Sets the message attributes. */
    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    /** Returns whether component data is serialized with its component; never null. */
    public Boolean getSerializeCFC() {
        return serializeCFC;
    }

    /** Sets whether component data is serialized with its component; null means FALSE. */
    public void setSerializeCFC(Boolean serializeCFC) {
        // Mapping null to FALSE keeps the never-null rule. A plain assignment would let unboxing
        // the getter's result throw NullPointerException.
        this.serializeCFC = serializeCFC == null ? Boolean.FALSE : serializeCFC;
    }
}
