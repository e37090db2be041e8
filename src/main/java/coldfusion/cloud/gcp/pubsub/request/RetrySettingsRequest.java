/*
 * Holds the retry and timeout settings for a Google API client call as nine plain fields with
 * fixed defaults, and turns them into a gax RetrySettings.Builder on demand. Callers set fields
 * through the setters, then call toBuilder, which copies every field into one builder made in the
 * constructor and returns that same builder. equals and hashCode cover the nine fields but not the
 * builder, so two requests with the same values compare equal whatever their builders hold.
 */
package coldfusion.cloud.gcp.pubsub.request;

import com.google.api.gax.retrying.RetrySettings;

import java.time.Duration;
import java.util.Objects;

public class RetrySettingsRequest {
    private Duration initialRetryDelay;
    private Duration initialRpcTimeout;
    private Boolean enableJittered;
    private Integer maxAttempts;
    private Duration maxRetryDelay;
    private Duration maxRpcTimeout;
    private Double retryDelayMultiplier;
    private Double rpcTimeoutMultiplier;
    private Duration totalTimeout;

    /**
     * Created once per instance and reused by every toBuilder call, so values written by an
     * earlier call stay in it until overwritten; transient marks it as outside the object's
     * serialized state.
     */
    private transient RetrySettings.Builder retrySettingsBuilder;

    /**
     * Defaults: a 100 ms first retry delay growing by 1.3 per retry up to 60 s, a 5 s first RPC
     * timeout growing by 1.3 up to 60 s, jitter on, and 600 s in total.
     */
    public RetrySettingsRequest() {
        retrySettingsBuilder = RetrySettings.newBuilder();
        initialRetryDelay = Duration.ofMillis(100);
        initialRpcTimeout = Duration.ofSeconds(5L);
        enableJittered = Boolean.TRUE;
        // Zero is handed to gax unchanged; gax reads zero attempts as no attempt limit, leaving
        // totalTimeout to end the retries.
        maxAttempts = 0;
        maxRetryDelay = Duration.ofSeconds(60);
        maxRpcTimeout = Duration.ofSeconds(60);
        retryDelayMultiplier = 1.3;
        rpcTimeoutMultiplier = 1.3;
        totalTimeout = Duration.ofSeconds(600L);
    }

    public Duration getInitialRetryDelay() {
        return initialRetryDelay;
    }

    public void setInitialRetryDelay(Duration initialRetryDelay) {
        this.initialRetryDelay = initialRetryDelay;
    }

    public Duration getInitialRpcTimeout() {
        return initialRpcTimeout;
    }

    public void setInitialRpcTimeout(Duration initialRpcTimeout) {
        this.initialRpcTimeout = initialRpcTimeout;
    }

    public Boolean isEnableJittered() {
        return enableJittered;
    }

    public void setEnableJittered(Boolean enableJittered) {
        this.enableJittered = enableJittered;
    }

    public Integer getMaxAttempts() {
        return maxAttempts;
    }

    public void setMaxAttempts(Integer maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public Duration getMaxRetryDelay() {
        return maxRetryDelay;
    }

    public void setMaxRetryDelay(Duration maxRetryDelay) {
        this.maxRetryDelay = maxRetryDelay;
    }

    public Duration getMaxRpcTimeout() {
        return maxRpcTimeout;
    }

    public void setMaxRpcTimeout(Duration maxRpcTimeout) {
        this.maxRpcTimeout = maxRpcTimeout;
    }

    public Double getRetryDelayMultiplier() {
        return retryDelayMultiplier;
    }

    public void setRetryDelayMultiplier(Double retryDelayMultiplier) {
        this.retryDelayMultiplier = retryDelayMultiplier;
    }

    public Double getRpcTimeoutMultiplier() {
        return rpcTimeoutMultiplier;
    }

    public void setRpcTimeoutMultiplier(Double rpcTimeoutMultiplier) {
        this.rpcTimeoutMultiplier = rpcTimeoutMultiplier;
    }

    public Duration getTotalTimeout() {
        return totalTimeout;
    }

    public void setTotalTimeout(Duration totalTimeout) {
        this.totalTimeout = totalTimeout;
    }

    /**
     * Each java.time.Duration is rebuilt as a threeten-bp Duration from its whole seconds and
     * nanosecond part, so no precision is lost: 100 ms gives getSeconds 0 and getNano 100000000,
     * which ofSeconds turns back into 100 ms. With the defaults, retry delays before jitter run
     * 100, 130, 169 ms and so on, each 1.3 times the last, capped at maxRetryDelay. A null field
     * throws NullPointerException here, from getSeconds or from unboxing the Integer, Boolean or
     * Double into the builder's primitive setters.
     */
    public RetrySettings.Builder toBuilder() {
        retrySettingsBuilder.setInitialRetryDelay(org.threeten.bp.Duration.ofSeconds(initialRetryDelay.getSeconds(), initialRetryDelay.getNano()));
        retrySettingsBuilder.setMaxRetryDelay(org.threeten.bp.Duration.ofSeconds(maxRetryDelay.getSeconds(), maxRetryDelay.getNano()));
        retrySettingsBuilder.setRetryDelayMultiplier(retryDelayMultiplier);

        retrySettingsBuilder.setInitialRpcTimeout(org.threeten.bp.Duration.ofSeconds(initialRpcTimeout.getSeconds(), initialRpcTimeout.getNano()));
        retrySettingsBuilder.setMaxRpcTimeout(org.threeten.bp.Duration.ofSeconds(maxRpcTimeout.getSeconds(), maxRpcTimeout.getNano()));
        retrySettingsBuilder.setRpcTimeoutMultiplier(rpcTimeoutMultiplier);

        retrySettingsBuilder.setMaxAttempts(maxAttempts);
        retrySettingsBuilder.setJittered(enableJittered);

        retrySettingsBuilder.setTotalTimeout(org.threeten.bp.Duration.ofSeconds(totalTimeout.getSeconds(), totalTimeout.getNano()));
        return retrySettingsBuilder;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance never equals a
        // RetrySettingsRequest.
        if (o == null || getClass() != o.getClass()) return false;
        RetrySettingsRequest that = (RetrySettingsRequest) o;
        return Objects.equals(getInitialRetryDelay(), that.getInitialRetryDelay()) &&
                Objects.equals(getInitialRpcTimeout(), that.getInitialRpcTimeout()) &&
                Objects.equals(isEnableJittered(), that.isEnableJittered()) &&
                Objects.equals(getMaxAttempts(), that.getMaxAttempts()) &&
                Objects.equals(getMaxRetryDelay(), that.getMaxRetryDelay()) &&
                Objects.equals(getMaxRpcTimeout(), that.getMaxRpcTimeout()) &&
                Objects.equals(getRetryDelayMultiplier(), that.getRetryDelayMultiplier()) &&
                Objects.equals(getRpcTimeoutMultiplier(), that.getRpcTimeoutMultiplier()) &&
                Objects.equals(getTotalTimeout(), that.getTotalTimeout());
    }

    @Override
    public int hashCode() {
        // Uses the same nine fields as equals, so equal objects hash equally; the builder is left
        // out of both.
        return Objects.hash(getInitialRetryDelay(), getInitialRpcTimeout(), isEnableJittered(), getMaxAttempts(),
                getMaxRetryDelay(), getMaxRpcTimeout(), getRetryDelayMultiplier(), getRpcTimeoutMultiplier(),
                getTotalTimeout());
    }
}
