/*
 * Stand-in for the host server's PubSubService: the OSGi service interface under which a
 * Pub/Sub bundle registers, and through which the host gets configs and clients.
 */
package coldfusion.osgi.services;

import coldfusion.cloud.CloudServiceProducer;
import coldfusion.cloud.config.AbstractCloudConfig;
import coldfusion.runtime.Struct;

/** The OSGi service interface of a Pub/Sub bundle. */
public interface PubSubService {

    /** Builds a Pub/Sub service config from a script struct of settings. */
    AbstractCloudConfig getPubSubConfig(Struct config);

    /** Returns the producer that hands out Pub/Sub clients for a credential and config. */
    @SuppressWarnings("rawtypes")
    CloudServiceProducer getPubSubProducer();
}
