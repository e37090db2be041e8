/*
 * Builds the key-to-setter rules for MessagePublishRequest: a topic name and one nested message
 * struct. The nested struct is parsed by a second filler pass that uses
 * PubSubMessageRequestConsumer's map. Publishing a message therefore walks two consumer maps in
 * turn, outer keys here and message fields there.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.MessagePublishRequest;
import coldfusion.cloud.gcp.pubsub.request.PubSubMessageRequest;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.util.ValidatorFiller;
import coldfusion.cloud.validator.NotNullValidator;

import java.util.Collections;

public enum MessagePublishRequestConsumer {
	
	INSTANCE;
	
	private static final long serialVersionUID = 1L;
	
	private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
	
	private ConsumerMap<MessagePublishRequest> consumerMap = new ConsumerMap<>();
	
	MessagePublishRequestConsumer() {
		
		consumerMap.put("topicName", new ConsumerValidator<MessagePublishRequest>(
				(messageMetadataRequest, value) -> {
					messageMetadataRequest.setTopicId(cast.getStringProperty(value));
				},
				Collections.singletonList(NotNullValidator.INSTANCE)));
		
		
        consumerMap.put("message",
                new ConsumerValidator<MessagePublishRequest>((messageMetadataRequest, value) -> {
                	 // A fresh PubSubMessageRequest is created on each call, so a message from an
                	 // earlier fill is never reused or merged.
                	 PubSubMessageRequest pubsubMessage = new PubSubMessageRequest();
                	 // Keys inside the nested struct (data, orderingKey, attributes, serializeCFC)
                	 // follow PubSubMessageRequestConsumer's rules, not this map's.
                	 ValidatorFiller.INSTANCE.fillObject(pubsubMessage, cast.getMapProperty(value, "message"), PubSubMessageRequestConsumer.INSTANCE.getConsumerMap());
                	 messageMetadataRequest.setMessage(pubsubMessage);
                },
                        Collections.singletonList(NotNullValidator.INSTANCE)));
	}

	public ConsumerMap<MessagePublishRequest> getConsumerMap() {
		return consumerMap;
	}
	
	

}
