/*
 * Maps the keys accepted when updating a snapshot onto a SnapshotUpdateMetadataRequest. Only
 * snapshotName and labels are present, so no subscription key can be set through this map. The map
 * is built once in the enum constructor.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.SnapshotUpdateMetadataRequest;
import coldfusion.cloud.gcp.validator.GCPLabelValidator;
import coldfusion.cloud.gcp.validator.GCPResourceNameValidator;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.NotNullValidator;

import java.util.Arrays;
import java.util.Collections;

public enum SnapshotUpdateMetadataRequestConsumer {
    INSTANCE;

    private static final long serialVersionUID = 1L;

    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<SnapshotUpdateMetadataRequest> consumerMap = new ConsumerMap<>();

    SnapshotUpdateMetadataRequestConsumer() {
        // Same rules as the snapshot create path: the value must be non-null and a valid snapshot
        // resource name, and it is stored through setSnapshotId.
        this.consumerMap.put(
                "snapshotName",
                new ConsumerValidator<>((snapshotMetadataRequest, value) -> snapshotMetadataRequest.setSnapshotId(cast.getStringProperty(value)),
                        Arrays.asList(NotNullValidator.INSTANCE, GCPResourceNameValidator.SNAPSHOT)));
        // Labels are validated by GCPLabelValidator, then converted with getGCPLabelsMapProperty.
        this.consumerMap.put(
                "labels",
                new ConsumerValidator<>((snapshotMetadataRequest, value) -> snapshotMetadataRequest.setLabels(cast
                        .getGCPLabelsMapProperty(value, "labels")), Collections.singletonList(GCPLabelValidator.INSTANCE)));
    }

    public ConsumerMap<SnapshotUpdateMetadataRequest> getConsumerMap() {
        return consumerMap;
    }
}
