/*
 * Populates an IAMPolicyAddRequest from raw input. resourceName and resourceType are converted
 * directly. Bindings are built as IAMPolicyBindingRequest objects by handing each binding struct
 * to ValidatorFiller with the consumer map of IAMPolicyBindingSetRequestConsumer, so role, members
 * and condition inside a binding follow the rules registered there. The map is filled once in the
 * enum constructor and shared through getConsumerMap.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.ResourceType;
import coldfusion.cloud.gcp.pubsub.request.IAMPolicyAddRequest;
import coldfusion.cloud.gcp.pubsub.request.IAMPolicyBindingRequest;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.util.ValidatorFiller;
import coldfusion.cloud.validator.EmptyBindingValidator;
import coldfusion.cloud.validator.GenericEnumValidator;
import coldfusion.cloud.validator.NonEmptyStringValidator;
import coldfusion.cloud.validator.NotNullValidator;
import coldfusion.cloud.validator.Validator;
import coldfusion.runtime.Array;
import coldfusion.runtime.Struct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum IAMPolicyAddRequestConsumer {
    INSTANCE;

    private static final long serialVersionUID = 1L;
    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<IAMPolicyAddRequest> consumerMap = new ConsumerMap<>();
    private final List<Validator> validators;

    {
            // Assigned in an instance initializer, which runs before the constructor body, so the
            // resourceType entry receives a non-null list.
            validators = Arrays.asList(NotNullValidator.INSTANCE, new GenericEnumValidator(ResourceType.class, "resourceType"));
    }

    IAMPolicyAddRequestConsumer() {
        consumerMap.put("resourceName", new ConsumerValidator<>((iamPolicyRequest, value) -> iamPolicyRequest.setResourceName(cast
                .getStringProperty(value)), Arrays.asList(NotNullValidator.INSTANCE, NonEmptyStringValidator.INSTANCE)));

        consumerMap.put("resourceType", new ConsumerValidator<>((iamPolicyRequest, value) -> {
            String resourceType = PubSubServiceUtils.toUppercase(cast.getStringProperty(value));
            iamPolicyRequest.setResourceType(ResourceType.valueOf(resourceType));
        }, validators));

        consumerMap.put("bindings", new ConsumerValidator<>((addIAMPolicyRequest, value) -> {
            // A single struct yields one binding, and an array yields one binding per element in
            // input order, so an array of two structs gives a list of two. Any other value type
            // leaves the list empty, and that empty list is still set on the request.
            List<IAMPolicyBindingRequest> bindings = new ArrayList<>();
            if (value instanceof Struct) {
                IAMPolicyBindingRequest binding = new IAMPolicyBindingRequest();
                ValidatorFiller.INSTANCE.fillObject(binding, cast.getMapProperty(value, "bindings"), IAMPolicyBindingSetRequestConsumer.INSTANCE.getConsumerMap());
                bindings.add(binding);
            } else if (value instanceof Array) {
                List inputBindings = cast.getListProperty(value);
                for (Object inputBinding : inputBindings) {
                    IAMPolicyBindingRequest binding = new IAMPolicyBindingRequest();
                    // Each element is read as a map under the same bindings label before the
                    // nested filler runs on a fresh binding object.
                    ValidatorFiller.INSTANCE.fillObject(binding, cast.getMapProperty(inputBinding, "bindings"), IAMPolicyBindingSetRequestConsumer.INSTANCE.getConsumerMap());
                    bindings.add(binding);
                }
            }
            addIAMPolicyRequest.setBindings(bindings);
        }, Arrays.asList(NotNullValidator.INSTANCE, EmptyBindingValidator.INSTANCE)));
    }

    public ConsumerMap<IAMPolicyAddRequest> getConsumerMap() {
        return consumerMap;
    }
}
