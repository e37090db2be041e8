/*
 * Hands out Pub/Sub clients and caches one PubSubClientImpl per credential and config pair. The
 * cache is a static concurrent map, so it is shared by every producer instance. It is keyed by a
 * string built from both hash codes.
 */
package coldfusion.cloud.gcp.pubsub.config;

import coldfusion.cloud.CloudService;
import coldfusion.cloud.CloudServiceProducer;
import coldfusion.cloud.gcp.GCPCredential;
import coldfusion.cloud.gcp.config.AbstractGCPServiceConfig;
import coldfusion.cloud.gcp.pubsub.PubSubClient;
import coldfusion.cloud.gcp.pubsub.impl.PubSubClientImpl;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PubSubServiceProducer implements CloudServiceProducer<GCPCredential, AbstractGCPServiceConfig> {

	/**
	 * Nothing in this class removes entries, so each client stays cached for the life of the
	 * class.
	 */
	private static Map<String, PubSubClient> pubsubClientServiceMap;

	static {
		pubsubClientServiceMap = new ConcurrentHashMap<String, PubSubClient>();
	}

	@Override
	public CloudService getServiceHandle(GCPCredential credential, AbstractGCPServiceConfig serviceConfig) {
		// Any config that is not a PubSubClientServiceConfig fails this cast with a
		// ClassCastException.
		PubSubClientServiceConfig config = (PubSubClientServiceConfig) serviceConfig;

		// A null credential or null config contributes 0. For example, credential hash 123 and a
		// null config give the key "123-0".
		int credentialHC = (credential != null) ? PubSubServiceUtils.getHashcode(credential.hashCode()) : 0;
		int configHC = (config != null) ? PubSubServiceUtils.getHashcode(config.hashCode()) : 0;
		String id = credentialHC + "-" + configHC;

		// The client is created at most once per key, even when first calls come at the same time.
		return pubsubClientServiceMap.computeIfAbsent(id,
				key -> new PubSubClientImpl(credential, config, key));
	}
}
