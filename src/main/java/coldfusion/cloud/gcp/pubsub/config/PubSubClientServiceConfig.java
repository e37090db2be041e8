/*
 * Extends the base GCP service configuration with publisher and subscriber settings. Equality and
 * hash codes cover both settings plus the base fields. PubSubServiceProducer hashes this config
 * into its client cache key, so configs differing in either settings value get separate clients.
 */
package coldfusion.cloud.gcp.pubsub.config;

import coldfusion.cloud.gcp.config.AbstractGCPServiceConfig;
import coldfusion.cloud.gcp.pubsub.request.PublisherSettingsRequest;
import coldfusion.cloud.gcp.pubsub.request.SubscriberSettingsRequest;

import java.util.Objects;

public class PubSubClientServiceConfig extends AbstractGCPServiceConfig {
	private PublisherSettingsRequest publisherSettings;
	private SubscriberSettingsRequest subscriberSettings;

	public PublisherSettingsRequest getPublisherSettings() {
		return publisherSettings;
	}

	public void setPublisherSettings(PublisherSettingsRequest publisherSettings) {
		this.publisherSettings = publisherSettings;
	}

	public SubscriberSettingsRequest getSubscriberSettings() {
		return subscriberSettings;
	}

	public void setSubscriberSettings(SubscriberSettingsRequest subscriberSettings) {
		this.subscriberSettings = subscriberSettings;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof PubSubClientServiceConfig)) return false;
		// The base fields must match too, so two configs with identical publisher and subscriber
		// settings but different base values are unequal.
		if (!super.equals(o)) return false;
		PubSubClientServiceConfig that = (PubSubClientServiceConfig) o;
		return Objects.equals(getPublisherSettings(), that.getPublisherSettings()) && Objects.equals(getSubscriberSettings(), that.getSubscriberSettings());
	}

	@Override
	public int hashCode() {
		// Combines the same values that equals compares, keeping equal configs at equal hash
		// codes.
		return Objects.hash(super.hashCode(), getPublisherSettings(), getSubscriberSettings());
	}
}
