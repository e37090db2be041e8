/*
 * Holds the per-key rules for turning a pull-request struct into a MessagePullRequest: the
 * subscription name, the maximum message count and the return-immediately flag. Each rule casts
 * the raw value with FieldTypecastUtil and calls one setter. The map is built once in the enum
 * constructor and shared through getConsumerMap.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.MessagePullRequest;
import coldfusion.cloud.gcp.validator.GCPResourceNameValidator;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.CFBooleanValidator;
import coldfusion.cloud.validator.CFNonNegativeIntegerValidator;
import coldfusion.cloud.validator.NotNullValidator;

import java.util.Arrays;
import java.util.Collections;

public enum MessagePullRequestConsumer {
	INSTANCE;

	private static final long serialVersionUID = 1L;
	
	private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
	
	private ConsumerMap<MessagePullRequest> consumerMap = new ConsumerMap<>();
	
	MessagePullRequestConsumer() {
		
		consumerMap.put("subscriptionName", new ConsumerValidator<MessagePullRequest>(
				(messagePullRequest, value) -> {
					messagePullRequest.setSubscriptionId(cast.getStringProperty(value));
				},
				Arrays.asList(NotNullValidator.INSTANCE, GCPResourceNameValidator.SUBSCRIPTION)));
		
		consumerMap.put("maxMessages", new ConsumerValidator<MessagePullRequest>(
				(messagePullRequest, value) -> {
					// The value is cast to an Integer and paired with a
					// CFNonNegativeIntegerValidator labelled with the key name.
					messagePullRequest.setMaxMessages(cast.getIntegerProperty(value));
				},
				Arrays.asList(NotNullValidator.INSTANCE, new CFNonNegativeIntegerValidator("maxMessages"))));
	
		// Unlike the other two keys, this one lists no NotNullValidator, only CFBooleanValidator.
		consumerMap.put("returnImmediately", new ConsumerValidator<MessagePullRequest>(
				(messagePullRequest, value) -> {
					messagePullRequest.setReturnImmediately(cast.getBooleanProperty(value));
				},
				Collections.singletonList(CFBooleanValidator.INSTANCE)));
	}

	public ConsumerMap<MessagePullRequest> getConsumerMap() {
		return consumerMap;
	}
	
	
}
