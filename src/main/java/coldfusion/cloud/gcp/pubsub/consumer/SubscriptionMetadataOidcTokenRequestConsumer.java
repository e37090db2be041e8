/*
 * Maps the "serviceAccountEmail" and "audience" keys of an OIDC token struct to setters on a
 * SubscriptionMetadataOidcTokenRequest. The push config consumer uses this table to fill its
 * nested "oidcToken" entry.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataOidcTokenRequest;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.NonEmptyStringValidator;
import coldfusion.cloud.validator.NotNullValidator;

import java.util.Collections;

/**
 *  Class to hold the impl then the OIDCToken object.
 *
 */
public enum SubscriptionMetadataOidcTokenRequestConsumer {
    INSTANCE;

    private static final long serialVersionUID = 1L;
    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<SubscriptionMetadataOidcTokenRequest> consumerMap = new ConsumerMap<>();

    SubscriptionMetadataOidcTokenRequestConsumer() {
        consumerMap.put("serviceAccountEmail", new ConsumerValidator<>((oidcTokenRequest, value) -> {
            // The email is guarded only by a not-null check; no format check is attached to it
            // here.
            oidcTokenRequest.setServiceAccountEmail(cast.getStringProperty(value));
        }, Collections.singletonList(NotNullValidator.INSTANCE)));

        consumerMap.put("audience", new ConsumerValidator<>((oidcTokenRequest, value) -> {
            // The audience uses the non-empty string validator, unlike the not-null validator used
            // for the email.
            oidcTokenRequest.setAudience(cast.getStringProperty(value));
        }, Collections.singletonList(NonEmptyStringValidator.INSTANCE)));
    }


    public ConsumerMap<SubscriptionMetadataOidcTokenRequest> getConsumerMap() {
        return consumerMap;
    }
}
