/*
 * Maps the schemaName and schemaEncoding keys to setters on a TopicMetadataSchemaSettingsRequest,
 * each with its own validators. The consumer for the schemaSettings key in
 * TopicMetadataRequestConsumer reads this map to fill the nested settings object.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.TopicMetadataSchemaSettingsRequest;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.GenericEnumValidator;
import coldfusion.cloud.validator.NotNullValidator;
import coldfusion.cloud.validator.Validator;

import com.google.pubsub.v1.Encoding;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum TopicMetadataSchemaSettingsRequestConsumer {
    INSTANCE;

    private static final long serialVersionUID = 542814826770259604L;

    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<TopicMetadataSchemaSettingsRequest> consumerMap = new ConsumerMap<>();
    /**
     * The schemaEncoding validators: the value must not be null and must name a constant of the
     * protobuf Encoding enum.
     */
    private final List<Validator> validators = Arrays.asList(
            NotNullValidator.INSTANCE,
            new GenericEnumValidator(Encoding.class, "schemaEncoding")
    );

    TopicMetadataSchemaSettingsRequestConsumer() {
        consumerMap.put(
                "schemaName",
                new ConsumerValidator<TopicMetadataSchemaSettingsRequest>(
                        (schemaSettingsRequest, value) -> {
                            // schemaName only has to be non-null, and it is stored after a string
                            // cast.
                            schemaSettingsRequest.setSchemaName(cast.getStringProperty(value));
                        },
                        Collections.singletonList(NotNullValidator.INSTANCE)));
        consumerMap.put(
                "schemaEncoding",
                new ConsumerValidator<TopicMetadataSchemaSettingsRequest>(
                        (schemaSettingsRequest, value) -> {
                            // Upper-casing lets input such as "json" match the constant JSON.
                            // Encoding.valueOf throws IllegalArgumentException for a name that has
                            // no constant.
                            String schemaEncoding = PubSubServiceUtils.toUppercase(cast.getStringProperty(value));
                            schemaSettingsRequest.setSchemaEncoding(Encoding.valueOf(schemaEncoding));
                        },
                        validators));
    }

    public ConsumerMap<TopicMetadataSchemaSettingsRequest> getConsumerMap() {
        return consumerMap;
    }
}
