/*
 * Maps subscriber-settings keys onto a SubscriberSettingsRequest, pairing each key with validators
 * and a lambda that converts the value through FieldTypecastUtil. Nested structs (two executor
 * providers and flow control) are each built as a fresh child object, filled through
 * ValidatorFiller with another consumer enum's map, and then attached. Several optional keys skip
 * their setter when the value is null or empty, leaving the request's field untouched. The map is
 * built once in the enum constructor and shared through getConsumerMap.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.ExecutorProviderRequest;
import coldfusion.cloud.gcp.pubsub.request.FlowControlSettingsRequest;
import coldfusion.cloud.gcp.pubsub.request.SubscriberSettingsRequest;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.util.ValidatorFiller;
import coldfusion.cloud.validator.CFBooleanValidator;
import coldfusion.cloud.validator.CFPositiveIntegerValidator;
import coldfusion.cloud.validator.CFStructValidator;

import java.time.Duration;
import java.util.Collections;

public enum SubscriberSettingsRequestConsumer {

    INSTANCE;

    private static final long serialVersionUID = 1L;

    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<SubscriberSettingsRequest> consumerMap = new ConsumerMap<>();

    SubscriberSettingsRequestConsumer() {
        // The endpoint key has an empty validator list, so any value goes straight to
        // getStringProperty.
        this.consumerMap.put(
                "endpoint",
                new ConsumerValidator<>((subscriberSettingsRequest, value) -> subscriberSettingsRequest.setEndpoint(cast.getStringProperty(value)),
                        Collections.emptyList()));
        this.consumerMap.put(
                "executorProvider",
                new ConsumerValidator<>(
                        (subscriberSettingsRequest, value) -> {
                            // The executorProvider and systemExecutorProvider keys are filled with
                            // the same ExecutorProviderRequestConsumer map, but each gets its own
                            // new object, so setting one never changes the other.
                            final ExecutorProviderRequest executorProvider = new ExecutorProviderRequest();
                            ValidatorFiller.INSTANCE.fillObject(executorProvider, cast.getMapProperty(value, "executorProvider"),
                                    ExecutorProviderRequestConsumer.INSTANCE.getConsumerMap());
                            subscriberSettingsRequest.setExecutorProvider(executorProvider);
                        }, Collections.singletonList(CFStructValidator.INSTANCE)));
        this.consumerMap.put(
                "systemExecutorProvider",
                new ConsumerValidator<>((subscriberSettingsRequest, value) -> {
                    // The key name passed to getMapProperty is systemExecutorProvider, which keeps
                    // it distinct from the executorProvider entry above.
                    final ExecutorProviderRequest systemExecutorProvider = new ExecutorProviderRequest();
                    ValidatorFiller.INSTANCE.fillObject(systemExecutorProvider, cast.getMapProperty(value, "systemExecutorProvider"),
                            ExecutorProviderRequestConsumer.INSTANCE.getConsumerMap());
                    subscriberSettingsRequest.setSystemExecutorProvider(systemExecutorProvider);
                }, Collections.singletonList(CFStructValidator.INSTANCE)));
        // Flow-control keys are filled through FlowControlSettingsRequestConsumer's map before the
        // child is attached, so a failing fill leaves the parent without it.
        this.consumerMap.put(
                "flowControlSettings",
                new ConsumerValidator<>(
                        (subscriberSettingsRequest, value) -> {
                            final FlowControlSettingsRequest flowControlSettings = new FlowControlSettingsRequest();
                            ValidatorFiller.INSTANCE.fillObject(flowControlSettings, cast.getMapProperty(value, "flowControlSettings"),
                                    FlowControlSettingsRequestConsumer.INSTANCE.getConsumerMap());
                            subscriberSettingsRequest.setFlowControlSettings(flowControlSettings);
                        }, Collections.singletonList(CFStructValidator.INSTANCE)));
        this.consumerMap.put(
                "maxAckExtensionPeriod",
                new ConsumerValidator<>(
                        (subscriberSettingsRequest, value) -> {
                            // These duration keys have empty validator lists, so this guard is
                            // what lets a null or empty value through without calling
                            // getDurationProperty; the existing value on the request is kept.
                            if (!PubSubServiceUtils.isNullOrEmpty(value)) {
                                Duration duration = cast.getDurationProperty(value, "maxAckExtensionPeriod");
                                subscriberSettingsRequest.setMaxAckExtensionPeriod(duration);
                            }
                        }, Collections.emptyList()));
        this.consumerMap.put(
                "minDurationPerAckExtensionPeriod",
                new ConsumerValidator<>(
                        (subscriberSettingsRequest, value) -> {
                            // Same skip-on-empty rule as maxAckExtensionPeriod, applied to the
                            // minimum extension duration.
                            if (!PubSubServiceUtils.isNullOrEmpty(value)) {
                                Duration duration = cast.getDurationProperty(value, "minDurationPerAckExtensionPeriod");
                                subscriberSettingsRequest.setMinDurationPerAckExtensionPeriod(duration);
                            }
                        }, Collections.emptyList()));
        this.consumerMap.put(
                "maxDurationPerAckExtensionPeriod",
                new ConsumerValidator<>(
                        (subscriberSettingsRequest, value) -> {
                            // Same skip-on-empty rule again, for the maximum extension duration.
                            if (!PubSubServiceUtils.isNullOrEmpty(value)) {
                                Duration duration = cast.getDurationProperty(value, "maxDurationPerAckExtensionPeriod");
                                subscriberSettingsRequest.setMaxDurationPerAckExtensionPeriod(duration);
                            }
                        }, Collections.emptyList()));
        this.consumerMap.put(
                "parallelPullCount",
                new ConsumerValidator<>(
                        (subscriberSettingsRequest, value) -> {
                            // The value must pass CFPositiveIntegerValidator; null or empty skips
                            // the setter here rather than being converted by getIntegerProperty.
                            if (!PubSubServiceUtils.isNullOrEmpty(value)) {
                                subscriberSettingsRequest.setParallelPullCount(cast.getIntegerProperty(value));
                            }
                        }, Collections.singletonList(new CFPositiveIntegerValidator("parallelPullCount"))));
        // useLegacyFlowControl is validated as a CF boolean and converted with getBooleanProperty.
        this.consumerMap.put(
                "useLegacyFlowControl",
                new ConsumerValidator<>((subscriberSettingsRequest, value) -> subscriberSettingsRequest.setUseLegacyFlowControl(cast
                        .getBooleanProperty(value)), Collections.singletonList(CFBooleanValidator.INSTANCE)));
    }

    /**
     * Returns the single map built in the constructor; the same instance is returned on every
     * call.
     */
    public ConsumerMap<SubscriberSettingsRequest> getConsumerMap() {
        return consumerMap;
    }
}
