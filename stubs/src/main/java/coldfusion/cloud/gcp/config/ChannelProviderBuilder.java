package coldfusion.cloud.gcp.config;

/**
 * Stand-in for the host's shared cloud module ChannelProviderBuilder: the channel settings of a
 * Google Cloud service config; {@link #getType()} tells which subtype holds them.
 */
public abstract class ChannelProviderBuilder {

    /** Returns the transport these settings are for. */
    public abstract ChannelProviderType getType();
}
