package coldfusion.cloud.gcp.pubsub;

/**
 * Kinds of resource that carry an IAM policy.
 */
public enum ResourceType {
    /** A topic. */
    TOPIC,
    /** A subscription. */
    SUBSCRIPTION,
    /** A snapshot. */
    SNAPSHOT
}
