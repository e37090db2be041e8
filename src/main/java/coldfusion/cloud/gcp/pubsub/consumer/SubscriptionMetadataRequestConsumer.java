/*
 * Holds the top-level table for a subscription struct. Each key is paired with a setter lambda on
 * SubscriptionMetadataRequest and the validators for that key. Nested structs (delivery config,
 * dead-letter, expiration and retry policies) are each built into a fresh request object by
 * passing them to ValidatorFiller with the consumer map of the nested consumer. Cross-field rules
 * are checked inside the lambdas after that fill: the delivery type must fit the attached push or
 * BigQuery config, and the maximum backoff must not be below the minimum. Durations are reduced to
 * whole seconds and range-checked before they are stored.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.DeliveryType;
import coldfusion.cloud.gcp.pubsub.exception.MinMaxRangeException;
import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.impl.PubSubClientImpl;
import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataDeadLetterPolicyRequest;
import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataDeliveryConfigRequest;
import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataExpirationPolicyRequest;
import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataRequest;
import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataRetryPolicyRequest;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.cloud.gcp.validator.GCPLabelValidator;
import coldfusion.cloud.gcp.validator.GCPResourceNameValidator;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.util.ValidatorFiller;
import coldfusion.cloud.validator.CFBooleanValidator;
import coldfusion.cloud.validator.CFNonNegativeIntegerValidator;
import coldfusion.cloud.validator.CFStructValidator;
import coldfusion.cloud.validator.NotNullValidator;
import coldfusion.cloud.validator.Validator;
import coldfusion.util.RB;

import com.google.protobuf.Duration;
import com.google.protobuf.util.Durations;

import java.util.Arrays;
import java.util.Collections;

/**
 * Consumer implementation class for SubscriptionRequest attributes.
 *
 */
public enum SubscriptionMetadataRequestConsumer {

	INSTANCE;

	private static final long serialVersionUID = 1L;
	private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
	/**
	 * Built once in the constructor and returned as is by getConsumerMap; all callers share it.
	 */
	private ConsumerMap<SubscriptionMetadataRequest> consumerMap = new ConsumerMap<>();
	
	SubscriptionMetadataRequestConsumer() {

		consumerMap.put("topicName", new ConsumerValidator<>((subscriptionMetadataRequest, value) -> {
			// The "topicName" key is stored as the topic id, and it is checked only by the topic
			// resource-name validator, with no not-null check.
			subscriptionMetadataRequest.setTopicId(cast.getStringProperty(value));
		}, Collections.singletonList(GCPResourceNameValidator.TOPIC)));
		
		consumerMap.put("subscriptionName", new ConsumerValidator<>((subscriptionMetadataRequest, value) -> {
			// Unlike topicName, the subscription name is also checked for null.
			subscriptionMetadataRequest.setSubscriptionId(cast.getStringProperty(value));
		}, Arrays.<Validator>asList(NotNullValidator.INSTANCE, GCPResourceNameValidator.SUBSCRIPTION)));
		
		consumerMap.put("deliveryConfig", new ConsumerValidator<>((subscriptionMetadataRequest, value) -> {
			SubscriptionMetadataDeliveryConfigRequest deliveryConfig = new SubscriptionMetadataDeliveryConfigRequest();
			ValidatorFiller.INSTANCE.fillObject(deliveryConfig, cast.getMapProperty(value, "deliveryConfig"), SubscriptionMetadataDeliveryConfigRequestConsumer.INSTANCE.getConsumerMap());
			// The type is read only after the whole nested struct has been filled, so the checks
			// below work whatever order the keys were given in.
			DeliveryType deliveryType = deliveryConfig.getType();
			// A push config is rejected when the type is PULL or BIGQUERY. If no type was given,
			// deliveryType is null, neither comparison matches, and no exception is thrown.
			if ( deliveryConfig.getPushConfig() != null && (deliveryType == DeliveryType.PULL || deliveryType == DeliveryType.BIGQUERY)) {
				throw new PubSubException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_PUSH_DELIVERY_TYPE_VALIDATION", deliveryType));
			}
			// Mirrors the push rule: a BigQuery config is rejected when the type is PULL or PUSH.
			if ( deliveryConfig.getBigQueryConfig() != null && (deliveryType == DeliveryType.PULL || deliveryType == DeliveryType.PUSH)) {
				throw new PubSubException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_BIGQUERY_DELIVERY_TYPE_VALIDATION", deliveryType));
			}
			// The delivery config is attached only after both checks pass, so a rejected struct
			// leaves the subscription request without a delivery config.
			subscriptionMetadataRequest.setDeliveryConfig(deliveryConfig);
		}, Collections.singletonList(CFStructValidator.INSTANCE)));

		consumerMap.put("ackDeadlineSeconds", new ConsumerValidator<>((subscriptionMetadataRequest, value) -> {
			// Only a non-negative integer check is attached; no upper bound is applied here.
			subscriptionMetadataRequest.setAckDeadlineSeconds(cast.getIntegerProperty(value));
		}, Collections.singletonList(new CFNonNegativeIntegerValidator("ackDeadlineSeconds"))));

		consumerMap.put("deadLetterPolicy", new ConsumerValidator<>((subscriptionMetadataRequest, value) -> {
			SubscriptionMetadataDeadLetterPolicyRequest deadLetterPolicy = new SubscriptionMetadataDeadLetterPolicyRequest();
			// Any rules for the dead-letter fields, including the 5 to 100 delivery-attempt range,
			// come from the nested consumer's table.
			ValidatorFiller.INSTANCE.fillObject(deadLetterPolicy, cast.getMapProperty(value, "deadLetterPolicy"), SubscriptionMetadataDeadLetterPolicyRequestConsumer.INSTANCE.getConsumerMap());
			subscriptionMetadataRequest.setDeadLetterPolicy(deadLetterPolicy);
		}, Collections.singletonList(CFStructValidator.INSTANCE)));

		consumerMap.put("expirationPolicy", new ConsumerValidator<>((subscriptionMetadataRequest, value) -> {
			SubscriptionMetadataExpirationPolicyRequest expirationPolicy = new SubscriptionMetadataExpirationPolicyRequest();
			// The nested consumer decides between setting a ttl and clearing it.
			ValidatorFiller.INSTANCE.fillObject(expirationPolicy, cast.getMapProperty(value, "expirationPolicy"), SubscriptionMetadataExpirationPolicyRequestConsumer.INSTANCE.getConsumerMap());
			subscriptionMetadataRequest.setExpirationPolicy(expirationPolicy);
		}, Collections.singletonList(CFStructValidator.INSTANCE)));
		
		consumerMap.put("retryPolicy", new ConsumerValidator<>((subscriptionMetadataRequest, value) -> {
			SubscriptionMetadataRetryPolicyRequest retryPolicy = new SubscriptionMetadataRetryPolicyRequest();
			ValidatorFiller.INSTANCE.fillObject(retryPolicy, cast.getMapProperty(value, "retryPolicy"), SubscriptionMetadataRetryPolicyRequestConsumer.INSTANCE.getConsumerMap());
			// Both backoffs are read after filling; either one is null when its key was absent, in
			// which case the comparison is skipped.
			Duration minimumBackoff = retryPolicy.getMinimumBackoff();
			Duration maximumBackoff = retryPolicy.getMaximumBackoff();
			// Only whole seconds are compared, so equal values pass. For example, a minimum of 30
			// seconds and a maximum of 10 seconds gives 10 < 30, which throws
			// MinMaxRangeException.
			if (minimumBackoff != null && maximumBackoff != null && maximumBackoff.getSeconds() < minimumBackoff.getSeconds()) {
				throw new MinMaxRangeException(RB.getString(PubSubClientImpl.class, "MIN_MAX_VALIDATION_ERROR", "maximumBackoff", "minimumBackoff"));
			}
			subscriptionMetadataRequest.setRetryPolicy(retryPolicy);
		}, Collections.singletonList(CFStructValidator.INSTANCE)));
		
		consumerMap.put("enableExactlyOnceDelivery", new ConsumerValidator<>((subscriptionMetadataRequest, value) -> {
			// This and the next two boolean keys are each checked by CFBooleanValidator before
			// FieldTypecastUtil converts them.
			subscriptionMetadataRequest.setEnableExactlyOnceDelivery(cast.getBooleanProperty(value));
		}, Collections.singletonList(CFBooleanValidator.INSTANCE)));
		
		consumerMap.put("enableMessageOrdering", new ConsumerValidator<>((subscriptionMetadataRequest, value) -> {
			subscriptionMetadataRequest.setEnableMessageOrdering(cast.getBooleanProperty(value));
		}, Collections.singletonList(CFBooleanValidator.INSTANCE)));
		
		consumerMap.put("retainAckedMessages", new ConsumerValidator<>((subscriptionMetadataRequest, value) -> {
			subscriptionMetadataRequest.setRetainAckedMessages(cast.getBooleanProperty(value));
		}, Collections.singletonList(CFBooleanValidator.INSTANCE)));
		
		consumerMap.put("filter", new ConsumerValidator<>((subscriptionMetadataRequest, value) -> {
			String filter = cast.getStringProperty(value);
			// Single quotes in the filter expression are turned into double quotes
			if (!PubSubServiceUtils.isNullOrEmpty(filter)) {
				// For example, attributes.color = 'red' becomes attributes.color = "red". A null
				// or empty filter skips the replacement and is stored unchanged.
				filter = filter.replaceAll("'", "\"");
			}
			subscriptionMetadataRequest.setFilter(filter);
		}, Collections.emptyList()));
		
		consumerMap.put("messageRetentionDuration", new ConsumerValidator<>((subscriptionMetadataRequest, value) -> {
			// Any sub-second part of the parsed duration is dropped before the range check.
			long seconds = cast.getDurationProperty(value, "messageRetentionDuration").getSeconds();
			// 600 seconds is 10 minutes and 604800 seconds is 7 days (168 hours), matching the
			// "10M" and "168h" labels. For example, "5m" gives 300 seconds, which is below the
			// 600-second lower limit.
			PubSubServiceUtils.validateDurationRange(seconds, 600, 604800, "messageRetentionDuration", (String) value, "10M", "168h");
			subscriptionMetadataRequest.setMessageRetentionDuration(Durations.fromSeconds(seconds));
		}, Collections.emptyList()));

		consumerMap.put("labels", new ConsumerValidator<>((subscriptionMetadataRequest, value) -> {
			// The labels struct is checked by GCPLabelValidator and then converted by the labels
			// helper, which also receives the key name.
			subscriptionMetadataRequest.setLabels(cast.getGCPLabelsMapProperty(value, "labels"));
		}, Collections.singletonList(GCPLabelValidator.INSTANCE)));

	}

	public ConsumerMap<SubscriptionMetadataRequest> getConsumerMap() {
		return consumerMap;
	}

}
