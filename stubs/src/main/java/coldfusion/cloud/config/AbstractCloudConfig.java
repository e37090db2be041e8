package coldfusion.cloud.config;

/**
 * Stand-in for the host's shared cloud module AbstractCloudConfig: the base type of every cloud
 * service configuration that a service builds from a script struct.
 */
public abstract class AbstractCloudConfig {

    /** For subclasses. */
    protected AbstractCloudConfig() {
    }
}
