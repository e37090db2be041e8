/*
 * Holds the service account email and audience strings of an OIDC token setting, as plain get/set
 * fields that start null.
 */
package coldfusion.cloud.gcp.pubsub.request;

public class SubscriptionMetadataOidcTokenRequest {
    private String serviceAccountEmail;
    private String audience;

    public String getServiceAccountEmail() {
        return serviceAccountEmail;
    }

    public void setServiceAccountEmail(String serviceAccountEmail) {
        this.serviceAccountEmail = serviceAccountEmail;
    }

    public String getAudience() {
        return audience;
    }

    public void setAudience(String audience) {
        this.audience = audience;
    }
}
