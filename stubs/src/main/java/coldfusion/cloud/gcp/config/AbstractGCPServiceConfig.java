package coldfusion.cloud.gcp.config;

import coldfusion.cloud.config.AbstractCloudConfig;

import java.util.Objects;

/**
 * Stand-in for the host's shared cloud module AbstractGCPServiceConfig: the settings every Google
 * Cloud service config has, that is the optional channel settings (null: the client's default
 * channel). Configs with equal settings are equal, so clients can be cached per config.
 */
public abstract class AbstractGCPServiceConfig extends AbstractCloudConfig {

    private ChannelProviderBuilder channelProvider;

    /** For subclasses. */
    protected AbstractGCPServiceConfig() {
    }

    /** Returns the channel settings, or null when none were given. */
    public ChannelProviderBuilder getChannelProvider() {
        return channelProvider;
    }

    /** Sets the channel settings. */
    public void setChannelProvider(ChannelProviderBuilder channelProvider) {
        this.channelProvider = channelProvider;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AbstractGCPServiceConfig that = (AbstractGCPServiceConfig) o;
        return Objects.equals(channelProvider, that.channelProvider);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(channelProvider);
    }
}
