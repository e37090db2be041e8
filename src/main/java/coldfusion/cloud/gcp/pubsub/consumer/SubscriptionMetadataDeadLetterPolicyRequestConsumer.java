/*
 * Builds one shared table that ties each key of a dead-letter policy struct to a setter lambda on
 * SubscriptionMetadataDeadLetterPolicyRequest and a list of validators for that key. The table is
 * created once, when the INSTANCE constant is constructed. SubscriptionMetadataRequestConsumer
 * passes it to ValidatorFiller when a subscription struct has a "deadLetterPolicy" entry.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataDeadLetterPolicyRequest;
import coldfusion.cloud.gcp.validator.GCPResourceNameValidator;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.CFBooleanValidator;
import coldfusion.cloud.validator.CFNonNegativeIntegerValidator;
import coldfusion.cloud.validator.IntegerRangeValidator;
import coldfusion.cloud.validator.NotNullValidator;
import coldfusion.cloud.validator.Validator;

import java.util.Arrays;

/**
 *  Class to hold the impl then the DeadLetterPolicy object.
 *
 */
public enum SubscriptionMetadataDeadLetterPolicyRequestConsumer {

	INSTANCE;

	private static final long serialVersionUID = 1L;
	/**
	 * Conversion helper that each lambda below uses to turn loosely typed struct values into
	 * booleans, strings and integers.
	 */
	private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
	/**
	 * Filled only in the constructor, and getConsumerMap returns this same instance, so a change
	 * made through it reaches every caller.
	 */
	private ConsumerMap<SubscriptionMetadataDeadLetterPolicyRequest> consumerMap = new ConsumerMap<>();
	
	SubscriptionMetadataDeadLetterPolicyRequestConsumer() {
		
		consumerMap.put("enable", new ConsumerValidator<>((deadLetterPolicyRequest, value) -> {
				deadLetterPolicyRequest.setEnabled(cast.getBooleanProperty(value));
		}, Arrays.<Validator>asList(NotNullValidator.INSTANCE, CFBooleanValidator.INSTANCE)));
		
		consumerMap.put("deadLetterTopic", new ConsumerValidator<>((deadLetterPolicyRequest, value) -> {
			deadLetterPolicyRequest.setDeadLetterTopic(cast.getStringProperty(value));
		}, Arrays.<Validator>asList(NotNullValidator.INSTANCE, GCPResourceNameValidator.DEADLETTERTOPIC)));
		
		consumerMap.put("maxDeliveryAttempts", new ConsumerValidator<>((deadLetterPolicyRequest, value) -> {
			// Three validators guard this key: not null, non-negative, and a range with 5 and 100
			// as its bounds. For example, 3 passes the non-negative check but lies below the lower
			// bound of 5.
			deadLetterPolicyRequest.setMaxDeliveryAttempts(cast.getIntegerProperty(value));
		}, Arrays.<Validator>asList(NotNullValidator.INSTANCE, new CFNonNegativeIntegerValidator("maxDeliveryAttempts"), new IntegerRangeValidator("maxDeliveryAttempts", 5, 100))));
		
	}


	public ConsumerMap<SubscriptionMetadataDeadLetterPolicyRequest> getConsumerMap() {
		return consumerMap;
	}
	
}
