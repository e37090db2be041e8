/*
 * Supplies the one-entry consumer map used to fill an IAMPolicyGetOptionsRequest when a get-policy
 * request carries policyOptions.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.IAMPolicyGetOptionsRequest;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.NotNullValidator;

import java.util.Collections;

public enum IAMPolicyOptionsRequestConsumer {
    INSTANCE;

    private static final long serialVersionUID = 1L;
    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<IAMPolicyGetOptionsRequest> consumerMap = new ConsumerMap<>();

    IAMPolicyOptionsRequestConsumer() {
        // requestedPolicyVersion lists only NotNullValidator and is converted with
        // getIntegerProperty. No range is checked here, so any integer the conversion yields is
        // stored.
        consumerMap.put("requestedPolicyVersion", new ConsumerValidator<>((getPolicyOptionsBuilder, value) -> getPolicyOptionsBuilder
                .setRequestedPolicyVersion(cast.getIntegerProperty(value)), Collections.singletonList(NotNullValidator.INSTANCE)));
    }

    public ConsumerMap<IAMPolicyGetOptionsRequest> getConsumerMap() {
        return consumerMap;
    }
}
