/*
 * Supplies the consumer map for a single IAM policy binding: a role string, a list of member
 * strings and an optional condition. IAMPolicyAddRequestConsumer and IAMPolicySetRequestConsumer
 * use this map for every binding they build. The condition entry in turn delegates to
 * IAMPolicyConditionSetRequestConsumer, giving three levels of nested filling.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.IAMPolicyBindingRequest;
import coldfusion.cloud.gcp.pubsub.request.IAMPolicyConditionRequest;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.util.ValidatorFiller;
import coldfusion.cloud.validator.EmptyListValidator;
import coldfusion.cloud.validator.NonEmptyStringValidator;
import coldfusion.cloud.validator.NotNullValidator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum IAMPolicyBindingSetRequestConsumer {
    INSTANCE;

    private static final long serialVersionUID = 1L;

    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<IAMPolicyBindingRequest> consumerMap = new ConsumerMap<>();

    IAMPolicyBindingSetRequestConsumer() {
        // The role must be present and non-empty, and it is stored as the string FieldTypecastUtil
        // produces.
        consumerMap.put("role", new ConsumerValidator<>((iamPolicyBindingRequest, value) -> iamPolicyBindingRequest.setRole(cast.getStringProperty(value)),
                Arrays.asList(NotNullValidator.INSTANCE, NonEmptyStringValidator.INSTANCE)));

        // Members must be non-null and a non-empty list.
        consumerMap.put("members", new ConsumerValidator<>((iamPolicyBindingRequest, value) -> {
            List<String> membersList = cast.getStringListProperty(value);
            iamPolicyBindingRequest.setMembers(membersList);
        }, Arrays.asList(NotNullValidator.INSTANCE, new EmptyListValidator("members"))));

        consumerMap.put("condition", new ConsumerValidator<>((iamPolicyBindingRequest, value) -> {
            // A fresh condition object is filled from the struct under the condition label and
            // then attached. No validators are listed, so this key has no presence check here.
            IAMPolicyConditionRequest condition = new IAMPolicyConditionRequest();
            ValidatorFiller.INSTANCE.fillObject(condition, cast.getMapProperty(value, "condition"), IAMPolicyConditionSetRequestConsumer.INSTANCE.getConsumerMap());
            iamPolicyBindingRequest.setCondition(condition);
        }, Collections.emptyList()));
    }

    public ConsumerMap<IAMPolicyBindingRequest> getConsumerMap() {
        return consumerMap;
    }
}
