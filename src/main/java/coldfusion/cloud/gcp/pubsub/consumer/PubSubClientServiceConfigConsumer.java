/*
 * Adds publisher and subscriber settings keys to the GCP service-config consumer inherited from
 * AbstractGCPServiceConfigConsumer, filling a PubSubClientServiceConfig. Each key builds a new
 * settings request and fills it from its nested struct through ValidatorFiller and the matching
 * settings consumer's map. The subscriber entry then cross-checks three durations before it
 * attaches the settings. A failed check raises MinMaxRangeException with a localized message from
 * RB. In that case setSubscriberSettings is not reached.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.consumer.AbstractGCPServiceConfigConsumer;
import coldfusion.cloud.gcp.pubsub.config.PubSubClientServiceConfig;
import coldfusion.cloud.gcp.pubsub.exception.MinMaxRangeException;
import coldfusion.cloud.gcp.pubsub.impl.PubSubClientImpl;
import coldfusion.cloud.gcp.pubsub.request.PublisherSettingsRequest;
import coldfusion.cloud.gcp.pubsub.request.SubscriberSettingsRequest;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.util.ValidatorFiller;
import coldfusion.util.RB;

import java.time.Duration;
import java.util.Collections;

public class PubSubClientServiceConfigConsumer extends AbstractGCPServiceConfigConsumer<PubSubClientServiceConfig> {

	private static final long serialVersionUID = 1L;

	private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;

	public PubSubClientServiceConfigConsumer() {
		super();
		// The put method is inherited from the base consumer, so these entries sit beside whatever
		// keys the parent constructor registered.
		put("publisherSettings",
				new ConsumerValidator<PubSubClientServiceConfig>((pubsubClientServiceConfig, value) -> {
					PublisherSettingsRequest publisherSettings = new PublisherSettingsRequest();
					ValidatorFiller.INSTANCE.fillObject(publisherSettings, cast.getMapProperty(value, "publisherSettings"),
							PublisherSettingsRequestConsumer.INSTANCE.getConsumerMap());
					pubsubClientServiceConfig.setPublisherSettings(publisherSettings);
				}, Collections.emptyList()));

		put("subscriberSettings",
				new ConsumerValidator<PubSubClientServiceConfig>((pubsubClientServiceConfig, value) -> {
					SubscriberSettingsRequest subscriberSettings = new SubscriberSettingsRequest();
					ValidatorFiller.INSTANCE.fillObject(subscriberSettings, cast.getMapProperty(value, "subscriberSettings"),
							SubscriberSettingsRequestConsumer.INSTANCE.getConsumerMap());
					
					// The durations are read only after fillObject has run, so they reflect parsed
					// input; a duration that was never set is null and skips any check that needs
					// it.
					Duration minDurationPerAckExtensionPeriod = subscriberSettings.getMinDurationPerAckExtensionPeriod();
					Duration maxDurationPerAckExtensionPeriod = subscriberSettings.getMaxDurationPerAckExtensionPeriod();
					Duration maxAckExtensionPeriod = subscriberSettings.getMaxAckExtensionPeriod();
					
					// The per-extension maximum must not be below the per-extension minimum
					if(minDurationPerAckExtensionPeriod != null && maxDurationPerAckExtensionPeriod != null && (maxDurationPerAckExtensionPeriod.getSeconds() < minDurationPerAckExtensionPeriod.getSeconds())) {
		                // Only whole seconds are compared through getSeconds. For example, a
		                // minimum of 10s with a maximum of 5s fails because 5 is less than 10, but
		                // 10.9s against 10.2s passes because both compare as 10.
		                throw new MinMaxRangeException(
		                        RB.getString(PubSubClientImpl.class, "MIN_MAX_VALIDATION_ERROR", "maxDurationPerAckExtensionPeriod", "minDurationPerAckExtensionPeriod"));
					}

					// The total extension period must not be below the per-extension maximum
					if(maxAckExtensionPeriod != null && maxDurationPerAckExtensionPeriod != null && (maxAckExtensionPeriod.getSeconds() < maxDurationPerAckExtensionPeriod.getSeconds())) {
		                // For example, maxAckExtensionPeriod of 60s with
		                // maxDurationPerAckExtensionPeriod of 120s fails, because 60 is less than
		                // 120.
		                throw new MinMaxRangeException(
		                        RB.getString(PubSubClientImpl.class, "MIN_MAX_VALIDATION_ERROR", "maxAckExtensionPeriod", "maxDurationPerAckExtensionPeriod"));
					}

					// This line is reached only when both checks pass, so invalid settings are
					// never attached to the config.
					pubsubClientServiceConfig.setSubscriberSettings(subscriberSettings);
				}, Collections.emptyList()));
	}
}
