/*
 * Maps the keys of a delivery config struct to lambdas that fill a
 * SubscriptionMetadataDeliveryConfigRequest. The delivery type is parsed into the DeliveryType
 * enum. Push and BigQuery settings arrive as nested structs, and each is built into its own
 * request object by passing it to ValidatorFiller along with the consumer map of the matching
 * nested consumer. This consumer does not check whether a nested config fits the type;
 * SubscriptionMetadataRequestConsumer does that after the whole struct has been filled.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.DeliveryType;
import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataBigQueryConfigRequest;
import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataDeliveryConfigRequest;
import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataPushConfigRequest;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.util.ValidatorFiller;
import coldfusion.cloud.validator.CFStructValidator;
import coldfusion.cloud.validator.GenericEnumValidator;
import coldfusion.cloud.validator.NotNullValidator;
import coldfusion.cloud.validator.Validator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 *  Class to hold the impl then the SubscriptionMetadataDelivery object.
 *
 */
public enum SubscriptionMetadataDeliveryConfigRequestConsumer {
    INSTANCE;

    private static final long serialVersionUID = 1L;
    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<SubscriptionMetadataDeliveryConfigRequest> consumerMap = new ConsumerMap<>();
    /**
     * Not-null check plus an enum check against DeliveryType under the field name "type"; only the
     * "type" key uses this list.
     */
    private final List<Validator> validators = Arrays.asList(NotNullValidator.INSTANCE, new GenericEnumValidator(DeliveryType.class, "type"));

    SubscriptionMetadataDeliveryConfigRequestConsumer() {
        consumerMap.put("type", new ConsumerValidator<>((deliveryConfigRequest, value) -> {
            // Upper-casing the input lets any letter case match, so "push" becomes "PUSH" before
            // the lookup. DeliveryType.valueOf matches enum constants by exact name only and
            // throws IllegalArgumentException for any other name.
            String deliveryType = PubSubServiceUtils.toUppercase(cast.getStringProperty(value));
            deliveryConfigRequest.setType(DeliveryType.valueOf(deliveryType));
        }, validators));

        consumerMap.put("pushConfig", new ConsumerValidator<>((deliveryConfigRequest, value) -> {
            SubscriptionMetadataPushConfigRequest pushConfig = new SubscriptionMetadataPushConfigRequest();
            // The nested struct is filled into a fresh push config object through the push
            // consumer's map. That enum is reached only when this lambda runs, not while this map
            // is being built.
            ValidatorFiller.INSTANCE.fillObject(pushConfig, cast.getMapProperty(value, "pushConfig"), SubscriptionMetadataPushConfigRequestConsumer.INSTANCE.getConsumerMap());
            deliveryConfigRequest.setPushConfig(pushConfig);
        }, Collections.singletonList(CFStructValidator.INSTANCE)));

        consumerMap.put("bigQueryConfig", new ConsumerValidator<>((deliveryConfigRequest, value) -> {
            SubscriptionMetadataBigQueryConfigRequest bigQueryConfig = new SubscriptionMetadataBigQueryConfigRequest();
            // Follows the same nesting pattern as pushConfig, using the BigQuery consumer's map,
            // but its validator list is empty.
            ValidatorFiller.INSTANCE.fillObject(bigQueryConfig, cast.getMapProperty(value, "bigQueryConfig"), SubscriptionMetadataBigQueryConfigRequestConsumer.INSTANCE.getConsumerMap());
            deliveryConfigRequest.setBigQueryConfig(bigQueryConfig);
        }, Collections.emptyList()));
    }


    public ConsumerMap<SubscriptionMetadataDeliveryConfigRequest> getConsumerMap() {
        return consumerMap;
    }

}
