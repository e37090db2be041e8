package coldfusion.cloud.gcp.pubsub.request;

/**
 * Options for reading an IAM policy. The version starts null, which leaves the server default.
 */
public class IAMPolicyGetOptionsRequest {
    /**
     * A wrapper keeps "not given" distinct from version 0.
     */
    private Integer requestedPolicyVersion;

    /** Returns the policy format version to return. */
    public Integer getRequestedPolicyVersion() {
        return requestedPolicyVersion;
    }

    /** Sets the policy format version to return. */
    public void setRequestedPolicyVersion(Integer requestedPolicyVersion) {
        this.requestedPolicyVersion = requestedPolicyVersion;
    }
}
