package coldfusion.cloud.gcp.pubsub.request;

import com.google.pubsub.v1.SchemaView;

/**
 * Paging options for list calls. All fields start null, which leaves the server defaults.
 */
public class PaginatedMetadataRequest {
    /**
     * Boxed so that null can stand for "not given". An int would start at 0 and could not leave
     * the default in place.
     */
    private Integer pageSize;
    private String nextPageToken;
    /**
     * Holds the protobuf enum itself, so only SchemaView constants can be stored.
     */
    private SchemaView schemaView;

    /** Returns the most results per page, or null. */
    public Integer getPageSize() {
        return pageSize;
    }

    /** Sets the most results per page, or null. */
    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    /** Returns the token of the page to return, or null for the first page. */
    public String getNextPageToken() {
        return nextPageToken;
    }

    /** Sets the token of the page to return, or null for the first page. */
    public void setNextPageToken(String nextPageToken) {
        // The token is stored as given. Setting null again starts over at the first page.
        this.nextPageToken = nextPageToken;
    }

    /** Returns the schema view used when listing schemas, or null. */
    public SchemaView getSchemaView() {
        return schemaView;
    }

    /** Sets the schema view used when listing schemas, or null. */
    public void setSchemaView(SchemaView schemaView) {
        this.schemaView = schemaView;
    }
}
