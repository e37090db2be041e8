package coldfusion.cloud.gcp.pubsub.request;

import coldfusion.runtime.Closure;

import java.util.Objects;

/**
 * Publisher settings as given by the caller. All fields start null, and null means the value was
 * not given, so the publisher default applies. Two requests with the same values are equal; the
 * client cache relies on this.
 */
public class PublisherSettingsRequest {
    /**
     * Null means no endpoint was given. An empty string is stored as a value, not treated as null.
     */
    private String endpoint;
    private Boolean enableMessageOrdering;
    private Boolean enableCompression;
    private Long compressionBytesThreshold;
    private PublisherBatchingSettingsRequest batchingSettings;
    private RetrySettingsRequest retrySettings;
    private ExecutorProviderRequest executorProvider;
    /**
     * Compared with Closure's own equals. If that is identity, two requests with separately
     * created but identical transformers are not equal.
     */
    private Closure messageTransformer;

    /** Returns the endpoint, or null. */
    public String getEndpoint() {
        return endpoint;
    }

    /** Sets the endpoint. */
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /** Returns whether message ordering is enabled, or null. */
    public Boolean getEnableMessageOrdering() {
        return enableMessageOrdering;
    }

    /** Sets whether message ordering is enabled. */
    public void setEnableMessageOrdering(Boolean enableMessageOrdering) {
        this.enableMessageOrdering = enableMessageOrdering;
    }

    /** Returns whether compression is enabled, or null. */
    public Boolean getEnableCompression() {
        return enableCompression;
    }

    /** Sets whether compression is enabled. */
    public void setEnableCompression(Boolean enableCompression) {
        this.enableCompression = enableCompression;
    }

    /** Returns the size from which requests are compressed, or null. */
    public Long getCompressionBytesThreshold() {
        return compressionBytesThreshold;
    }

    /** Sets the size from which requests are compressed. */
    public void setCompressionBytesThreshold(Long compressionBytesThreshold) {
        this.compressionBytesThreshold = compressionBytesThreshold;
    }

    /** Returns the batching settings, or null. */
    public PublisherBatchingSettingsRequest getBatchingSettings() {
        return batchingSettings;
    }

    /** Sets the batching settings. */
    public void setBatchingSettings(PublisherBatchingSettingsRequest batchingSettings) {
        // Stored by reference, so later changes to the batching object change this request's
        // equals and hashCode as well.
        this.batchingSettings = batchingSettings;
    }

    /** Returns the retry settings, or null. */
    public RetrySettingsRequest getRetrySettings() {
        return retrySettings;
    }

    /** Sets the retry settings. */
    public void setRetrySettings(RetrySettingsRequest retrySettings) {
        this.retrySettings = retrySettings;
    }

    /** Returns the executor settings, or null. */
    public ExecutorProviderRequest getExecutorProvider() {
        return executorProvider;
    }

    /** Sets the executor settings. */
    public void setExecutorProvider(ExecutorProviderRequest executorProvider) {
        this.executorProvider = executorProvider;
    }

    /** Returns the closure that transforms each message before it is published, or null. */
    public Closure getMessageTransformer() {
        return messageTransformer;
    }

    /** Sets the closure that transforms each message before it is published. */
    public void setMessageTransformer(Closure messageTransformer) {
        this.messageTransformer = messageTransformer;
    }

    /** Equal when all settings are equal; closures compare by their own equals. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PublisherSettingsRequest that = (PublisherSettingsRequest) o;
        // Every field takes part, including messageTransformer. A field added to the class must be
        // added here and to hashCode, or requests that differ only in that field count as equal.
        return Objects.equals(endpoint, that.endpoint) &&
                Objects.equals(enableMessageOrdering, that.enableMessageOrdering) &&
                Objects.equals(enableCompression, that.enableCompression) &&
                Objects.equals(compressionBytesThreshold, that.compressionBytesThreshold) &&
                Objects.equals(batchingSettings, that.batchingSettings) &&
                Objects.equals(retrySettings, that.retrySettings) &&
                Objects.equals(executorProvider, that.executorProvider) &&
                Objects.equals(messageTransformer, that.messageTransformer);
    }

    /** Hashes all settings. */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal requests hash equally. Mutating a request after
        // it is used as a map key leaves it stored under its old hash.
        return Objects.hash(endpoint, enableMessageOrdering, enableCompression, compressionBytesThreshold,
                batchingSettings, retrySettings, executorProvider, messageTransformer);
    }
}
