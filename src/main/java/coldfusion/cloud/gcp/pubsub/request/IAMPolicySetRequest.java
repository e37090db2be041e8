package coldfusion.cloud.gcp.pubsub.request;

import coldfusion.cloud.gcp.pubsub.ResourceType;
import coldfusion.cloud.gcp.pubsub.exception.PubSubException;

import com.google.iam.v1.Policy;
import com.google.protobuf.ByteString;

import java.util.Base64;
import java.util.List;

/**
 * The resource whose IAM policy is replaced, and the new policy: version, etag and bindings. All
 * fields start null.
 */
public class IAMPolicySetRequest {
    private String resourceName;
    private ResourceType resourceType;
    private Integer version;
    private ByteString etag;
    private List<IAMPolicyBindingRequest> bindings;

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

    /** Sets the policy format version, or null for the server default. */
    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * Sets the etag as read from a policy, in base64. Null or empty means no etag, so the policy
     * is written whatever its current version.
     */
    public void setEtag(String etag) {
        // A blank etag counts as none. Surrounding whitespace is trimmed before decoding.
        if (etag == null || etag.trim().isEmpty()) {
            this.etag = null;
            return;
        }
        try {
            this.etag = ByteString.copyFrom(Base64.getDecoder().decode(etag.trim()));
        } catch (IllegalArgumentException e) {
            // Malformed base64 is reported as a PubSubException with the decoder's message, and
            // the decoder's exception is kept as the cause.
            throw new PubSubException(e.getMessage(), e);
        }
    }

    /** Sets the bindings of the new policy (required by the consumer). */
    public void setBindings(List<IAMPolicyBindingRequest> bindings) {
        this.bindings = bindings;
    }

    /**
     * Returns a new Policy builder holding the version, etag and bindings that were set.
     */
    public Policy.Builder getPolicyBuilder() {
        Policy.Builder builder = Policy.newBuilder();
        if (version != null) {
            builder.setVersion(version);
        }
        if (etag != null) {
            // With an etag the server rejects the write if the policy has changed since it was
            // read.
            builder.setEtag(etag);
        }
        // Bindings must be set, because a null list throws NullPointerException here. An empty
        // list gives a policy with no bindings, which replaces every existing one.
        for (IAMPolicyBindingRequest binding : bindings) {
            builder.addBindings(binding.getBindingBuilder());
        }
        return builder;
    }
}
