/*
 * Wraps a Pub/Sub `Schema` message and exposes its name, id, type and definition. Validation and
 * deletion are passed to the shared `PubSubClient`, keyed by this schema's id. The id and name are
 * worked out once in the constructor, while type and definition are read from the wrapped `Schema`
 * on each call.
 */
package coldfusion.cloud.gcp.pubsub.impl;

import coldfusion.cloud.gcp.pubsub.PubSubClient;
import coldfusion.cloud.gcp.pubsub.PubSubSchema;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.runtime.Struct;

import com.google.pubsub.v1.Schema;

import java.util.Map;
import java.util.Objects;

public class PubSubSchemaImpl implements PubSubSchema{

    private final PubSubClient pubsubClient;
    private final Schema schema;

    private String schemaId;
    private String schemaName;

    public PubSubSchemaImpl(PubSubClient pubsubClient, Schema schema) {
        this.pubsubClient = pubsubClient;
        this.schema = schema;
        // With a null schema, the id and name are left null.
        if (schema != null){
            this.schemaName = schema.getName();
            // The id comes from the full resource name through `PubSubServiceUtils`, and `getId`
            // and `getName` then return these stored values.
            this.schemaId = PubSubServiceUtils.getResourceIdFromResourceName(schemaName);
        }
    }

    @Override
    public String getId() {
        return schemaId;
    }

    @Override
    public String getName() {
        return this.schemaName;
    }

    @Override
    public String getType() {
        return this.schema.getType().toString();
    }

    @Override
    public String getDefinition() {
        return this.schema.getDefinition();
    }

    @Override
    public Struct validateMessage(Map messageSchemaMetadata) {
        if (Objects.nonNull(messageSchemaMetadata)){
            // `putIfAbsent` keeps a caller-supplied `schemaName`, so this schema's id is used only
            // when none was given. A null map is passed to the client unchanged.
            messageSchemaMetadata.putIfAbsent("schemaName", this.getId());
        }
        return this.pubsubClient.validateMessage(messageSchemaMetadata);
    }


    @Override
    public Struct delete() {
        // The schema is deleted by its id, and the wrapped `Schema` object stays as it was.
        return this.pubsubClient.deleteSchema(getId());
    }

}
