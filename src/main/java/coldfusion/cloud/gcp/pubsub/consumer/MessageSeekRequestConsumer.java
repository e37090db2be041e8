/*
 * Defines how a seek-request struct fills a MessageSeekRequest: a required subscription name and
 * two seek targets, a snapshot name and a timestamp. Each entry casts its value and calls the
 * matching setter. The rules live in one ConsumerMap built by the enum constructor.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.MessageSeekRequest;
import coldfusion.cloud.gcp.validator.GCPResourceNameValidator;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.NotNullValidator;

import java.util.Arrays;
import java.util.Collections;

public enum MessageSeekRequestConsumer {

	INSTANCE;

	private static final long serialVersionUID = 1L;

	private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;

	private ConsumerMap<MessageSeekRequest> consumerMap = new ConsumerMap<>();

	MessageSeekRequestConsumer() {

		consumerMap.put("subscriptionName", new ConsumerValidator<MessageSeekRequest>(
				(seekMessageRequest, value) -> {
					seekMessageRequest.setSubscriptionId(cast.getStringProperty(value));
				},
				Arrays.asList(NotNullValidator.INSTANCE, GCPResourceNameValidator.SUBSCRIPTION)));

		// Only the snapshot name check is attached here, with no NotNullValidator, so this key is
		// looser than subscriptionName.
		consumerMap.put("snapshotName", new ConsumerValidator<MessageSeekRequest>(
				(seekMessageRequest, value) -> {
					seekMessageRequest.setSnapshotId(cast.getStringProperty(value));
				},
				Collections.singletonList(GCPResourceNameValidator.SNAPSHOT)));

		consumerMap.put("timestamp", new ConsumerValidator<MessageSeekRequest>(
				(seekMessageRequest, value) -> {
					// The validator list is empty, so whatever value arrives goes straight to
					// getDateProperty, which also receives the key name.
					seekMessageRequest.setTimestamp(cast.getDateProperty(value, "timestamp"));
				},
				Collections.emptyList()));
	}

	public ConsumerMap<MessageSeekRequest> getConsumerMap() {
		return consumerMap;
	}
}
