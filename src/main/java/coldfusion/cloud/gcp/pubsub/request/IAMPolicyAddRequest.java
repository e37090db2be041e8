package coldfusion.cloud.gcp.pubsub.request;

import coldfusion.cloud.gcp.pubsub.ResourceType;

import java.util.List;

/**
 * The resource and the bindings to add to its IAM policy. All fields start null.
 */
public class IAMPolicyAddRequest {
    /**
     * A short id. It becomes a full name only together with resourceType.
     */
    private String resourceName;
    private ResourceType resourceType;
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

    /** Returns the bindings to add. */
    public List<IAMPolicyBindingRequest> getBindings() {
        return bindings;
    }

    /** Sets the bindings to add. */
    public void setBindings(List<IAMPolicyBindingRequest> bindings) {
        // The list is held as given, not copied, and stays null until it is set.
        this.bindings = bindings;
    }
}
