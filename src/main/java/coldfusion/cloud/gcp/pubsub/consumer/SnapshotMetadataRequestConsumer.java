/*
 * Maps the keys used to describe a snapshot (its name, the subscription it is taken from, and
 * labels) onto a SnapshotMetadataRequest. Each key is paired with validators and a setter lambda,
 * and the map is built once in the enum constructor.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.SnapshotMetadataRequest;
import coldfusion.cloud.gcp.validator.GCPLabelValidator;
import coldfusion.cloud.gcp.validator.GCPResourceNameValidator;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.NotNullValidator;

import java.util.Arrays;
import java.util.Collections;

public enum SnapshotMetadataRequestConsumer {
    INSTANCE;

    private static final long serialVersionUID = 1L;

    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<SnapshotMetadataRequest> consumerMap = new ConsumerMap<>();

    SnapshotMetadataRequestConsumer() {
        // The caller's key snapshotName is stored through setSnapshotId, after non-null and
        // snapshot resource-name validation.
        this.consumerMap.put(
                "snapshotName",
                new ConsumerValidator<>((snapshotMetadataRequest, value) -> snapshotMetadataRequest.setSnapshotId(cast.getStringProperty(value)),
                        Arrays.asList(NotNullValidator.INSTANCE, GCPResourceNameValidator.SNAPSHOT)));
        // subscriptionName is stored through setSubscriptionId and is checked against the
        // subscription naming rule, not the snapshot one.
        this.consumerMap.put(
                "subscriptionName",
                new ConsumerValidator<>((snapshotMetadataRequest, value) -> snapshotMetadataRequest.setSubscriptionId(cast.getStringProperty(value)),
                        Arrays.asList(NotNullValidator.INSTANCE, GCPResourceNameValidator.SUBSCRIPTION)));
        // The key name is passed to getGCPLabelsMapProperty along with the value, after
        // GCPLabelValidator has checked the labels.
        this.consumerMap.put(
                "labels",
                new ConsumerValidator<>((snapshotMetadataRequest, value) -> snapshotMetadataRequest.setLabels(cast
                        .getGCPLabelsMapProperty(value, "labels")), Collections.singletonList(GCPLabelValidator.INSTANCE)));
    }

    public ConsumerMap<SnapshotMetadataRequest> getConsumerMap() {
        return consumerMap;
    }
}
