package coldfusion.cloud.gcp.config;

import java.time.Duration;
import java.util.Objects;

/**
 * Stand-in for the host's shared cloud module GrpcChannelProvider: the gRPC channel settings of a
 * Google Cloud service config. The maximum inbound message size defaults to gRPC's own default of
 * 4 MiB; keep-alive settings left null keep the library defaults.
 */
public class GrpcChannelProvider extends ChannelProviderBuilder {

    /** gRPC's default maximum inbound message size, 4 MiB. */
    private static final int DEFAULT_MAX_INBOUND_MESSAGE_SIZE = 4 * 1024 * 1024;

    private int maxInboundMessageSize = DEFAULT_MAX_INBOUND_MESSAGE_SIZE;
    private Boolean keepAliveWithoutCalls;
    private Duration keepAliveTimeout;
    private Duration keepAliveTime;

    /** Returns {@link ChannelProviderType#GRPC}. */
    @Override
    public ChannelProviderType getType() {
        return ChannelProviderType.GRPC;
    }

    /** Returns the largest message, in bytes, a channel accepts. */
    public int getMaxInboundMessageSize() {
        return maxInboundMessageSize;
    }

    /** Sets the largest message, in bytes, a channel accepts (its validator makes it positive). */
    public void setMaxInboundMessageSize(int maxInboundMessageSize) {
        this.maxInboundMessageSize = maxInboundMessageSize;
    }

    /** Returns whether keep-alive pings are sent with no call in progress (null: library default). */
    public Boolean isKeepAliveWithoutCalls() {
        return keepAliveWithoutCalls;
    }

    /** Sets whether keep-alive pings are sent with no call in progress. */
    public void setKeepAliveWithoutCalls(Boolean keepAliveWithoutCalls) {
        this.keepAliveWithoutCalls = keepAliveWithoutCalls;
    }

    /** Returns how long to wait for a keep-alive answer (null: library default). */
    public Duration getKeepAliveTimeout() {
        return keepAliveTimeout;
    }

    /** Sets how long to wait for a keep-alive answer. */
    public void setKeepAliveTimeout(Duration keepAliveTimeout) {
        this.keepAliveTimeout = keepAliveTimeout;
    }

    /** Returns the interval between keep-alive pings (null: library default). */
    public Duration getKeepAliveTime() {
        return keepAliveTime;
    }

    /** Sets the interval between keep-alive pings. */
    public void setKeepAliveTime(Duration keepAliveTime) {
        this.keepAliveTime = keepAliveTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GrpcChannelProvider that = (GrpcChannelProvider) o;
        return maxInboundMessageSize == that.maxInboundMessageSize
                && Objects.equals(keepAliveWithoutCalls, that.keepAliveWithoutCalls)
                && Objects.equals(keepAliveTimeout, that.keepAliveTimeout)
                && Objects.equals(keepAliveTime, that.keepAliveTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getType(), maxInboundMessageSize, keepAliveWithoutCalls, keepAliveTimeout, keepAliveTime);
    }
}
