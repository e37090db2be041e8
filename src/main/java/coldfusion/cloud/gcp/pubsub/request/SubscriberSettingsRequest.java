/*
 * Groups the options for building a Pub/Sub subscriber: endpoint, two executor provider requests,
 * flow control settings, ack extension periods, parallel pull count and a legacy flow control
 * flag. There is no constructor, so every field starts null and null stands for not set. The
 * nested request objects take part in equality through their own equals and hashCode, so this
 * class's equality is only as deep as theirs.
 */
package coldfusion.cloud.gcp.pubsub.request;

import java.time.Duration;
import java.util.Objects;

public class SubscriberSettingsRequest {
    private String endpoint;
    /**
     * Two separate executor providers are kept, and both go into equals and hashCode, so changing
     * either one changes equality.
     */
    private ExecutorProviderRequest executorProvider;
    private ExecutorProviderRequest systemExecutorProvider;
    private FlowControlSettingsRequest flowControlSettings;

    /**
     * These are java.time.Duration, not the protobuf Duration used by the subscription metadata
     * requests, so values cannot be passed between them without conversion.
     */
    private Duration maxAckExtensionPeriod;
    private Duration minDurationPerAckExtensionPeriod;
    private Duration maxDurationPerAckExtensionPeriod;
    /**
     * Boxed Integer and Boolean so that null can mean no value was given; unboxing a null one
     * throws NullPointerException.
     */
    private Integer parallelPullCount;
    private Boolean useLegacyFlowControl;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public ExecutorProviderRequest getExecutorProvider() {
        return executorProvider;
    }

    public void setExecutorProvider(ExecutorProviderRequest executorProvider) {
        this.executorProvider = executorProvider;
    }

    public ExecutorProviderRequest getSystemExecutorProvider() {
        return systemExecutorProvider;
    }

    public void setSystemExecutorProvider(ExecutorProviderRequest systemExecutorProvider) {
        this.systemExecutorProvider = systemExecutorProvider;
    }

    public FlowControlSettingsRequest getFlowControlSettings() {
        return flowControlSettings;
    }

    public void setFlowControlSettings(FlowControlSettingsRequest flowControlSettings) {
        this.flowControlSettings = flowControlSettings;
    }

    public Duration getMaxAckExtensionPeriod() {
        return maxAckExtensionPeriod;
    }

    public void setMaxAckExtensionPeriod(Duration maxAckExtensionPeriod) {
        this.maxAckExtensionPeriod = maxAckExtensionPeriod;
    }

    public Duration getMinDurationPerAckExtensionPeriod() {
        return minDurationPerAckExtensionPeriod;
    }

    public void setMinDurationPerAckExtensionPeriod(Duration minDurationPerAckExtensionPeriod) {
        this.minDurationPerAckExtensionPeriod = minDurationPerAckExtensionPeriod;
    }

    public Duration getMaxDurationPerAckExtensionPeriod() {
        return maxDurationPerAckExtensionPeriod;
    }

    public void setMaxDurationPerAckExtensionPeriod(Duration maxDurationPerAckExtensionPeriod) {
        this.maxDurationPerAckExtensionPeriod = maxDurationPerAckExtensionPeriod;
    }

    public Integer getParallelPullCount() {
        return parallelPullCount;
    }

    public void setParallelPullCount(Integer parallelPullCount) {
        this.parallelPullCount = parallelPullCount;
    }

    public Boolean getUseLegacyFlowControl() {
        return useLegacyFlowControl;
    }

    public void setUseLegacyFlowControl(Boolean useLegacyFlowControl) {
        this.useLegacyFlowControl = useLegacyFlowControl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass check: a subclass instance never equals this class.
        if (o == null || getClass() != o.getClass()) return false;
        SubscriberSettingsRequest that = (SubscriberSettingsRequest) o;
        // Compares all nine fields in a different order from hashCode; only the set of fields must
        // match between the two, not their order.
        return Objects.equals(getEndpoint(), that.getEndpoint()) &&
                Objects.equals(getParallelPullCount(), that.getParallelPullCount()) &&
                Objects.equals(getFlowControlSettings(), that.getFlowControlSettings()) &&
                Objects.equals(getMaxAckExtensionPeriod(), that.getMaxAckExtensionPeriod()) &&
                Objects.equals(getMinDurationPerAckExtensionPeriod(), that.getMinDurationPerAckExtensionPeriod()) &&
                Objects.equals(getMaxDurationPerAckExtensionPeriod(), that.getMaxDurationPerAckExtensionPeriod()) &&
                Objects.equals(getExecutorProvider(), that.getExecutorProvider()) &&
                Objects.equals(getSystemExecutorProvider(), that.getSystemExecutorProvider()) &&
                Objects.equals(getUseLegacyFlowControl(), that.getUseLegacyFlowControl());
    }

    @Override
    public int hashCode() {
        // Objects.hash hashes null fields as zero, so a request with nothing set still hashes
        // without error.
        return Objects.hash(getEndpoint(), getExecutorProvider(), getSystemExecutorProvider(), getFlowControlSettings(),
                getMaxAckExtensionPeriod(), getMinDurationPerAckExtensionPeriod(), getMaxDurationPerAckExtensionPeriod(), getParallelPullCount(), getUseLegacyFlowControl());
    }
}
