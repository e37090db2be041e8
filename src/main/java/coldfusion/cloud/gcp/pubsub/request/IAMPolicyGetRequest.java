package coldfusion.cloud.gcp.pubsub.request;

import coldfusion.cloud.gcp.pubsub.ResourceType;

import com.google.iam.v1.GetIamPolicyRequest;
import com.google.iam.v1.GetPolicyOptions;

/**
 * The resource whose IAM policy is read, with optional read options. All fields start null.
 */
public class IAMPolicyGetRequest {
    private String resourceName;
    private ResourceType resourceType;
    private IAMPolicyGetOptionsRequest policyOptions;

    /** Returns the short id of the resource. */
    public String getResourceName() {
        return resourceName;
    }

    /** Sets the short id of the resource. */
    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /** Returns the kind of resource. */
    public ResourceType getResourceType() {
        return resourceType;
    }

    /** Sets the kind of resource. */
    public void setResourceType(ResourceType resourceType) {
        this.resourceType = resourceType;
    }

    /** Sets the read options, or null for the server defaults. */
    public void setPolicyOptions(IAMPolicyGetOptionsRequest policyOptions) {
        this.policyOptions = policyOptions;
    }

    /**
     * Returns a new request builder that carries the read options, if any. The caller sets the
     * full resource name.
     */
    public GetIamPolicyRequest.Builder getIamPolicyRequestBuilder() {
        // The resource name stays unset here. The caller adds the full name built from
        // resourceName and resourceType.
        GetIamPolicyRequest.Builder builder = GetIamPolicyRequest.newBuilder();
        if (policyOptions != null) {
            // The version is unboxed here, so any options object that is given must carry a
            // version.
            builder.setOptions(GetPolicyOptions.newBuilder()
                    .setRequestedPolicyVersion(policyOptions.getRequestedPolicyVersion()));
        }
        return builder;
    }
}
