package coldfusion.cloud.gcp.pubsub.request;

import com.google.api.gax.batching.BatchingSettings;
import com.google.cloud.pubsub.v1.Publisher;

import java.time.Duration;
import java.util.Objects;

/**
 * Publisher batching settings as given by the caller. Values start null and unset values keep the
 * publisher's defaults. The flow-control settings object is created here, so it can be filled in
 * place. Two requests with the same values are equal.
 */
public class PublisherBatchingSettingsRequest {
    private Duration delayThreshold;
    private Long elementCountThreshold;
    private Boolean enabled;
    private Long requestByteThreshold;
    /**
     * Final and created in the constructor, with no setter, so getFlowControlSettings never
     * returns null and callers fill it in place rather than replacing it.
     */
    private final FlowControlSettingsRequest flowControlSettings;

    /**
     * Creates a request with no values set and an empty flow-control settings object.
     */
    public PublisherBatchingSettingsRequest() {
        flowControlSettings = new FlowControlSettingsRequest();
    }

    /** Sets how long a batch may wait before it is sent. */
    public void setDelayThreshold(Duration delayThreshold) {
        this.delayThreshold = delayThreshold;
    }

    /** Sets how many messages make a full batch. */
    public void setElementCountThreshold(Long elementCountThreshold) {
        this.elementCountThreshold = elementCountThreshold;
    }

    /** Sets whether batching is enabled. */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /** Sets how many bytes make a full batch. */
    public void setRequestByteThreshold(Long requestByteThreshold) {
        this.requestByteThreshold = requestByteThreshold;
    }

    /** Returns the flow-control settings; never null. */
    public FlowControlSettingsRequest getFlowControlSettings() {
        return flowControlSettings;
    }

    /**
     * Returns a new BatchingSettings builder: the publisher's default batching settings with the
     * values that were set written over them. Flow control is replaced when any of its values
     * was set.
     */
    public BatchingSettings.Builder toBuilder() {
        // Starting from the library defaults means a request with nothing set yields exactly the
        // default batching settings.
        BatchingSettings defaults = Publisher.Builder.getDefaultBatchingSettings();
        // The builder is separate from the defaults object, so changes made to it, here or by the
        // caller, do not alter the defaults.
        BatchingSettings.Builder builder = defaults.toBuilder();
        if (delayThreshold != null) {
            builder.setDelayThresholdDuration(delayThreshold);
        }
        if (elementCountThreshold != null) {
            builder.setElementCountThreshold(elementCountThreshold);
        }
        if (requestByteThreshold != null) {
            builder.setRequestByteThreshold(requestByteThreshold);
        }
        if (enabled != null) {
            builder.setIsEnabled(enabled);
        }
        // The publisher's default flow control is Ignore; once limits are given they are used
        // with the gax default behavior unless a behavior is given too.
        if (!flowControlSettings.isEmpty()) {
            builder.setFlowControlSettings(flowControlSettings.toBuilder().build());
        }
        return builder;
    }

    /** Equal when all values, flow control included, are equal. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PublisherBatchingSettingsRequest that = (PublisherBatchingSettingsRequest) o;
        // Flow control takes part too, so two requests that differ only in flow limits are
        // unequal. hashCode must list the same fields.
        return Objects.equals(delayThreshold, that.delayThreshold) &&
                Objects.equals(elementCountThreshold, that.elementCountThreshold) &&
                Objects.equals(enabled, that.enabled) &&
                Objects.equals(requestByteThreshold, that.requestByteThreshold) &&
                Objects.equals(flowControlSettings, that.flowControlSettings);
    }

    /** Hashes all values, flow control included. */
    @Override
    public int hashCode() {
        // All fields are mutable. Changing a request after it was used as a hash key leaves it
        // stored under its old hash, where lookups no longer find it.
        return Objects.hash(delayThreshold, elementCountThreshold, enabled, requestByteThreshold, flowControlSettings);
    }
}
