package coldfusion.cloud.gcp.pubsub.request;

import java.util.Map;

/**
 * A snapshot to create: its id, its subscription and its labels. All fields start null.
 */
public class SnapshotMetadataRequest {
    /**
     * Both ids are stored as given. Nothing here checks their form or that they are non-null.
     */
    private String snapshotId;
    private String subscriptionId;
    /**
     * Kept by reference, so changes the caller makes afterwards are seen by whoever reads the
     * labels.
     */
    private Map<String, String> labels;

    /** Returns the short snapshot id. */
    public String getSnapshotId() {
        return snapshotId;
    }

    /** Sets the short snapshot id. */
    public void setSnapshotId(String snapshotId) {
        this.snapshotId = snapshotId;
    }

    /** Returns the short id of the subscription to snapshot. */
    public String getSubscriptionId() {
        return subscriptionId;
    }

    /** Sets the short id of the subscription to snapshot. */
    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    /** Returns the labels, or null. */
    public Map<String, String> getLabels() {
        return labels;
    }

    /** Sets the labels, or null. */
    public void setLabels(Map<String, String> labels) {
        this.labels = labels;
    }
}
