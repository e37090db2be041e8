/*
 * Holds the setters for the fields of an IAM policy condition, used when a binding carries a
 * condition struct. Every field is stored as a string through getStringProperty. Registration
 * happens once, in the constructor of the single INSTANCE.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.IAMPolicyConditionRequest;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.NonEmptyStringValidator;
import coldfusion.cloud.validator.NotNullValidator;

import java.util.Arrays;
import java.util.Collections;

public enum IAMPolicyConditionSetRequestConsumer {
    INSTANCE;

    private static final long serialVersionUID = 1L;
    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<IAMPolicyConditionRequest> consumerMap = new ConsumerMap<>();

    IAMPolicyConditionSetRequestConsumer() {

        // Only expression lists NotNullValidator. Title, description and location list just
        // NonEmptyStringValidator, so expression is the one field the validators require to be
        // non-null.
        consumerMap.put("expression", new ConsumerValidator<>((iamPolicyConditionRequest, value) -> iamPolicyConditionRequest
                .setExpression(cast.getStringProperty(value)), Arrays
                .asList(NotNullValidator.INSTANCE, NonEmptyStringValidator.INSTANCE)));

        consumerMap.put("title", new ConsumerValidator<>((iamPolicyConditionRequest, value) -> iamPolicyConditionRequest
                .setTitle(cast.getStringProperty(value)), Collections.singletonList(NonEmptyStringValidator.INSTANCE)));

        consumerMap.put("description", new ConsumerValidator<>((iamPolicyConditionRequest, value) -> iamPolicyConditionRequest
                .setDescription(cast.getStringProperty(value)), Collections.singletonList(NonEmptyStringValidator.INSTANCE)));

        consumerMap.put("location", new ConsumerValidator<>((iamPolicyConditionRequest, value) -> iamPolicyConditionRequest.setLocation(cast
                .getStringProperty(value)), Collections.singletonList(NonEmptyStringValidator.INSTANCE)));
    }

    /**
     * Callers receive the shared map itself, so any entry added through it would affect every
     * later fill that uses this consumer.
     */
    public ConsumerMap<IAMPolicyConditionRequest> getConsumerMap() {
        return consumerMap;
    }

}
