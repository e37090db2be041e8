/*
 * Holds an enabled flag and the minimum and maximum backoff for a subscription's retry policy,
 * with no check that the minimum is below the maximum.
 */
package coldfusion.cloud.gcp.pubsub.request;

import com.google.protobuf.Duration;

public class SubscriptionMetadataRetryPolicyRequest {
    /**
     * Boxed, so isEnabled returns null when never set; the two backoffs use protobuf Duration.
     */
    private Boolean enabled;
    private Duration minimumBackoff;
    private Duration maximumBackoff;


    public Boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Duration getMinimumBackoff() {
        return minimumBackoff;
    }

    public void setMinimumBackoff(Duration minimumBackoff) {
        this.minimumBackoff = minimumBackoff;
    }

    public Duration getMaximumBackoff() {
        return maximumBackoff;
    }

    public void setMaximumBackoff(Duration maximumBackoff) {
        this.maximumBackoff = maximumBackoff;
    }
}
