package coldfusion.cloud;

/**
 * Stand-in for the host's shared cloud module CloudServiceName: the names of the cloud services,
 * used for example as the monitoring "service" attribute.
 */
public enum CloudServiceName {
    /** Google Cloud Pub/Sub. */
    PUBSUB
}
