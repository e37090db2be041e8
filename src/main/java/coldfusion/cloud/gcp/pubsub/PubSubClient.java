package coldfusion.cloud.gcp.pubsub;

import coldfusion.cloud.CloudService;
import coldfusion.runtime.Struct;
import coldfusion.runtime.async.Future;

import java.util.Map;

/**
 * A Pub/Sub client for one project: topics, IAM policies, publishing, subscriptions, messages,
 * snapshots and schemas. Ids are short resource ids; they are expanded to full resource names in
 * the client's project. Options are passed as maps whose keys are matched ignoring case.
 */
public interface PubSubClient extends CloudService {

    /** Creates a topic with default settings. */
    PubSubTopic createTopic(String topicName);

    /** Creates a topic with the given options (labels, KMS key, storage policy, schema, retention). */
    PubSubTopic createTopic(String topicId, Map topicCreateOptions);

    /** Returns an existing topic. */
    PubSubTopic getTopic(String topicId);

    /** Updates the given settings of an existing topic. */
    PubSubTopic updateTopic(String topicId, Map topicUpdateOptions);

    /** Lists the project's topics. */
    Struct listTopics();

    /** Lists the project's topics one page at a time. */
    Struct listTopics(Map listMetadata);

    /** Deletes a topic. */
    Struct deleteTopic(String topicId);

    /** Reads the IAM policy of a topic, subscription or snapshot. */
    Struct getIAMPolicy(Map getIamPolicy);

    /** Replaces the IAM policy of a topic, subscription or snapshot. */
    Struct setIAMPolicy(Map setIamPolicy);

    /** Adds bindings to the IAM policy of a topic, subscription or snapshot. */
    Struct addIAMPolicy(Map addIamPolicy);

    /** Returns the subset of the given permissions that the caller holds on a resource. */
    Struct testIAMPermissions(Map permissionsMap);

    /** Publishes one message; the Future completes with the message id. */
    Future publish(Map messageMetadata);

    /** Sends every message still batched in the topic's publisher. */
    Struct publishAllOutstanding(String topicId);

    /** Resumes publishing for an ordering key after a failed publish. */
    Struct resumePublish(String topicId, String orderingKey);

    /** Creates a subscription. */
    PubSubSubscription subscribe(Map subscriptionMetadata);

    /** Updates the given settings of an existing subscription. */
    PubSubSubscription updateSubscription(Map subscriptionMetadata);

    /** Returns an existing subscription. */
    PubSubSubscription getSubscription(String subscriptionId);

    /** Lists the project's subscriptions. */
    Struct listProjectSubscriptions();

    /** Lists the project's subscriptions one page at a time. */
    Struct listProjectSubscriptions(Map listMetadata);

    /** Lists the subscriptions of a topic. */
    Struct listTopicSubscriptions(String topicId);

    /** Lists the subscriptions of a topic one page at a time. */
    Struct listTopicSubscriptions(String topicId, Map listMetadata);

    /** Detaches a subscription from its topic. */
    Struct detachSubscription(String subscriptionId);

    /** Deletes a subscription. */
    Struct deleteSubscription(String subscriptionId);

    /** Pulls messages from a subscription. */
    Struct pullMessages(Map pullMessageMetadata);

    /** Acknowledges pulled messages by their ack ids. */
    Struct acknowledgeMessages(Map acknowledgeMetadata);

    /** Changes the ack deadline of pulled messages. */
    Struct modifyAckDeadline(Map modifyAckDeadlineMetadata);

    /** Seeks a subscription to a snapshot or to a point in time. */
    Struct seekMessages(Map seekMessageMetadata);

    /** Creates a snapshot of a subscription. */
    PubSubSnapshot createSnapshot(Map snapshotMetadata);

    /** Returns an existing snapshot. */
    PubSubSnapshot getSnapshot(String snapshotId);

    /** Updates the labels of a snapshot. */
    PubSubSnapshot updateSnapshot(Map snapshotMetadata);

    /** Lists the project's snapshots. */
    Struct listProjectSnapshots();

    /** Lists the project's snapshots one page at a time. */
    Struct listProjectSnapshots(Map listMetadata);

    /** Lists the snapshots of a topic. */
    Struct listTopicSnapshots(String topicId);

    /** Lists the snapshots of a topic one page at a time. */
    Struct listTopicSnapshots(String topicId, Map listMetadata);

    /** Deletes a snapshot. */
    Struct deleteSnapshot(String snapshotId);

    /** Creates a schema. */
    PubSubSchema createSchema(Map schemaMetadata);

    /** Returns an existing schema. */
    PubSubSchema getSchema(String schemaId);

    /** Returns an existing schema in the given view (BASIC or FULL). */
    PubSubSchema getSchema(String schemaId, String schemaView);

    /** Lists the project's schemas. */
    Struct listSchemas();

    /** Lists the project's schemas one page at a time. */
    Struct listSchemas(Map listMetadata);

    /** Checks a schema definition without creating it. */
    Struct validateSchema(Map schemaMetadata);

    /** Checks a message against a schema. */
    Struct validateMessage(Map messageValidateMetadata);

    /** Deletes a schema. */
    Struct deleteSchema(String schemaId);
}
