/*
 * Registers the keys an acknowledge request accepts, each paired with a setter on
 * MessageAcknowledgeRequest and the validators for that key. The enum's single constant builds
 * this ConsumerMap once, in its constructor, and getConsumerMap hands out that one shared map.
 * Elsewhere in these consumers, such maps go to ValidatorFiller.fillObject together with a value
 * struct.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.MessageAcknowledgeRequest;
import coldfusion.cloud.gcp.validator.GCPResourceNameValidator;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.EmptyListValidator;
import coldfusion.cloud.validator.NotNullValidator;

import java.util.Arrays;
import java.util.List;

public enum MessageAcknowledgeRequestConsumer {

	INSTANCE;
	
	private static final long serialVersionUID = 1L;

	private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;

	private ConsumerMap<MessageAcknowledgeRequest> consumerMap = new ConsumerMap<>();

	MessageAcknowledgeRequestConsumer() {

		consumerMap.put("subscriptionName", new ConsumerValidator<MessageAcknowledgeRequest>(
				(messageAcknowledgeRequest, value) -> {
					messageAcknowledgeRequest.setSubscriptionId(cast.getStringProperty(value));
				},
				Arrays.asList(NotNullValidator.INSTANCE, GCPResourceNameValidator.SUBSCRIPTION)));

		
		consumerMap.put("ackIds", new ConsumerValidator<MessageAcknowledgeRequest>(
				(messageAcknowledgeRequest, value) -> {
					// The raw value is cast to a List of String before it is stored, and it is
					// paired with an EmptyListValidator labelled with the key name.
					List<String> ackIds = cast.getStringListProperty(value);
					messageAcknowledgeRequest.setAckIds(ackIds);
				},
				Arrays.asList(NotNullValidator.INSTANCE, new EmptyListValidator("ackIds"))));
		
	}

	/**
	 * Every call returns the same mutable instance, so a put made by any caller would change the
	 * rules for all users of INSTANCE.
	 */
	public ConsumerMap<MessageAcknowledgeRequest> getConsumerMap() {
		return consumerMap;
	}

}
