/*
 * Maps a caller's message-handler struct onto a SubscriberMessageHandlerRequest: a success
 * closure, an error closure, and a flag for ack responses. Each key is paired with validators and
 * a setter, and the map is built once in the enum constructor.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.SubscriberMessageHandlerRequest;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.CFBooleanValidator;
import coldfusion.cloud.validator.NotNullValidator;

import java.util.Collections;

public enum SubscriberMessageHandlerRequestConsumer {
    INSTANCE;

    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<SubscriberMessageHandlerRequest> consumerMap = new ConsumerMap<>();

    SubscriberMessageHandlerRequestConsumer() {
        // onSuccess is only required to be non-null by its validator list; unlike
        // messageTransformer on the publisher side, no Closure type check is made before
        // getClosureProperty.
        this.consumerMap.put(
                "onSuccess",
                new ConsumerValidator<>((subscriberMessageHandlerRequest, value) -> subscriberMessageHandlerRequest.setSuccessHandler(cast
                        .getClosureProperty(value)), Collections.singletonList(NotNullValidator.INSTANCE)));
        // onError carries the same non-null rule as onSuccess and is converted the same way.
        this.consumerMap.put(
                "onError",
                new ConsumerValidator<>((subscriberMessageHandlerRequest, value) -> subscriberMessageHandlerRequest.setErrorHandler(cast
                        .getClosureProperty(value)), Collections.singletonList(NotNullValidator.INSTANCE)));
        // The flag must pass the CF boolean validator and is stored through setAckResponseEnabled.
        this.consumerMap.put(
                "enableAckResponse",
                new ConsumerValidator<>((subscriberMessageHandlerRequest, value) -> subscriberMessageHandlerRequest.setAckResponseEnabled(cast
                        .getBooleanProperty(value)), Collections.singletonList(CFBooleanValidator.INSTANCE)));
    }

    public ConsumerMap<SubscriberMessageHandlerRequest> getConsumerMap() {
        return consumerMap;
    }
}
