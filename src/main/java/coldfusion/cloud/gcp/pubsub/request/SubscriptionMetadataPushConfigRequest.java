package coldfusion.cloud.gcp.pubsub.request;

import java.util.Map;

/**
 * Push delivery settings: endpoint, attributes and an optional OIDC token. All fields start null.
 */
public class SubscriptionMetadataPushConfigRequest {
    /**
     * Stored as given. The URL is not parsed or checked here.
     */
    private String pushEndpoint;
    /**
     * Kept by reference, so later changes by the caller show through getAttributes.
     */
    private Map<String, String> attributes;
    /**
     * Null means no OIDC token settings were given.
     */
    private SubscriptionMetadataOidcTokenRequest oidcToken;

    /** Returns the endpoint URL. */
    public String getPushEndpoint() {
        return pushEndpoint;
    }

    /** Sets the endpoint URL. */
    public void setPushEndpoint(String pushEndpoint) {
        this.pushEndpoint = pushEndpoint;
    }

    /** Returns the push attributes, or null. */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    /** Sets the push attributes, or null. */
    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    /** Returns the OIDC token settings, or null. */
    public SubscriptionMetadataOidcTokenRequest getOidcToken() {
        return oidcToken;
    }

    /** Sets the OIDC token settings, or null. */
    public void setOidcToken(SubscriptionMetadataOidcTokenRequest oidcToken) {
        this.oidcToken = oidcToken;
    }
}
