package coldfusion.cloud.gcp.pubsub.request;

import coldfusion.cloud.gcp.pubsub.ResourceType;

import java.util.List;

/**
 * The resource and the permissions to test on it. All fields start null.
 */
public class IAMPermissionTestRequest {
    /**
     * A short id. Together with resourceType it is expanded to a full name in the client's
     * project.
     */
    private String resourceName;
    private ResourceType resourceType;
    private List<String> permissions;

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

    /** Returns the permissions to test. */
    public List<String> getPermissions() {
        return permissions;
    }

    /** Sets the permissions to test. */
    public void setPermissions(List<String> permissions) {
        // The caller's list is held as given, not copied.
        this.permissions = permissions;
    }
}
