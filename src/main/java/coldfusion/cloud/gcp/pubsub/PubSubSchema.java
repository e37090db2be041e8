package coldfusion.cloud.gcp.pubsub;

import coldfusion.runtime.Struct;

import java.util.Map;

/**
 * Operations on one Pub/Sub schema.
 */
public interface PubSubSchema {

    /** Returns the short schema id. */
    String getId();

    /** Returns the full schema name, projects/{project}/schemas/{id}. */
    String getName();

    /** Returns the schema type, for example AVRO or PROTOCOL_BUFFER. */
    String getType();

    /** Returns the schema definition text. */
    String getDefinition();

    /** Checks a message against this schema. */
    Struct validateMessage(Map messageSchemaMetadata);

    /** Deletes this schema. */
    Struct delete();
}
