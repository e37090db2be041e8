/*
 * Populates an IAMPolicyGetRequest. resourceName and resourceType are converted directly.
 * policyOptions is built as an IAMPolicyGetOptionsRequest by filling it from a struct with the
 * consumer map of IAMPolicyOptionsRequestConsumer. The entries are created once in the constructor
 * of the single INSTANCE and reached through getConsumerMap.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.ResourceType;
import coldfusion.cloud.gcp.pubsub.request.IAMPolicyGetOptionsRequest;
import coldfusion.cloud.gcp.pubsub.request.IAMPolicyGetRequest;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.util.ValidatorFiller;
import coldfusion.cloud.validator.GenericEnumValidator;
import coldfusion.cloud.validator.NonEmptyStringValidator;
import coldfusion.cloud.validator.NotNullValidator;
import coldfusion.cloud.validator.Validator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum IAMPolicyGetRequestConsumer {
    INSTANCE;

    private static final long serialVersionUID = 1L;
    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<IAMPolicyGetRequest> consumerMap = new ConsumerMap<>();
    private final List<Validator> validators;

    {
        // Set in an instance initializer, which Java runs before the constructor body, so the list
        // exists when the resourceType entry is registered.
        validators = Arrays.asList(NotNullValidator.INSTANCE, new GenericEnumValidator(ResourceType.class, "resourceType"));
    }

    IAMPolicyGetRequestConsumer() {
        consumerMap.put("resourceName", new ConsumerValidator<>((iamPolicyRequest, value) -> iamPolicyRequest.setResourceName(cast
                .getStringProperty(value)), Arrays.asList(NotNullValidator.INSTANCE, NonEmptyStringValidator.INSTANCE)));

        consumerMap.put("resourceType", new ConsumerValidator<>((iamPolicyRequest, value) -> {
            // The value goes through toUppercase before valueOf because constant lookup is
            // case-sensitive. An unknown name makes valueOf throw IllegalArgumentException.
            String resourceType = PubSubServiceUtils.toUppercase(cast.getStringProperty(value));
            iamPolicyRequest.setResourceType(ResourceType.valueOf(resourceType));
        }, validators));

        consumerMap.put("policyOptions", new ConsumerValidator<>((getIamPolicyRequest, value) -> {
            // The options object is created and fully filled before it is set on the request. This
            // key lists no validators, so policyOptions is optional as far as this map is
            // concerned.
            IAMPolicyGetOptionsRequest getPolicyOptions = new IAMPolicyGetOptionsRequest();
            ValidatorFiller.INSTANCE.fillObject(getPolicyOptions, cast.getMapProperty(value, "policyOptions"), IAMPolicyOptionsRequestConsumer.INSTANCE.getConsumerMap());
            getIamPolicyRequest.setPolicyOptions(getPolicyOptions);
        }, Collections.emptyList()));
    }

    public ConsumerMap<IAMPolicyGetRequest> getConsumerMap() {
        return consumerMap;
    }

}
