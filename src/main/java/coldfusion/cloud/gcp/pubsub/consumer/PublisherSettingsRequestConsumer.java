/*
 * Maps each publisher-settings key a caller may supply to a ConsumerValidator, which pairs a list
 * of validators for that key's value with a lambda that converts the value through
 * FieldTypecastUtil and stores it on a PublisherSettingsRequest. The whole table is built once, in
 * the enum constructor, and handed out through getConsumerMap. Three keys carry nested structs.
 * For each of these, the lambda creates a fresh child request, has ValidatorFiller fill it using
 * another consumer enum's map, and only then attaches it, so nested keys go through the same
 * convert-and-set path as top-level ones.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.impl.PubSubClientImpl;
import coldfusion.cloud.gcp.pubsub.request.ExecutorProviderRequest;
import coldfusion.cloud.gcp.pubsub.request.PublisherBatchingSettingsRequest;
import coldfusion.cloud.gcp.pubsub.request.PublisherSettingsRequest;
import coldfusion.cloud.gcp.pubsub.request.RetrySettingsRequest;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.util.ValidatorFiller;
import coldfusion.cloud.validator.CFBooleanValidator;
import coldfusion.cloud.validator.CFNonNegativeLongValidator;
import coldfusion.cloud.validator.CFStructValidator;
import coldfusion.runtime.Closure;
import coldfusion.util.RB;

import java.util.Collections;

/**
 * A single-constant enum, so the constructor runs once when the class initializes and every caller
 * shares the same consumer map.
 */
public enum PublisherSettingsRequestConsumer {

    INSTANCE;

    private static final long serialVersionUID = 1L;

    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    /**
     * Filled only in the constructor; getConsumerMap returns this same instance rather than a
     * copy, so anything a caller changes in it is seen by every later fill.
     */
    private ConsumerMap<PublisherSettingsRequest> consumerMap = new ConsumerMap<>();

    PublisherSettingsRequestConsumer() {
        // The endpoint key has an empty validator list, so any value reaches getStringProperty
        // unchecked here.
        this.consumerMap.put(
                "endpoint",
                new ConsumerValidator<>((publisherSettingsRequest, value) -> publisherSettingsRequest
                        .setEndpoint(cast.getStringProperty(value)), Collections.emptyList()));
        this.consumerMap.put(
                "enableMessageOrdering",
                new ConsumerValidator<>((publisherSettingsRequest, value) -> publisherSettingsRequest
                        .setEnableMessageOrdering(cast.getBooleanProperty(value)), Collections.singletonList(CFBooleanValidator.INSTANCE)));
        this.consumerMap.put(
                "enableCompression",
                new ConsumerValidator<>((publisherSettingsRequest, value) -> publisherSettingsRequest
                        .setEnableCompression(cast.getBooleanProperty(value)), Collections.singletonList(CFBooleanValidator.INSTANCE)));
        // The non-negative long validator guards the value, and the lambda adds its own
        // null-or-empty guard.
        this.consumerMap.put(
                "compressionBytesThreshold",
                new ConsumerValidator<>(
                        (publisherSettingsRequest, value) -> {
                            // A null or empty threshold skips the setter entirely, leaving the
                            // request's field as it was instead of passing an empty value to
                            // getLongProperty.
                            if (!PubSubServiceUtils.isNullOrEmpty(value)) {
                                publisherSettingsRequest.setCompressionBytesThreshold(cast.getLongProperty(value));
                            }
                        }, Collections.singletonList(new CFNonNegativeLongValidator("compressionBytesThreshold"))));
        this.consumerMap.put(
                "batchingSettings",
                new ConsumerValidator<>(
                        (publisherSettingsRequest, value) -> {
                            // A new child object is created on every call, so two publisher
                            // requests never share one batching-settings instance.
                            final PublisherBatchingSettingsRequest batchingSettings = new PublisherBatchingSettingsRequest();
                            // The child is filled before setBatchingSettings runs, so if
                            // fillObject throws, the parent is left without a half-filled batching
                            // object.
                            ValidatorFiller.INSTANCE.fillObject(batchingSettings, cast.getMapProperty(value, "batchingSettings"),
                                    PublisherBatchingSettingsConsumer.INSTANCE.getConsumerMap());
                            publisherSettingsRequest.setBatchingSettings(batchingSettings);
                        }, Collections.singletonList(CFStructValidator.INSTANCE)));
        this.consumerMap.put(
                "retrySettings",
                new ConsumerValidator<>(
                        (publisherSettingsRequest, value) -> {
                            // Retry settings follow the same fill-then-attach order, using
                            // RetrySettingsConsumer's map for the nested keys.
                            final RetrySettingsRequest retrySettings = new RetrySettingsRequest();
                            ValidatorFiller.INSTANCE.fillObject(retrySettings, cast.getMapProperty(value, "retrySettings"),
                                    RetrySettingsConsumer.INSTANCE.getConsumerMap());
                            publisherSettingsRequest.setRetrySettings(retrySettings);
                        }, Collections.singletonList(CFStructValidator.INSTANCE)));
        this.consumerMap.put(
                "executorProvider",
                new ConsumerValidator<>(
                        (publisherSettingsRequest, value) -> {
                            // The executor provider struct is filled with
                            // ExecutorProviderRequestConsumer's map, the same map the subscriber
                            // settings use.
                            final ExecutorProviderRequest executorProvider = new ExecutorProviderRequest();
                            ValidatorFiller.INSTANCE.fillObject(executorProvider, cast.getMapProperty(value, "executorProvider"),
                                    ExecutorProviderRequestConsumer.INSTANCE.getConsumerMap());
                            publisherSettingsRequest.setExecutorProvider(executorProvider);
                        }, Collections.singletonList(CFStructValidator.INSTANCE)));
        this.consumerMap.put(
                "messageTransformer",
                new ConsumerValidator<>((publisherSettingsRequest, value) -> {
                    // The validator list for this key is empty, so the type check lives here
                    // instead. Null passes through to getClosureProperty, while any non-null value
                    // that is not a Closure throws PubSubException, with the message taken from RB
                    // and naming messageTransformer.
                    if (value != null && !(value instanceof Closure)) {
                        throw new PubSubException(RB.getString(PubSubClientImpl.class, "PUBLISHER_MESSAGE_TRANSFORMER_MUST_BE_CLOSURE_TYPE", "messageTransformer"));
                    }
                    publisherSettingsRequest.setMessageTransformer(cast.getClosureProperty(value));
                }, Collections.emptyList()));
    }

    /**
     * Returns the shared map built in the constructor; PublisherSettingsRequestConsumer itself is
     * the only caller shown.
     */
    public ConsumerMap<PublisherSettingsRequest> getConsumerMap() {
        return consumerMap;
    }
}
