package coldfusion.cloud.gcp.model;

import java.io.Serializable;

/**
 * Stand-in for the host's shared cloud module PubSubMessageWrapper: the Serializable envelope in
 * which a message value that cannot travel as itself (a component) is published: its kind
 * ({@code type}, e.g. "TemplateProxy") and its serialized form ({@code data}, e.g. JSON). Its
 * fields are read by serialization and by Gson when a received message becomes a struct.
 */
public class PubSubMessageWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String data;

    /** Sets the kind of the wrapped value. */
    public void setType(String type) {
        this.type = type;
    }

    /** Sets the serialized value. */
    public void setData(String data) {
        this.data = data;
    }
}
