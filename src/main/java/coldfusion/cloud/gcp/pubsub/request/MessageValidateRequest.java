package coldfusion.cloud.gcp.pubsub.request;

import com.google.pubsub.v1.Encoding;

/**
 * A message to check against a schema, with its encoding. All fields start null.
 */
public class MessageValidateRequest {
    private String schemaId;
    /**
     * Null until set. Nothing here checks the encoding against the schema's type.
     */
    private Encoding schemaEncoding;
    /**
     * Typed Object, so any value is accepted here. Nothing checks it against the encoding.
     */
    private Object data;

    /** Returns the short schema id. */
    public String getSchemaId() {
        return schemaId;
    }

    /** Sets the short schema id. */
    public void setSchemaId(String schemaId) {
        this.schemaId = schemaId;
    }

    /** Returns the encoding of the message data. */
    public Encoding getSchemaEncoding() {
        return schemaEncoding;
    }

    /** Sets the encoding of the message data. */
    public void setSchemaEncoding(Encoding schemaEncoding) {
        this.schemaEncoding = schemaEncoding;
    }

    /** Returns the message data. */
    public Object getData() {
        return data;
    }

    /** Sets the message data. */
    public void setData(Object data) {
        this.data = data;
    }
}
