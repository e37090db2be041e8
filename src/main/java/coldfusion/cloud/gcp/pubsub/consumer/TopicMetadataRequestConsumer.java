/*
 * Maps each topic-metadata key to a setter that casts the raw value and stores it on a
 * TopicMetadataRequest, paired with the validators for that key. The single enum instance builds
 * the map once in its constructor, and callers get it through getConsumerMap. The schemaSettings
 * entry fills a nested TopicMetadataSchemaSettingsRequest using the map owned by
 * TopicMetadataSchemaSettingsRequestConsumer. The messageRetentionDuration entry lists no
 * validators and instead checks its range inside the setter.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.TopicMetadataRequest;
import coldfusion.cloud.gcp.pubsub.request.TopicMetadataSchemaSettingsRequest;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.cloud.gcp.validator.GCPLabelValidator;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.util.ValidatorFiller;
import coldfusion.cloud.validator.CFStructValidator;
import coldfusion.cloud.validator.EmptyListValidator;
import coldfusion.cloud.validator.NonEmptyStringValidator;

import com.google.protobuf.util.Durations;
import com.google.pubsub.v1.MessageStoragePolicy;

import java.util.Collections;
import java.util.List;

public enum TopicMetadataRequestConsumer {
    INSTANCE;

    private static final long serialVersionUID = -2091599165301668162L;

    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    /**
     * One map shared by every caller, because the enum has exactly one instance.
     */
    private ConsumerMap<TopicMetadataRequest> consumerMap = new ConsumerMap<>();

    TopicMetadataRequestConsumer() {
        consumerMap.put(
                "kmsKeyName",
                new ConsumerValidator<TopicMetadataRequest>(
                        (topicMetadataRequest, value) -> {
                            topicMetadataRequest.setKmsKeyName(cast.getStringProperty(value));
                        },
                        Collections.singletonList(NonEmptyStringValidator.INSTANCE)));
        consumerMap.put(
            "messageRetentionDuration",
            new ConsumerValidator<TopicMetadataRequest>(
                (topicMetadataRequest, value) -> {
                    // Only whole seconds are kept, so any sub-second part is dropped before the
                    // range check and before the value is stored.
                    long seconds = cast.getDurationProperty(value, "messageRetentionDuration").getSeconds();
                    // The allowed range is 600 to 2678400 seconds, which is 10 minutes to 744
                    // hours (744 × 3600 = 2678400). For example, "2h" gives 7200 seconds and
                    // passes the check.
                    PubSubServiceUtils.validateDurationRange(seconds, 600L, 2678400L, "messageRetentionDuration", (String) value, "10M", "744h");
                    // Rebuilds the protobuf Duration from the whole seconds that were checked.
                    topicMetadataRequest.setMessageRetentionDuration(Durations.fromSeconds(seconds));
                },
                Collections.emptyList()));
        consumerMap.put(
            "messageStoragePolicy",
            new ConsumerValidator<TopicMetadataRequest>(
                (topicMetadataRequest, values) -> {
                    // Each string in the list becomes an allowed persistence region.
                    // EmptyListValidator is attached to this key.
                    List<String> regionsList = cast.getStringListProperty(values);
                    MessageStoragePolicy messageStoragePolicy = MessageStoragePolicy
                            .newBuilder().addAllAllowedPersistenceRegions(regionsList).build();
                    topicMetadataRequest.setMessageStoragePolicy(messageStoragePolicy);
                },
                Collections.singletonList(new EmptyListValidator("messageStoragePolicy"))));
        consumerMap.put(
                "schemaSettings",
                new ConsumerValidator<TopicMetadataRequest>(
                        (topicMetadataRequest, value) -> {
                            TopicMetadataSchemaSettingsRequest schemaSettingsRequest = new TopicMetadataSchemaSettingsRequest();
                            // Fills the nested request from the struct value with the
                            // schema-settings consumer map, so its keys get their own casts and
                            // validators.
                            ValidatorFiller.INSTANCE.fillObject(schemaSettingsRequest, cast.getMapProperty(value, "schemaSettings"), TopicMetadataSchemaSettingsRequestConsumer.INSTANCE.getConsumerMap());
                            topicMetadataRequest.setSchemaSettings(schemaSettingsRequest);
                        },
                        Collections.singletonList(CFStructValidator.INSTANCE)));
        consumerMap.put(
                "labels",
                new ConsumerValidator<TopicMetadataRequest>(
                        (topicMetadataRequest, value) -> {
                            // Converts the struct into the label map. GCPLabelValidator is
                            // attached to this key.
                            topicMetadataRequest.setLabels(cast.getGCPLabelsMapProperty(value, "labels"));
                        },
                        Collections.singletonList(GCPLabelValidator.INSTANCE)));
    }

    public ConsumerMap<TopicMetadataRequest> getConsumerMap() {
        return consumerMap;
    }
}
