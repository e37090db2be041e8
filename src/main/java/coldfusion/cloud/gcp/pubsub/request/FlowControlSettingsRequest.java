package coldfusion.cloud.gcp.pubsub.request;

import com.google.api.gax.batching.FlowControlSettings;
import com.google.api.gax.batching.FlowController;

import java.util.Objects;

/**
 * Flow-control limits and what happens when they are exceeded. All fields start null, which keeps
 * the gax defaults. Two requests with the same values are equal.
 */
public class FlowControlSettingsRequest {
    private FlowController.LimitExceededBehavior limitExceededBehavior;
    private Long maxOutstandingElementCount;
    private Long maxOutstandingRequestBytes;

    /** Sets what happens when a limit is exceeded. */
    public void setLimitExceededBehavior(FlowController.LimitExceededBehavior limitExceededBehavior) {
        this.limitExceededBehavior = limitExceededBehavior;
    }

    /** Sets the most outstanding messages. */
    public void setMaxOutstandingElementCount(Long maxOutstandingElementCount) {
        this.maxOutstandingElementCount = maxOutstandingElementCount;
    }

    /** Sets the most outstanding bytes. */
    public void setMaxOutstandingRequestBytes(Long maxOutstandingRequestBytes) {
        this.maxOutstandingRequestBytes = maxOutstandingRequestBytes;
    }

    /**
     * Returns a new FlowControlSettings builder holding the values that were set; unset values
     * keep the gax defaults.
     */
    public FlowControlSettings.Builder toBuilder() {
        FlowControlSettings.Builder builder = FlowControlSettings.newBuilder();
        if (limitExceededBehavior != null) {
            // Each null check leaves the gax default in place. Values are passed on as given, with
            // no range check here.
            builder.setLimitExceededBehavior(limitExceededBehavior);
        }
        if (maxOutstandingElementCount != null) {
            builder.setMaxOutstandingElementCount(maxOutstandingElementCount);
        }
        if (maxOutstandingRequestBytes != null) {
            builder.setMaxOutstandingRequestBytes(maxOutstandingRequestBytes);
        }
        return builder;
    }

    /** True when no value was set. */
    boolean isEmpty() {
        // True also when the caller gave an options map without any of the three keys. Such a
        // request changes nothing in the builder.
        return limitExceededBehavior == null && maxOutstandingElementCount == null && maxOutstandingRequestBytes == null;
    }

    /** Equal when all three values are equal. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FlowControlSettingsRequest that = (FlowControlSettingsRequest) o;
        // Enum constants are singletons, so == is enough for the behavior; the boxed Longs need
        // Objects.equals.
        return limitExceededBehavior == that.limitExceededBehavior &&
                Objects.equals(maxOutstandingElementCount, that.maxOutstandingElementCount) &&
                Objects.equals(maxOutstandingRequestBytes, that.maxOutstandingRequestBytes);
    }

    /** Hashes all three values. */
    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        return Objects.hash(limitExceededBehavior, maxOutstandingElementCount, maxOutstandingRequestBytes);
    }
}
