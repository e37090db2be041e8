/*
 * Populates an IAMPolicySetRequest from raw input: resource name and type, an integer version, an
 * etag string and a list of bindings. Bindings are built as IAMPolicyBindingRequest objects
 * through ValidatorFiller with the consumer map of IAMPolicyBindingSetRequestConsumer, so each
 * binding's role, members and condition follow the rules registered there. All entries are
 * registered once in the constructor of the single INSTANCE and shared via getConsumerMap.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.ResourceType;
import coldfusion.cloud.gcp.pubsub.request.IAMPolicyBindingRequest;
import coldfusion.cloud.gcp.pubsub.request.IAMPolicySetRequest;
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
import java.util.Collections;
import java.util.List;

public enum IAMPolicySetRequestConsumer {
    INSTANCE;

    private static final long serialVersionUID = 1L;

    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<IAMPolicySetRequest> consumerMap = new ConsumerMap<>();
    private final List<Validator> validators;

    {
        // Assigned in an instance initializer, which runs ahead of the constructor body, so the
        // resourceType entry below captures a filled list.
        validators = Arrays.asList(NotNullValidator.INSTANCE, new GenericEnumValidator(ResourceType.class, "resourceType"));
    }

    IAMPolicySetRequestConsumer() {
        consumerMap.put("resourceName", new ConsumerValidator<>((iamPolicyRequest, value) -> iamPolicyRequest.setResourceName(cast
                .getStringProperty(value)), Arrays.asList(NotNullValidator.INSTANCE, NonEmptyStringValidator.INSTANCE)));

        consumerMap.put("resourceType", new ConsumerValidator<>((iamPolicyRequest, value) -> {
            // Upper-casing comes first because Enum.valueOf matches constant names exactly. A name
            // with no matching constant throws IllegalArgumentException.
            String resourceType = PubSubServiceUtils.toUppercase(cast.getStringProperty(value));
            iamPolicyRequest.setResourceType(ResourceType.valueOf(resourceType));
        }, validators));

        // version and etag list no validators, so neither is required. When present, they are
        // converted with getIntegerProperty and getStringProperty.
        consumerMap.put("version", new ConsumerValidator<>((setIAMPolicyRequest, value) -> setIAMPolicyRequest
                .setVersion(cast.getIntegerProperty(value)), Collections.emptyList()));

        consumerMap.put("etag", new ConsumerValidator<>((setIAMPolicyRequest, value) -> setIAMPolicyRequest.setEtag(cast
                .getStringProperty(value)), Collections.emptyList()));

        consumerMap.put("bindings", new ConsumerValidator<>((setIAMPolicyRequest, value) -> {
            // A struct gives one binding, and an array gives one per element in order. Any other
            // type leaves the list empty, and in every case the list, possibly empty, is passed to
            // setBindings.
            List<IAMPolicyBindingRequest> bindings = new ArrayList<>();
            if (value instanceof Struct) {
                IAMPolicyBindingRequest binding = new IAMPolicyBindingRequest();
                ValidatorFiller.INSTANCE.fillObject(binding, cast.getMapProperty(value, "bindings"), IAMPolicyBindingSetRequestConsumer.INSTANCE.getConsumerMap());
                bindings.add(binding);
            } else if (value instanceof Array) {
                List inputBindings = cast.getListProperty(value);
                for (Object inputBinding : inputBindings) {
                    // A new binding object is created for each element, so elements never share
                    // one filled instance.
                    IAMPolicyBindingRequest binding = new IAMPolicyBindingRequest();
                    ValidatorFiller.INSTANCE.fillObject(binding, cast.getMapProperty(inputBinding, "bindings"), IAMPolicyBindingSetRequestConsumer.INSTANCE.getConsumerMap());
                    bindings.add(binding);
                }
            }
            setIAMPolicyRequest.setBindings(bindings);
        }, Arrays.asList(NotNullValidator.INSTANCE, EmptyBindingValidator.INSTANCE)));
    }

    public ConsumerMap<IAMPolicySetRequest> getConsumerMap() {
        return consumerMap;
    }

}
