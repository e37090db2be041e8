package coldfusion.cloud.gcp.pubsub;

/**
 * How a subscription delivers its messages.
 */
public enum DeliveryType {
    /** Subscribers pull messages. */
    PULL,
    /** Messages are pushed to an HTTPS endpoint. */
    PUSH,
    /** Messages are written to a BigQuery table. */
    BIGQUERY
}
