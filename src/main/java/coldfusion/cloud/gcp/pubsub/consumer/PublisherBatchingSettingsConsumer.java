/*
 * Holds the rules for filling a PublisherBatchingSettingsRequest from a batching struct: delay
 * threshold, element and byte count thresholds, an enable flag and nested flow-control settings.
 * The numeric and duration entries skip null or empty values, which leaves the request's current
 * values in place. Flow-control settings are filled into the object the request already holds,
 * through FlowControlSettingsRequestConsumer's map.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.FlowControlSettingsRequest;
import coldfusion.cloud.gcp.pubsub.request.PublisherBatchingSettingsRequest;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.util.ValidatorFiller;
import coldfusion.cloud.validator.CFBooleanValidator;
import coldfusion.cloud.validator.CFNonNegativeLongValidator;
import coldfusion.cloud.validator.CFStructValidator;

import java.time.Duration;
import java.util.Collections;

public enum PublisherBatchingSettingsConsumer {
	INSTANCE;

	private static final long serialVersionUID = 1L;

	private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;

	private ConsumerMap<PublisherBatchingSettingsRequest> consumerMap = new ConsumerMap<>();

	PublisherBatchingSettingsConsumer() {

		consumerMap.put("delayThreshold",
				new ConsumerValidator<PublisherBatchingSettingsRequest>((batchingSettingsBuilder, value) -> {
					// A null or empty value, as judged by PubSubServiceUtils.isNullOrEmpty, leaves
					// the delay threshold untouched; otherwise the value is parsed into a Duration
					// under the key name.
					if (!PubSubServiceUtils.isNullOrEmpty(value)) {
						Duration duration = cast.getDurationProperty(value, "delayThreshold");
						batchingSettingsBuilder.setDelayThreshold(duration);
					}
				}, Collections.emptyList()));

		consumerMap.put("elementCountThreshold",
				new ConsumerValidator<PublisherBatchingSettingsRequest>((batchingSettingsBuilder, value) -> {
					if (!PubSubServiceUtils.isNullOrEmpty(value)) {
						// This entry is guarded the same way and is paired with a
						// CFNonNegativeLongValidator, so a count such as 100 is stored as a Long.
						batchingSettingsBuilder.setElementCountThreshold(cast.getLongProperty(value));
					}
				}, Collections.singletonList(new CFNonNegativeLongValidator("elementCountThreshold"))));

		consumerMap.put("flowControlSettings",
				new ConsumerValidator<PublisherBatchingSettingsRequest>((batchingSettingsBuilder, value) -> {
					// Unlike the other nested settings in these consumers, no new object is
					// created here; fillObject writes into the instance returned by
					// getFlowControlSettings.
					FlowControlSettingsRequest flowControlSettings = batchingSettingsBuilder.getFlowControlSettings();
					ValidatorFiller.INSTANCE.fillObject(flowControlSettings, cast.getMapProperty(value, "flowControlSettings"), FlowControlSettingsRequestConsumer.INSTANCE.getConsumerMap());
				}, Collections.singletonList(CFStructValidator.INSTANCE)));

		consumerMap.put("enable", new ConsumerValidator<PublisherBatchingSettingsRequest>(
				(batchingSettingsBuilder, value) -> {
					// The enable flag has no empty check and is cast directly through
					// getBooleanProperty.
					batchingSettingsBuilder.setEnabled(cast.getBooleanProperty(value));
				}, Collections.singletonList(CFBooleanValidator.INSTANCE)));

		consumerMap.put("requestByteThreshold",
				new ConsumerValidator<PublisherBatchingSettingsRequest>((batchingSettingsBuilder, value) -> {
					if (!PubSubServiceUtils.isNullOrEmpty(value)) {
						batchingSettingsBuilder.setRequestByteThreshold(cast.getLongProperty(value));
					}
				}, Collections.singletonList(new CFNonNegativeLongValidator("requestByteThreshold"))));
		
	}

	public ConsumerMap<PublisherBatchingSettingsRequest> getConsumerMap() {
		return consumerMap;
	}
}
