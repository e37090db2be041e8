/*
 * Builds the key-to-setter table that turns a caller's retry-settings struct into a
 * RetrySettingsRequest. PublisherSettingsRequestConsumer passes this map to ValidatorFiller when
 * it meets a retrySettings key. Each entry converts its value with FieldTypecastUtil and sets one
 * field. The map is filled once in the enum constructor and shared through getConsumerMap.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.RetrySettingsRequest;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.CFBooleanValidator;
import coldfusion.cloud.validator.CFNonNegativeDoubleValidator;
import coldfusion.cloud.validator.CFNonNegativeIntegerValidator;

import java.util.Collections;

public enum RetrySettingsConsumer {
    INSTANCE;

    private static final long serialVersionUID = 1L;

    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<RetrySettingsRequest> consumerMap = new ConsumerMap<>();

    RetrySettingsConsumer() {
        // The five duration keys (initialRetryDelay, initialRpcTimeout, maxRetryDelay,
        // maxRpcTimeout, totalTimeout) have empty validator lists, so their format is checked only
        // inside getDurationProperty, which is also given the key name.
        this.consumerMap.put(
                "initialRetryDelay",
                new ConsumerValidator<>((retrySettingsBuilder, value) -> retrySettingsBuilder.setInitialRetryDelay(cast.getDurationProperty(value,
                        "initialRetryDelay")), Collections.emptyList()));
        this.consumerMap.put(
                "initialRpcTimeout",
                new ConsumerValidator<>((retrySettingsBuilder, value) -> retrySettingsBuilder.setInitialRpcTimeout(cast
                        .getDurationProperty(value, "initialRpcTimeout")), Collections.emptyList()));
        // enableJittered must pass the CF boolean validator before getBooleanProperty converts it.
        this.consumerMap.put(
                "enableJittered",
                new ConsumerValidator<>((retrySettingsBuilder, value) -> retrySettingsBuilder.setEnableJittered(cast
                        .getBooleanProperty(value)), Collections.singletonList(CFBooleanValidator.INSTANCE)));
        // Zero is non-negative, so a maxAttempts of 0 passes the validator and is passed unchanged
        // to setMaxAttempts.
        this.consumerMap.put("maxAttempts",
                new ConsumerValidator<>((retrySettingsBuilder, value) -> retrySettingsBuilder.setMaxAttempts(cast.getIntegerProperty(value)),
                        Collections.singletonList(new CFNonNegativeIntegerValidator("maxAttempts"))));
        this.consumerMap.put(
                "maxRetryDelay",
                new ConsumerValidator<>((retrySettingsBuilder, value) -> retrySettingsBuilder.setMaxRetryDelay(cast
                        .getDurationProperty(value, "maxRetryDelay")), Collections.emptyList()));
        this.consumerMap.put("maxRpcTimeout",
                new ConsumerValidator<>((retrySettingsBuilder, value) -> retrySettingsBuilder.setMaxRpcTimeout(cast.getDurationProperty(value,
                        "maxRpcTimeout")), Collections.emptyList()));
        // Both multipliers accept any non-negative double, so 0.0 and fractional values such as
        // 1.5 are passed through as given.
        this.consumerMap.put(
                "retryDelayMultiplier",
                new ConsumerValidator<>((retrySettingsBuilder, value) -> retrySettingsBuilder.setRetryDelayMultiplier(cast
                        .getDoubleProperty(value)), Collections.singletonList(new CFNonNegativeDoubleValidator("retryDelayMultiplier"))));
        this.consumerMap.put(
                "rpcTimeoutMultiplier",
                new ConsumerValidator<>((retrySettingsBuilder, value) -> retrySettingsBuilder.setRpcTimeoutMultiplier(cast.getDoubleProperty(value)),
                        Collections.singletonList(new CFNonNegativeDoubleValidator("rpcTimeoutMultiplier"))));
        this.consumerMap.put("totalTimeout",
                new ConsumerValidator<>((retrySettingsBuilder, value) -> retrySettingsBuilder.setTotalTimeout(cast.getDurationProperty(value,
                        "totalTimeout")), Collections.emptyList()));
    }

    /**
     * Also used by PublisherSettingsRequestConsumer to fill the nested retrySettings struct.
     */
    public ConsumerMap<RetrySettingsRequest> getConsumerMap() {
        return consumerMap;
    }
}
