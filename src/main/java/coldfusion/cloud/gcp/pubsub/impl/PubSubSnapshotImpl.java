/*
 * Wraps a Pub/Sub `Snapshot` and sends its changes through the shared `PubSubClient`. Reads come
 * from the cached `Snapshot`. Label changes send a `Struct` keyed by the snapshot id to
 * `updateSnapshot`, then replace the cached `Snapshot` with the returned one, so later reads see
 * the new labels. The IAM methods write this snapshot's id and the `SNAPSHOT` type into the
 * caller's map before delegating. The id and name are fixed when the object is built and are not
 * refreshed after updates.
 */
package coldfusion.cloud.gcp.pubsub.impl;

import coldfusion.cloud.gcp.pubsub.PubSubClient;
import coldfusion.cloud.gcp.pubsub.PubSubSnapshot;
import coldfusion.cloud.gcp.pubsub.ResourceType;
import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.runtime.OleDateTime;
import coldfusion.runtime.Struct;
import coldfusion.util.RB;

import com.google.protobuf.Timestamp;
import com.google.pubsub.v1.Snapshot;

import java.util.Map;
import java.util.Objects;

public class PubSubSnapshotImpl implements PubSubSnapshot{

    private final PubSubClient pubsubClient;
    private String snapshotId;
    private String snapshotName;
    /**
     * Not final because `setLabels` swaps in the `Snapshot` returned by the server.
     */
    private Snapshot snapshot;

    public PubSubSnapshotImpl(PubSubClient pubsubClient, Snapshot snapshot) {
        this.pubsubClient = pubsubClient;
        this.snapshot = snapshot;
        if (snapshot != null){
            this.snapshotName = snapshot.getName();
            // The id is worked out once from the full resource name, and every client call from
            // this class sends this id rather than the full name.
            this.snapshotId = PubSubServiceUtils.getResourceIdFromResourceName(snapshotName);
        }
    }

    @Override
    public String getId() {
        return snapshotId;
    }

    @Override
    public String getName() {
        return this.snapshotName;
    }

    @Override
    public String getTopic() {
        return this.snapshot.getTopic();
    }

    @Override
    public OleDateTime getExpireTime() {
        Timestamp expireTimeProto = this.snapshot.getExpireTime();
        // Protobuf returns a default timestamp when no expire time is set, so call `hasExpireTime`
        // first to tell an unset value from a real one.
        return PubSubServiceUtils.getOleDateTimeFromTimestamp(expireTimeProto);
    }

    @Override
    public boolean hasExpireTime() {
        return this.snapshot.hasExpireTime();
    }

    @Override
    public Map<String, String> getLabels() {
        // Protobuf hands back a read-only map, so labels must be changed through `setLabels` or
        // `addLabels`.
        return this.snapshot.getLabelsMap();
    }

    @Override
    public void setLabels(Map<String, String> labels) {
        // Replaces the whole label set with the given map. The `snapshotName` key carries the
        // short id, not the full name.
        Map snapshotMetadata = new Struct();
        snapshotMetadata.put("snapshotName", this.getId());
        snapshotMetadata.put("labels", labels);
        PubSubSnapshot pubsubSnapshot = this.pubsubClient.updateSnapshot(snapshotMetadata);
        // Swapping in the returned snapshot keeps `getLabels` and `containsLabels` in step with
        // the server after the update.
        this.snapshot = pubsubSnapshot.getSnapshot();
    }

    @Override
    public void addLabels(Map<String, String> newLabels) {
        // A null or empty map is rejected before any server call, with a message taken from the
        // resource bundle tied to `PubSubClientImpl`.
        if (newLabels == null || newLabels.isEmpty()){
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "LABEL_NULL_OR_EMPTY_ERROR"));
        }
        Map<String, String> existingLabels = this.getLabels();
        // The current labels are combined with the new ones by
        // `PubSubServiceUtils.getUpdatedLabels`, and the result goes to `setLabels`, so the server
        // receives one full label set in a single update.
        Map<String,String> updatedLabels = PubSubServiceUtils.getUpdatedLabels(existingLabels, newLabels);
        this.setLabels(updatedLabels);
    }

    @Override
    public boolean containsLabels(String key) {
        if (PubSubServiceUtils.isNullOrEmpty(key)){
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "LABEL_KEY_NULL_EMPTY"));
        }
        // Checks the cached snapshot only, which reflects the last fetch or update, not a fresh
        // server read.
        return this.snapshot.containsLabels(key);
    }

    @Override
    public Struct delete() {
        return this.pubsubClient.deleteSnapshot(getId());
    }

    @Override
    public Struct getIAMPolicy(Map policyMap) {
        // `put` overwrites any `resourceName` or `resourceType` the caller set, so the request
        // always targets this snapshot. A null map is passed on unchanged.
        if (Objects.nonNull(policyMap)){
            policyMap.put("resourceName", this.getId());
            policyMap.put("resourceType", ResourceType.SNAPSHOT);
        }
        return pubsubClient.getIAMPolicy(policyMap);
    }

    @Override
    public Struct addIAMPolicy(Map policyMap) {
        // Same targeting as `getIAMPolicy`: this snapshot's id and type replace whatever the
        // caller put in the map.
        if (Objects.nonNull(policyMap)){
            policyMap.put("resourceName", this.getId());
            policyMap.put("resourceType", ResourceType.SNAPSHOT);
        }
        return pubsubClient.addIAMPolicy(policyMap);
    }

    @Override
    public Struct testIAMPermissions(Map permissionsMap) {
        // The permissions map is stamped with this snapshot's id and type before it goes to the
        // client.
        if (Objects.nonNull(permissionsMap)){
            permissionsMap.put("resourceName", this.getId());
            permissionsMap.put("resourceType", ResourceType.SNAPSHOT);
        }
        return pubsubClient.testIAMPermissions(permissionsMap);
    }

    @Override
    public Struct setIAMPolicy(Map policyMap) {
        // Overwrites the target keys in the same way as the other IAM methods here.
        if (Objects.nonNull(policyMap)){
            policyMap.put("resourceName", this.getId());
            policyMap.put("resourceType", ResourceType.SNAPSHOT);
        }
        return pubsubClient.setIAMPolicy(policyMap);
    }

    @Override
    public Snapshot getSnapshot() {
        // Returns the current cached `Snapshot`, which `setLabels` replaces.
        return this.snapshot;
    }
}
