/*
 * Maps push config keys to setters on a SubscriptionMetadataPushConfigRequest. The endpoint is
 * stored as a string, and the attributes struct is converted by FieldTypecastUtil before it is
 * stored. An "oidcToken" struct is filled into its own request object through the OIDC token
 * consumer's map. This gives the chain subscription, then delivery config, then push config, then
 * OIDC token.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataOidcTokenRequest;
import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataPushConfigRequest;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.util.ValidatorFiller;
import coldfusion.cloud.validator.CFStructValidator;
import coldfusion.cloud.validator.NotNullValidator;

import java.util.Collections;

/**
 *  Class to hold the impl then the PushConfig object.
 *
 */
public enum SubscriptionMetadataPushConfigRequestConsumer {
    INSTANCE;

    private static final long serialVersionUID = 1L;
    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<SubscriptionMetadataPushConfigRequest> consumerMap = new ConsumerMap<>();

    SubscriptionMetadataPushConfigRequestConsumer() {
        consumerMap.put("pushEndpoint", new ConsumerValidator<>((pushConfigRequest, value) -> {
            // The endpoint has only a not-null check attached.
            pushConfigRequest.setPushEndpoint(cast.getStringProperty(value));
        }, Collections.singletonList(NotNullValidator.INSTANCE)));

        consumerMap.put("attributes", new ConsumerValidator<>((pushConfigRequest, value) -> {
            pushConfigRequest.setAttributes(cast.getStringStringMapFromStringObjectMapProperty(value));
        }, Collections.singletonList(CFStructValidator.INSTANCE)));

        consumerMap.put("oidcToken", new ConsumerValidator<>((pushConfigRequest, value) -> {
            SubscriptionMetadataOidcTokenRequest oidcToken = new SubscriptionMetadataOidcTokenRequest();
            // A new token object is created for each call, filled through the OIDC consumer's
            // table, and then attached, so any validation done while filling happens before
            // setOidcToken.
            ValidatorFiller.INSTANCE.fillObject(oidcToken, cast.getMapProperty(value, "oidcToken"), SubscriptionMetadataOidcTokenRequestConsumer.INSTANCE.getConsumerMap());
            pushConfigRequest.setOidcToken(oidcToken);
        }, Collections.singletonList(CFStructValidator.INSTANCE)));
    }


    public ConsumerMap<SubscriptionMetadataPushConfigRequest> getConsumerMap() {
        return consumerMap;
    }

}
