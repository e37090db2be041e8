package coldfusion.cloud.gcp.pubsub.request;

import com.google.protobuf.Duration;

/**
 * Expiration settings of a subscription: whether the policy is given, and its ttl. A policy with
 * no ttl never expires, so the ttl counts as cleared until one is set.
 */
public class SubscriptionMetadataExpirationPolicyRequest {
    private Boolean enabled;
    /**
     * A primitive, so it starts false. getClearTtl still reports true while ttl is null.
     */
    private boolean clearTtl;
    private Duration ttl;

    /** Returns whether the policy is enabled, or null when it was not said. */
    public Boolean isEnabled() {
        return enabled;
    }

    /** Sets whether the policy is enabled. */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /** Returns true when the ttl is to be cleared: it was cleared or never set. */
    public boolean getClearTtl() {
        // Example: after setTtl(d) with clearTtl false, this gives false. After setClearTtl(true)
        // it gives true even with a ttl set, so clearing wins.
        return clearTtl || ttl == null;
    }

    /** Sets whether the ttl is to be cleared. */
    public void setClearTtl(boolean clearTtl) {
        this.clearTtl = clearTtl;
    }

    /** Returns the ttl, or null. */
    public Duration getTtl() {
        return ttl;
    }

    /** Sets the ttl. */
    public void setTtl(Duration ttl) {
        this.ttl = ttl;
    }
}
