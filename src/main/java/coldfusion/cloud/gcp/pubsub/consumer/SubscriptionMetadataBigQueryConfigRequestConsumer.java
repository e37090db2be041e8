/*
 * Maps the keys of a subscription's BigQuery configuration struct onto a
 * SubscriptionMetadataBigQueryConfigRequest. One key names the table; the other three are boolean
 * switches. Each is paired with validators and a setter lambda, and the map is built once in the
 * enum constructor and shared through getConsumerMap.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataBigQueryConfigRequest;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.CFBooleanValidator;
import coldfusion.cloud.validator.NotNullValidator;

import java.util.Collections;

public enum SubscriptionMetadataBigQueryConfigRequestConsumer {
    INSTANCE;

    private static final long serialVersionUID = 1L;

    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<SubscriptionMetadataBigQueryConfigRequest> consumerMap = new ConsumerMap<>();

    SubscriptionMetadataBigQueryConfigRequestConsumer() {
        // Table is the only key here that is validated as non-null; its string form is stored
        // through setTable.
        this.consumerMap.put(
                "table",
                new ConsumerValidator<>((bigQueryConfigRequest, value) -> bigQueryConfigRequest.setTable(cast.getStringProperty(value)), Collections
                        .singletonList(NotNullValidator.INSTANCE)));
        // The three boolean keys, useTableSchema here and the two below, each pass the CF boolean
        // validator before getBooleanProperty converts them.
        this.consumerMap.put(
                "useTableSchema",
                new ConsumerValidator<>((bigQueryConfigRequest, value) -> bigQueryConfigRequest.setUseTableSchema(cast.getBooleanProperty(value)),
                        Collections.singletonList(CFBooleanValidator.INSTANCE)));
        // writeSchema is stored independently of useTableSchema; no cross-check between the two
        // flags is made in this map.
        this.consumerMap.put(
                "writeSchema",
                new ConsumerValidator<>((bigQueryConfigRequest, value) -> bigQueryConfigRequest.setWriteSchema(cast.getBooleanProperty(value)),
                        Collections.singletonList(CFBooleanValidator.INSTANCE)));
        // dropUnknownFields follows the same validate-then-convert path as the other boolean
        // flags.
        this.consumerMap.put(
                "dropUnknownFields",
                new ConsumerValidator<>((bigQueryConfigRequest, value) -> bigQueryConfigRequest.setDropUnknownFields(cast.getBooleanProperty(value)),
                        Collections.singletonList(CFBooleanValidator.INSTANCE)));
    }

    /**
     * Returns the shared map that the constructor filled.
     */
    public ConsumerMap<SubscriptionMetadataBigQueryConfigRequest> getConsumerMap() {
        return consumerMap;
    }
}
