/*
 * Holds the table name and three schema flags for a subscription that delivers to BigQuery; all
 * fields start null and carry no logic.
 */
package coldfusion.cloud.gcp.pubsub.request;

public class SubscriptionMetadataBigQueryConfigRequest {
    private String table;
    /**
     * Boxed Boolean getters named with is, so they return null when a flag was never set, and
     * callers that unbox them must handle that.
     */
    private Boolean useTableSchema;
    private Boolean writeSchema;
    private Boolean dropUnknownFields;

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public Boolean isUseTableSchema() {
        return useTableSchema;
    }

    public void setUseTableSchema(Boolean useTableSchema) {
        this.useTableSchema = useTableSchema;
    }

    public Boolean isWriteSchema() {
        return writeSchema;
    }

    public void setWriteSchema(Boolean writeSchema) {
        this.writeSchema = writeSchema;
    }

    public Boolean isDropUnknownFields() {
        return dropUnknownFields;
    }

    public void setDropUnknownFields(Boolean dropUnknownFields) {
        this.dropUnknownFields = dropUnknownFields;
    }
}
