/*
 * Describes how a message struct fills a PubSubMessageRequest: its data, ordering key, attributes
 * and a serializeCFC flag. MessagePublishRequestConsumer uses this map for the nested "message"
 * value. Each entry pairs one setter with one validator, and all are built once in the enum
 * constructor.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.PubSubMessageRequest;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.CFBooleanValidator;
import coldfusion.cloud.validator.CFStructValidator;
import coldfusion.cloud.validator.NonEmptyStringValidator;
import coldfusion.cloud.validator.NotNullValidator;

import java.util.Collections;

public enum PubSubMessageRequestConsumer {
	
	INSTANCE;
	
	private static final long serialVersionUID = 1L;
	
	private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
	
	private ConsumerMap<PubSubMessageRequest> consumerMap = new ConsumerMap<>();

	PubSubMessageRequestConsumer() {
		
		consumerMap.put("data", new ConsumerValidator<PubSubMessageRequest>(
				(pubsubMessageRequest, value) -> {
					// The data is stored as the raw Object without a cast, so the handling of
					// strings, binaries or components is left to later code.
					pubsubMessageRequest.setData(value);
				},
				Collections.singletonList(NotNullValidator.INSTANCE)));
		
		consumerMap.put("orderingKey", new ConsumerValidator<PubSubMessageRequest>(
				(pubsubMessageRequest, value) -> {
					pubsubMessageRequest.setOrderingKey(cast.getStringProperty(value));
				},
				Collections.singletonList(NonEmptyStringValidator.INSTANCE)));
		
		consumerMap.put("attributes", new ConsumerValidator<PubSubMessageRequest>(
				(pubsubMessageRequest, value) -> {
					// The attribute struct is converted to a map of String to String through
					// FieldTypecastUtil, and CFStructValidator is attached to it.
					pubsubMessageRequest.setAttributes(cast.getStringStringMapFromStringObjectMapProperty(value));
				},
				Collections.singletonList(CFStructValidator.INSTANCE)));
		
		consumerMap.put("serializeCFC", new ConsumerValidator<PubSubMessageRequest>(
				(pubsubMessageRequest, value) -> {
					// The flag is cast with getBooleanProperty and paired with CFBooleanValidator.
					pubsubMessageRequest.setSerializeCFC(cast.getBooleanProperty(value));
				},
				Collections.singletonList(CFBooleanValidator.INSTANCE)));

	}

	public ConsumerMap<PubSubMessageRequest> getConsumerMap() {
		return consumerMap;
	}
}
