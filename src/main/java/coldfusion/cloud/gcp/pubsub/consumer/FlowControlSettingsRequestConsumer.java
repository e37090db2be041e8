/*
 * Registers the three flow-control keys against setters on a FlowControlSettingsRequest, each with
 * its validators, in the constructor of the single INSTANCE. getConsumerMap hands this shared map
 * to callers, who look keys up in it. Each setter here does nothing when the incoming value is
 * null or empty, so the request keeps whatever it held before.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.LimitExceededBehaviorType;
import coldfusion.cloud.gcp.pubsub.request.FlowControlSettingsRequest;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.CFNonNegativeLongValidator;
import coldfusion.cloud.validator.GenericEnumValidator;
import coldfusion.cloud.validator.NotNullValidator;

import com.google.api.gax.batching.FlowController;

import java.util.Arrays;
import java.util.Collections;

public enum FlowControlSettingsRequestConsumer {
    INSTANCE;

    private static final long serialVersionUID = 1L;

    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<FlowControlSettingsRequest> consumerMap = new ConsumerMap<>();

    FlowControlSettingsRequestConsumer() {
        // The text goes through toUppercase, then LimitExceededBehaviorType.valueOf and its
        // toString, and then FlowController.LimitExceededBehavior.valueOf. The final name must
        // therefore match a constant of the library enum exactly, or valueOf throws
        // IllegalArgumentException. The listed validator is built on the library enum, not the
        // local one.
        consumerMap.put("limitExceededBehavior", new ConsumerValidator<>((flowControlSettingsBuilder, value) -> {
            if (!PubSubServiceUtils.isNullOrEmpty(value)) {
                String limitExceededBehavior = PubSubServiceUtils.toUppercase(cast.getStringProperty(value));
                String input = LimitExceededBehaviorType.valueOf(limitExceededBehavior).toString();
                flowControlSettingsBuilder.setLimitExceededBehavior(FlowController.LimitExceededBehavior.valueOf(input));
            }
        }, Collections.singletonList(new GenericEnumValidator(FlowController.LimitExceededBehavior.class, "limitExceededBehavior"))));

        // Both outstanding-limit keys list NotNullValidator and a non-negative long validator, and
        // both convert their value with getLongProperty.
        consumerMap.put("maxOutstandingElementCount", new ConsumerValidator<>((flowControlSettingsBuilder, value) -> {
            if (!PubSubServiceUtils.isNullOrEmpty(value)) {
                flowControlSettingsBuilder.setMaxOutstandingElementCount(cast.getLongProperty(value));
            }
        }, Arrays
                .asList(NotNullValidator.INSTANCE, new CFNonNegativeLongValidator("maxOutstandingElementCount"))));

        consumerMap.put("maxOutstandingRequestBytes", new ConsumerValidator<>((flowControlSettingsBuilder, value) -> {
            if (!PubSubServiceUtils.isNullOrEmpty(value)) {
                flowControlSettingsBuilder.setMaxOutstandingRequestBytes(cast.getLongProperty(value));
            }
        }, Arrays
                .asList(NotNullValidator.INSTANCE, new CFNonNegativeLongValidator("maxOutstandingRequestBytes"))));
    }

    public ConsumerMap<FlowControlSettingsRequest> getConsumerMap() {
        return consumerMap;
    }
}
