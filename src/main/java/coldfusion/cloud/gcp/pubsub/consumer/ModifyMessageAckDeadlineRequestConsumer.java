/*
 * Collects the rules for building a ModifyMessageAckDeadlineRequest from a struct: a subscription
 * name, the ack IDs to change and the new deadline in seconds. Every key lists NotNullValidator,
 * plus a check suited to its type. The enum constructor fills the single shared ConsumerMap once,
 * and getConsumerMap returns it.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.ModifyMessageAckDeadlineRequest;
import coldfusion.cloud.gcp.validator.GCPResourceNameValidator;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.CFNonNegativeIntegerValidator;
import coldfusion.cloud.validator.EmptyListValidator;
import coldfusion.cloud.validator.IntegerRangeValidator;
import coldfusion.cloud.validator.NotNullValidator;

import java.util.Arrays;
import java.util.List;

public enum ModifyMessageAckDeadlineRequestConsumer {

	INSTANCE;

	private static final long serialVersionUID = 1L;

	private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;

	private ConsumerMap<ModifyMessageAckDeadlineRequest> consumerMap = new ConsumerMap<>();

	ModifyMessageAckDeadlineRequestConsumer() {

		consumerMap.put("subscriptionName", new ConsumerValidator<ModifyMessageAckDeadlineRequest>(
				(modifyAckDeadlineRequest, value) -> {
					modifyAckDeadlineRequest.setSubscriptionId(cast.getStringProperty(value));
				},
				Arrays.asList(NotNullValidator.INSTANCE, GCPResourceNameValidator.SUBSCRIPTION)));

		
		consumerMap.put("ackIds", new ConsumerValidator<ModifyMessageAckDeadlineRequest>(
				(modifyAckDeadlineRequest, value) -> {
					// The value is cast to a List of String, with an EmptyListValidator tagged
					// "ackIds" attached.
					List<String> ackIds = cast.getStringListProperty(value);
					modifyAckDeadlineRequest.setAckIds(ackIds);
				},
				Arrays.asList(NotNullValidator.INSTANCE, new EmptyListValidator("ackIds"))));
		
		// Three validators are chained here: not-null, non-negative integer, and an
		// IntegerRangeValidator given the bounds 0 and 600. A value such as 30 falls within those
		// bounds.
		consumerMap.put("ackDeadlineSeconds", new ConsumerValidator<ModifyMessageAckDeadlineRequest>(
				(modifyAckDeadlineRequest, value) -> {
					modifyAckDeadlineRequest.setAckDeadlineSeconds(cast.getIntegerProperty(value));
				},
				Arrays.asList(NotNullValidator.INSTANCE, new CFNonNegativeIntegerValidator("ackDeadlineSeconds"), new IntegerRangeValidator("ackDeadlineSeconds", 0, 600))));
	}

	public ConsumerMap<ModifyMessageAckDeadlineRequest> getConsumerMap() {
		return consumerMap;
	}
}
