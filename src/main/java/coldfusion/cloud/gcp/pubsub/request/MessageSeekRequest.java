package coldfusion.cloud.gcp.pubsub.request;

import java.util.Date;

/**
 * The subscription to seek and where to: a snapshot or a point in time. All fields start null;
 * exactly one of snapshot and timestamp is expected.
 */
public class MessageSeekRequest {
    private String subscriptionId;
    private String snapshotId;
    /**
     * Neither setter clears the other field, so the exactly-one rule is not enforced here.
     */
    private Date timestamp;

    /** Returns the short subscription id. */
    public String getSubscriptionId() {
        return subscriptionId;
    }

    /** Sets the short subscription id. */
    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    /** Returns the short snapshot id, or null. */
    public String getSnapshotId() {
        return snapshotId;
    }

    /** Sets the short snapshot id, or null. */
    public void setSnapshotId(String snapshotId) {
        this.snapshotId = snapshotId;
    }

    /** Returns the point in time, or null. */
    public Date getTimestamp() {
        return timestamp;
    }

    /** Sets the point in time, or null. */
    public void setTimestamp(Date timestamp) {
        // The Date is held as given, so later changes the caller makes to it show up here.
        this.timestamp = timestamp;
    }
}
