/*
 * Maps the three schema keys a caller supplies (name, type and definition) onto a
 * SchemaMetadataRequest. Each key is paired with validators and a setter lambda. The map is built
 * once in the enum constructor and exposed through getConsumerMap.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.SchemaMetadataRequest;
import coldfusion.cloud.gcp.validator.GCPResourceNameValidator;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.GenericEnumValidator;
import coldfusion.cloud.validator.NotNullValidator;
import coldfusion.cloud.validator.Validator;

import com.google.pubsub.v1.Schema;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum SchemaMetadataRequestConsumer {
    INSTANCE;

    private static final long serialVersionUID = 1L;

    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<SchemaMetadataRequest> consumerMap = new ConsumerMap<>();
    /**
     * Built once and reused for the type key; GenericEnumValidator is given Schema.Type so that
     * the value is checked against that enum's constants.
     */
    private final List<Validator> typeValidators = Arrays.asList(NotNullValidator.INSTANCE, new GenericEnumValidator(Schema.Type.class, "type"));

    SchemaMetadataRequestConsumer() {
        // The caller's key is schemaName, but the value is stored through setSchemaId. It is
        // checked both for presence and against the schema resource-name rule.
        this.consumerMap.put(
                "schemaName",
                new ConsumerValidator<>((schemaMetadataRequest, value) -> schemaMetadataRequest.setSchemaId(cast.getStringProperty(value)), Arrays
                        .asList(NotNullValidator.INSTANCE, GCPResourceNameValidator.SCHEMA)));
        this.consumerMap.put("type", new ConsumerValidator<>((schemaMetadataRequest, value) -> {
            String type = cast.getStringProperty(value);
            // Enum valueOf matches constant names case-sensitively, so upper-casing first lets
            // "avro" resolve to Schema.Type.AVRO. A value that still matches no constant makes
            // valueOf throw IllegalArgumentException.
            Schema.Type schemaType = Schema.Type.valueOf(type.toUpperCase());
            schemaMetadataRequest.setSchemaType(schemaType);
        }, typeValidators));
        // The definition is stored as a plain string; only its presence is validated here.
        this.consumerMap.put(
                "definition",
                new ConsumerValidator<>((schemaMetadataRequest, value) -> schemaMetadataRequest.setSchemaDefinition(cast.getStringProperty(value)),
                        Collections.singletonList(NotNullValidator.INSTANCE)));
    }

    public ConsumerMap<SchemaMetadataRequest> getConsumerMap() {
        return consumerMap;
    }
}
