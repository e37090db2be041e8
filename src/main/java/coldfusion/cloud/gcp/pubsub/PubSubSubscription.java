/*
 * Declares the operations on a Pub/Sub subscription. Getters expose its settings, with the nested
 * expiration, retry, dead-letter, push and BigQuery settings returned as Structs. Setters change
 * those settings. The remaining methods register a message handler, pull, acknowledge and seek
 * messages, manage IAM and delete the subscription, taking options as Maps and returning Struct
 * results.
 */
package coldfusion.cloud.gcp.pubsub;

import coldfusion.runtime.Struct;

import com.google.pubsub.v1.Subscription;

import java.util.Map;

public interface PubSubSubscription {

    public String getId();

    public String getName();

    public String getTopicId();

    public String getTopicName();

    public int getAckDeadlineSeconds();

    public Map<String, String> getLabels();

    public String getMessageRetentionDuration();

    public boolean isEnableExactlyOnceDelivery();

    public boolean isEnableMessageOrdering();

    public boolean isRetainAckedMessages();

    public boolean isDetached();

    public boolean containsLabels(String key);

    public String getFilter();

    public Struct getExpirationPolicy();

    public Struct getRetryPolicy();

    public Struct getDeadLetterPolicy();

    public Struct getPushConfig();

    public Struct getBigQueryConfig();

    /**
     * Takes a long, while getAckDeadlineSeconds returns an int.
     */
    public void setAckDeadlineSeconds(long ackDeadlineSec);

    public void setLabels(Map<String, String> labels);

    public void addLabels(Map<String, String> labels);

    public void setMessageRetentionDuration(String messageRetentionDuration);

    public void setEnableExactlyOnceDelivery(boolean enableExactlyOnceDelivery);

    public void setRetainAckedMessages(boolean retainAckedMessages);

    /**
     * Unlike the other setters, this one returns a Struct result.
     */
    public Struct setDetached(boolean detached);

    public void setExpirationPolicy(Map expirationPolicy);

    public void setRetryPolicy(Map retryPolicy);

    public void setDeadLetterPolicy(Map deadLetterPolicy);

    public void setDeliveryConfig(Map deliveryConfig);

    /**
     * Takes handler options as a Map and returns nothing, whereas pullMessages returns its result
     * as a Struct.
     */
    public void registerMessageHandler(Map struct);

    public Struct pullMessages(Map struct);

    public Struct acknowledgeMessages(Map struct);

    public Struct modifyAckDeadline(Map struct);

    public Struct seekMessages(Map struct);

    public Struct getIAMPolicy(Map struct);

    public Struct setIAMPolicy(Map struct);

    public Struct addIAMPolicy(Map struct);

    public Struct testIAMPermissions(Map struct);

    public Struct delete();

    /**
     * Exposes the Google Pub/Sub Subscription message type.
     */
    public Subscription getSubscription();
}
