/*
 * Builds Pub/Sub configuration and producer objects. `getPubSubConfig` fills a fresh
 * `PubSubClientServiceConfig` from the caller's `Struct` through the shared `ValidatorFiller`,
 * guided by a `PubSubClientServiceConfigConsumer`. `getPubSubProducer` returns a new
 * `PubSubServiceProducer` on every call.
 */
package coldfusion.cloud.gcp.pubsub.impl;

import coldfusion.cloud.CloudServiceProducer;
import coldfusion.cloud.config.AbstractCloudConfig;
import coldfusion.cloud.gcp.pubsub.config.PubSubClientServiceConfig;
import coldfusion.cloud.gcp.pubsub.config.PubSubServiceProducer;
import coldfusion.cloud.gcp.pubsub.consumer.PubSubClientServiceConfigConsumer;
import coldfusion.cloud.util.ValidatorFiller;
import coldfusion.osgi.services.PubSubService;
import coldfusion.runtime.Struct;

public class PubSubServiceImpl implements PubSubService {

    private ValidatorFiller filler = ValidatorFiller.INSTANCE;

    @Override
    public AbstractCloudConfig getPubSubConfig(Struct config) {
        PubSubClientServiceConfig pubsubClientServiceConfig = new PubSubClientServiceConfig();
        // A new config and a new consumer are made on every call, so nothing filled for one caller
        // carries over to the next.
        filler.fillObject(pubsubClientServiceConfig, config, new PubSubClientServiceConfigConsumer());
        return pubsubClientServiceConfig;
    }

    @Override
    public CloudServiceProducer getPubSubProducer() {
        return new PubSubServiceProducer();
    }
}
