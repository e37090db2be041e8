/*
 * Names the client calls that are reported to the performance monitor.
 * PMTUtilsForGCPPubSub.startGCPPubSubMonitoring stores a constant's name() as the record's "api"
 * attribute, so renaming a constant changes the value that is recorded. The same constant is
 * passed again to endGCPPubSubMonitoring.
 */
package coldfusion.cloud.gcp.pubsub.pmt.utils;

/**
 * The client APIs reported to the performance monitor, spelled like the client's methods.
 */
public enum PubSubApis {
    acknowledgeMessages,
    addIAMPolicy,
    createSchema,
    createSnapshot,
    createTopic,
    deleteSchema,
    deleteSnapshot,
    deleteSubscription,
    deleteTopic,
    detachSubscription,
    getIAMPolicy,
    getSchema,
    getSnapshot,
    getSubscription,
    getTopic,
    listProjectSnapshots,
    listProjectSubscriptions,
    listSchemas,
    listTopicSnapshots,
    listTopicSubscriptions,
    listTopics,
    modifyAckDeadline,
    publish,
    publishAllOutstanding,
    pullMessages,
    resumePublish,
    seekMessages,
    setIAMPolicy,
    subscribe,
    testIAMPermissions,
    updateSnapshot,
    updateSubscription,
    updateTopic,
    validateMessage,
    validateSchema
}
