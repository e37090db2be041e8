/*
 * Builds the key-to-setter map used to populate an IAMPermissionTestRequest with a resource name,
 * a ResourceType and a list of permission strings. Each entry pairs a lambda with the validators
 * listed for that key; the lambda converts the raw value with FieldTypecastUtil and stores it. All
 * three keys list NotNullValidator.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.ResourceType;
import coldfusion.cloud.gcp.pubsub.request.IAMPermissionTestRequest;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.EmptyListValidator;
import coldfusion.cloud.validator.GenericEnumValidator;
import coldfusion.cloud.validator.NonEmptyStringValidator;
import coldfusion.cloud.validator.NotNullValidator;
import coldfusion.cloud.validator.Validator;

import java.util.Arrays;
import java.util.List;

public enum IAMPermissionTestRequestConsumer {
    INSTANCE;

    private static final long serialVersionUID = 1L;
    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<IAMPermissionTestRequest> consumerMap = new ConsumerMap<>();
    private final List<Validator> validators;

    {
        // This instance initializer runs before the constructor body, so validators is already
        // assigned when the resourceType entry below captures it.
        validators = Arrays.asList(NotNullValidator.INSTANCE, new GenericEnumValidator(ResourceType.class, "resourceType"));
    }

    IAMPermissionTestRequestConsumer() {
        consumerMap.put("resourceName", new ConsumerValidator<>((iamPolicyRequest, value) -> iamPolicyRequest
                .setResourceName(cast.getStringProperty(value)),
                Arrays.asList(NotNullValidator.INSTANCE, NonEmptyStringValidator.INSTANCE)));

        consumerMap.put("resourceType", new ConsumerValidator<>((iamPolicyRequest, value) -> {
            // Enum.valueOf matches names case-sensitively, so the value passes through toUppercase
            // first. A lower-case input resolves only if its upper-case form is a constant name;
            // any other name makes valueOf throw IllegalArgumentException.
            String resourceType = PubSubServiceUtils.toUppercase(cast.getStringProperty(value));
            iamPolicyRequest.setResourceType(ResourceType.valueOf(resourceType));
        }, validators));

        consumerMap.put("permissions", new ConsumerValidator<>((testIAMPermissionRequest, values) -> {
            List<String> permissionsList = cast.getStringListProperty(values);
            testIAMPermissionRequest.setPermissions(permissionsList);
        }, Arrays.asList(NotNullValidator.INSTANCE, new EmptyListValidator("permissions"))));
    }

    public ConsumerMap<IAMPermissionTestRequest> getConsumerMap() {
        return consumerMap;
    }

}
