package coldfusion.cloud.gcp.pubsub.impl;

import coldfusion.cloud.gcp.pubsub.PubSubClient;
import coldfusion.cloud.gcp.pubsub.PubSubSubscription;
import coldfusion.cloud.gcp.pubsub.PubSubTopic;
import coldfusion.cloud.gcp.pubsub.ResourceType;
import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.request.TopicMetadataSchemaSettingsRequest;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.runtime.Struct;
import coldfusion.runtime.async.Future;
import coldfusion.util.RB;

import com.google.api.client.util.Lists;
import com.google.protobuf.ProtocolStringList;
import com.google.pubsub.v1.Encoding;
import com.google.pubsub.v1.MessageStoragePolicy;
import com.google.pubsub.v1.SchemaSettings;
import com.google.pubsub.v1.Topic;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

 /**
 * Provides a class to access Gcp PubSub Topic APIs.
 * Represents a PubSubTopicImpl and supports operations on topic as a whole only.
 */

public class PubSubTopicImpl implements PubSubTopic {
    // PubSubClient instance to invoke PubSubClient APIs.
    private final PubSubClient pubsubClient;

    // Topic instance to invoke Topic APIs.
    private Topic topic;

    // Topic resource id for user-readability and easy access.
    private String topicName;
    private String topicId;

    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;

    /**
     * Constructor for PubSubTopicImpl.
     * @param pubsubClient instance of PubSubClient
     * @param topic instance of Topic
     * */
    public PubSubTopicImpl(PubSubClient pubsubClient, Topic topic) {
        this.pubsubClient = pubsubClient;
        this.topic = topic;
        // With a null topic the name and id stay null, and every client call below then receives a
        // null id.
        if (this.topic != null) {
            topicName = topic.getName();
            // Only the short id is kept for the client calls below, while getName() returns the
            // full resource name.
            topicId = PubSubServiceUtils.getResourceIdFromResourceName(topicName);
        }
    }

    /**
     * PubSub topic metadata to get topic id.
     */
    public String getId() {
        return topicId;
    }

    /**
     * PubSub topic metadata to get topic name.
     */
    public String getName() {
        return topicName;
    }

    /**
     * PubSub topic metadata to set/update topic labels.
     * Note: This replaces the existing labels Map with new Map which is provided.
     *
     * @param labels
     */
    public void setLabels(Map<String, String> labels) {
        // This sends the whole map as the new label set, so any key missing from it is removed
        // from the topic.
        Map topicUpdateOptions = new Struct();
        topicUpdateOptions.put("labels", labels);
        updateTopic(topicUpdateOptions);
    }

    /**
     * PubSub topic metadata to add new labels to the existing labels Map.
     *
     * @param newLabels
     */
    public void addLabels(Map<String,String> newLabels) {
        // Null or empty input is rejected rather than treated as a no-op.
        if (newLabels != null && !newLabels.isEmpty()) {
            // Existing labels come from the cached topic, as refreshed by the last updateTopic()
            // or the constructor, not from a fresh server read.
            Map<String,String> existingLabels = this.getLabels();
            Map<String,String> updatedLabels = PubSubServiceUtils.getUpdatedLabels(existingLabels, newLabels);
            this.setLabels(updatedLabels);
        }
        else {
            // The message key is looked up against PubSubClientImpl's resource bundle, not this
            // class.
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "LABEL_NULL_OR_EMPTY_ERROR"));
        }
    }


    /**
     * Gets PubSub topic labels.
     */
    public Map<String, String> getLabels() {
        return topic.getLabelsMap();
    }

    /**
     * PubSub topic metadata to set/update topic KMS key name.
     *
     * @param keyName
     */
    public void setKmsKeyName(String keyName) {
        Map topicUpdateOptions = new Struct();
        topicUpdateOptions.put("kmsKeyName", keyName);
        updateTopic(topicUpdateOptions);
    }

    /**
     * Gets PubSub topic KMS key name.
     */
    public String getKmsKeyName() {
        return topic.getKmsKeyName();
    }

    /**
     * PubSub topic metadata to set/update topic message retention duration.
     *
     * @param duration
     */
    public void setMessageRetentionDuration(String duration) {
        Map topicUpdateOptions = new Struct();
        topicUpdateOptions.put("messageRetentionDuration", duration);
        updateTopic(topicUpdateOptions);
    }

    /**
     * Gets PubSub topic message retention duration.
     */
    public String getMessageRetentionDuration() {
        // Only the whole seconds of the Duration are passed to the formatter; any nanosecond part
        // is not included.
        return cast.toDurationString(topic.getMessageRetentionDuration().getSeconds());
    }

    /**
     * PubSub topic metadata to set/update topic message storage policy.
     *
     * @param messageStoragePolicy
     */
    public void setMessageStoragePolicy(List<String> messageStoragePolicy) {
        Map topicUpdateOptions = new Struct();
        topicUpdateOptions.put("messageStoragePolicy", messageStoragePolicy);
        updateTopic(topicUpdateOptions);
    }

    /**
     * Gets PubSub topic message storage policy.
     */
    public List<String> getMessageStoragePolicy() {
        MessageStoragePolicy messageStoragePolicy = topic.getMessageStoragePolicy();
        ProtocolStringList allowedPersistenceRegionsList = messageStoragePolicy.getAllowedPersistenceRegionsList();
        Iterator<String> iterator = allowedPersistenceRegionsList.iterator();

        // The regions are copied into a new ArrayList, so a caller changing the result does not
        // touch the protobuf message.
        return Lists.newArrayList(iterator);
    }

    /**
     * Gets PubSub topic schema settings that includes schema name and encoding.
     */
    public Struct getSchemaSettings() {
        TopicMetadataSchemaSettingsRequest schema = null;

        SchemaSettings schemaSettings = topic.getSchemaSettings();
        // Schema settings count as absent when the encoding is unspecified or unrecognized; schema
        // then stays null and null is passed to deserialize.
        if ((schemaSettings.getEncoding() != Encoding.ENCODING_UNSPECIFIED)
                && (schemaSettings.getEncoding() != Encoding.UNRECOGNIZED)) {
            schema = new TopicMetadataSchemaSettingsRequest();
            // Only the schema id is exposed, not the full schema resource name.
            schema.setSchemaName(PubSubServiceUtils.getResourceIdFromResourceName(schemaSettings.getSchema()));
            schema.setSchemaEncoding(schemaSettings.getEncoding());
        }

        return PubSubServiceUtils.deserialize(schema);
    }


    /**
     * Delete pubsub topic.
     */
    public void delete() {
        // The topic is deleted by id; this object keeps its cached topic afterwards.
        pubsubClient.deleteTopic(getId());
    }

    /**
     * Gets the IAM access control policy for the topic.
     * Permission: pubsub.topics.getIamPolicy
     *
     * @param policyMap
     * @return policyMap
     */
    public Struct getIAMPolicy(Map policyMap) {
        // Unlike the other IAM methods, this overwrites any caller-supplied resourceName and
        // resourceType, so the query always targets this topic. The caller's map is changed in
        // place; a null map reaches the client unchanged.
        if (Objects.nonNull(policyMap)) {
            policyMap.put("resourceName", getId());
            policyMap.put("resourceType", ResourceType.TOPIC);
        }
        return pubsubClient.getIAMPolicy(policyMap);
    }

    /**
     * Add new IAM access control policy to the existing/current topic access control policy.
     * Permission: pubsub.topics.setIamPolicy
     *
     * @param policyMap
     * @return policyMap
     */
    public Struct addIAMPolicy(Map policyMap) {
        if (Objects.nonNull(policyMap)) {
            // putIfAbsent lets a caller-supplied resourceName or resourceType win over this
            // topic's values.
            policyMap.putIfAbsent("resourceName", getId());
            policyMap.putIfAbsent("resourceType", ResourceType.TOPIC);
        }
        return pubsubClient.addIAMPolicy(policyMap);
    }

    /**
     * Tests the given IAM permissions on the topic.
     *
     * @param permissionsMap
     * @return permissionsMap
     */
    @Override
    public Struct testIAMPermissions(Map permissionsMap) {
        if (Objects.nonNull(permissionsMap)) {
            permissionsMap.putIfAbsent("resourceName", getId());
            permissionsMap.putIfAbsent("resourceType", ResourceType.TOPIC);
        }
        return pubsubClient.testIAMPermissions(permissionsMap);
    }

    /**
     * Sets the IAM access control policy for the topic.
     * Permission: pubsub.topics.setIamPolicy
     *
     * @param policyMap
     * @return policyMap
     */
    @Override
    public Struct setIAMPolicy(Map policyMap) {
        if (Objects.nonNull(policyMap)) {
            policyMap.putIfAbsent("resourceName", getId());
            policyMap.putIfAbsent("resourceType", ResourceType.TOPIC);
        }

        return pubsubClient.setIAMPolicy(policyMap);
    }

    /**
     * Adds one or more messages to the topic.
     *
     * @param messageMetadata struct of the message content that needs to be published.
     * @return Future instance of message.
     */
    public Future publish(Map messageMetadata) {
        // The caller's map may be changed or wrapped before it reaches the client; see
        // processMessageMetadata.
        Map processedMessageMetadata = processMessageMetadata(messageMetadata);
        return pubsubClient.publish(processedMessageMetadata);
    }

    /**
     * Publishes all outstanding Pub/Sub messages that are queued in the client.
     * @return Struct of publish message responses
     */
    public Struct publishAllOutstanding() {
        return pubsubClient.publishAllOutstanding(getId());
    }

    /**
     * Resumes publishing of messages that have the given ordering key.
     * @param orderingKey
     * @return struct with status.
     */
    public Struct resumePublish(String orderingKey) {
        return pubsubClient.resumePublish(getId(), orderingKey);
    }

    /**
     * Creates a subscription to the topic for consuming messages.
     *
     * @param subscriptionId Name of the subscription.
     * @return instance of PubSubSubscription
     */
    public PubSubSubscription subscribe(String subscriptionId) {
        Map subscriptionMetadata = new Struct();
        // The subscription name is placed in a fresh struct, and the map overload then adds this
        // topic's id.
        subscriptionMetadata.putIfAbsent("subscriptionName", subscriptionId);
        return this.subscribe(subscriptionMetadata);
    }

    /**
     * Creates a subscription to the topic for consuming messages.
     *
     * @param subscriptionMetadata metadata including subscription name/id which is a mandatory field.
     * @return instance of PubSubSubscription
     */
    public PubSubSubscription subscribe(Map subscriptionMetadata) {
        if (Objects.nonNull(subscriptionMetadata)) {
            // A caller-supplied topicName is kept, so the subscription can end up on a different
            // topic.
            subscriptionMetadata.putIfAbsent("topicName", getId());
        }
        return pubsubClient.subscribe(subscriptionMetadata);
    }

    /**
     * Get the subscription details.
     *
     * @param subscriptionId Name of the subscription.
     * @return instance of PubSubSubscription
     */
    public PubSubSubscription getSubscription(String subscriptionId) {
        return pubsubClient.getSubscription(subscriptionId);
    }

    /**
     * Delete the subscription.
     *
     * @param subscriptionId Name of the subscription.
     * @return struct with status.
     */
    public Struct deleteSubscription(String subscriptionId) {
        return pubsubClient.deleteSubscription(subscriptionId);
    }

    /**
     * Detaches the given subscription.
     *
     * @param subscriptionId Name of the subscription.
     * @return struct with status.
     */
    public Struct detachSubscription(String subscriptionId) {
        return pubsubClient.detachSubscription(subscriptionId);
    }

    /**
     * Update the subscription, like expiration policy, push config, etc.
     *
     * @param subscriptionMetadata metadata including subscription name/id to be updated which is a mandatory field.
     * @return instance of PubSubSubscription that is updated, or null if no metadata is given.
     */
    public PubSubSubscription updateSubscription(Map subscriptionMetadata) {
        PubSubSubscription subscription = null;
        // A null map returns null without calling the client.
        if (Objects.nonNull(subscriptionMetadata)) {
            subscription = pubsubClient.updateSubscription(subscriptionMetadata);
        }
        return subscription;
    }

    public Struct listSubscriptions() {
        // Subscriptions are listed by this topic's short id.
        return pubsubClient.listTopicSubscriptions(getId());
    }

    public Struct listSubscriptions(Map listMetadata) {
        return pubsubClient.listTopicSubscriptions(getId(), listMetadata);
    }

    public Struct listSnapshots() {
        return pubsubClient.listTopicSnapshots(getId());
    }

    public Struct listSnapshots(Map listMetadata) {
        return pubsubClient.listTopicSnapshots(getId(), listMetadata);
    }

    /**
     * Checks whether labels map contains the given key.
     *
     * @param key label key to be searched.
     * @return True if map contains key, else False.
     */
    public boolean containsLabels(String key) {
        // A null or empty key is rejected before the protobuf lookup.
        if (PubSubServiceUtils.isNullOrEmpty(key)) {
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "LABEL_KEY_NULL_EMPTY"));
        }
        return topic.containsLabels(key);
    }

    /**
     * Gets native topic instance
     *
     * @return the native topic instance
     */
    public Topic getTopic() {
        return topic;
    }

    /**
     * Two input shapes are accepted. A map holding "data" is itself the message and is wrapped,
     * for example {data:"x"} becomes {topicName:id, message:{data:"x"}}. Any other map is treated
     * as publish options and gets topicName only if it has none. Null passes through unchanged.
     */
    private Map processMessageMetadata(Map messageMetadata) {
        if (Objects.nonNull(messageMetadata)) {
            // A struct containing a "data" key means the entire struct is the message.
            if (messageMetadata.containsKey("data")) {
                Struct processedMessageMetadata = new Struct();
                // In the wrapped form topicName is always this topic's id; a topicName inside the
                // message is not used for routing here.
                processedMessageMetadata.put("topicName", getId());
                processedMessageMetadata.put("message", messageMetadata);
                return processedMessageMetadata;
            }
            else {
                messageMetadata.putIfAbsent("topicName", getId());
            }
        }
        return messageMetadata;
    }

    /**
     * Updates topic based on the topicUpdateOptions provided.
     *
     * @param topicUpdateOptions
     */
    private void updateTopic(Map topicUpdateOptions) {
        // The cached topic is replaced with the one the client returns, so the getters reflect the
        // update. If the client throws, the old cached topic remains.
        PubSubTopic pubsubTopic = pubsubClient.updateTopic(getId(), topicUpdateOptions);
        topic = pubsubTopic.getTopic();
    }

}
