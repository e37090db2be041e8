package coldfusion.cloud.gcp.pubsub.request;

import com.google.pubsub.v1.Schema;

/**
 * A schema to create or validate: its id, type and definition. All fields start null.
 */
public class SchemaMetadataRequest {
    private String schemaId;
    /**
     * Holds the protobuf enum itself. No mapping from text to type happens here.
     */
    private Schema.Type schemaType;
    /**
     * Kept as given. The text is not parsed here or checked against the type.
     */
    private String schemaDefinition;

    /** Returns the short schema id. */
    public String getSchemaId() {
        return schemaId;
    }

    /** Sets the short schema id. */
    public void setSchemaId(String schemaId) {
        this.schemaId = schemaId;
    }

    /** Returns the schema type. */
    public Schema.Type getSchemaType() {
        return schemaType;
    }

    /** Sets the schema type. */
    public void setSchemaType(Schema.Type schemaType) {
        this.schemaType = schemaType;
    }

    /** Returns the schema definition text. */
    public String getSchemaDefinition() {
        return schemaDefinition;
    }

    /** Sets the schema definition text. */
    public void setSchemaDefinition(String schemaDefinition) {
        this.schemaDefinition = schemaDefinition;
    }
}
