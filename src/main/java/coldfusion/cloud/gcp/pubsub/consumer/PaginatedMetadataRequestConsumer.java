/*
 * Supplies the rules for the paging fields of a PaginatedMetadataRequest: page size, the token for
 * the next page and a schema view. None of the keys lists NotNullValidator, so each key is subject
 * only to its own type or range check. All three entries are registered once in the enum
 * constructor and exposed through getConsumerMap.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.PaginatedMetadataRequest;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.CFNonNegativeIntegerValidator;
import coldfusion.cloud.validator.GenericEnumValidator;
import coldfusion.cloud.validator.IntegerRangeValidator;
import coldfusion.cloud.validator.NonEmptyStringValidator;

import com.google.pubsub.v1.SchemaView;

import java.util.Arrays;
import java.util.Collections;

public enum PaginatedMetadataRequestConsumer {

    INSTANCE;

    private static final long serialVersionUID = 1L;

    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;

    private ConsumerMap<PaginatedMetadataRequest> consumerMap = new ConsumerMap<>();

    PaginatedMetadataRequestConsumer() {

        // The page size is cast to an Integer and checked as non-negative, with an
        // IntegerRangeValidator given the bounds 0 and 1000; a value such as 100 sits inside them.
        consumerMap.put("pageSize", new ConsumerValidator<PaginatedMetadataRequest>(
                (paginatedMetadataRequest, value) -> {
                    paginatedMetadataRequest.setPageSize(cast.getIntegerProperty(value));
                },
                Arrays.asList(new CFNonNegativeIntegerValidator("pageSize"), new IntegerRangeValidator("pageSize", 0, 1000))));

        consumerMap.put("nextPageToken",
                new ConsumerValidator<PaginatedMetadataRequest>((paginatedMetadataRequest, value) -> {
                    // The token is stored as a String and is paired with NonEmptyStringValidator.
                    paginatedMetadataRequest.setNextPageToken(cast.getStringProperty(value));
                }, Collections.singletonList(NonEmptyStringValidator.INSTANCE)));

        consumerMap.put("schemaView",
                new ConsumerValidator<PaginatedMetadataRequest>((paginatedMetadataRequest, value) -> {
                    String schemaView = cast.getStringProperty(value);
                    // The text is upper-cased and then matched to a SchemaView constant by name,
                    // so "full" maps to FULL and "basic" to BASIC; an unmatched name makes
                    // Enum.valueOf throw IllegalArgumentException.
                    SchemaView view = SchemaView.valueOf(schemaView.toUpperCase());
                    paginatedMetadataRequest.setSchemaView(view);
                }, Collections.singletonList(new GenericEnumValidator<SchemaView>(SchemaView.class, "schemaView"))));
    }

    public ConsumerMap<PaginatedMetadataRequest> getConsumerMap() {
        return consumerMap;
    }

}
