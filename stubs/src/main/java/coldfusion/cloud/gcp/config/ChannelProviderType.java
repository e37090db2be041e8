package coldfusion.cloud.gcp.config;

/**
 * Stand-in for the host's shared cloud module ChannelProviderType: the transports a Google Cloud
 * client channel can be built for.
 */
public enum ChannelProviderType {
    /** gRPC channels (see {@link GrpcChannelProvider}). */
    GRPC
}
