/*
 * Pairs a schema name with the protobuf Encoding for a topic's messages; both fields start null
 * and have plain getters and setters.
 */
package coldfusion.cloud.gcp.pubsub.request;

import com.google.pubsub.v1.Encoding;

public class TopicMetadataSchemaSettingsRequest {
    private String schemaName;
    private Encoding schemaEncoding;

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public Encoding getSchemaEncoding() {
        return schemaEncoding;
    }

    public void setSchemaEncoding(Encoding schemaEncoding) {
        this.schemaEncoding = schemaEncoding;
    }
}
