package coldfusion.cloud.gcp.pubsub.request;

import java.util.Map;

/**
 * A snapshot to update and its new labels. Both start null.
 */
public class SnapshotUpdateMetadataRequest {
    private String snapshotId;
    /**
     * Null and an empty map stay distinct here, so a reader can tell "labels not given" apart from
     * "labels given as none".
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

    /** Returns the labels, or null. */
    public Map<String, String> getLabels() {
        return labels;
    }

    /** Sets the labels, or null. */
    public void setLabels(Map<String, String> labels) {
        this.labels = labels;
    }
}
