/*
 * Turns a schema-validation struct into a MessageValidateRequest: a schema name, an encoding and
 * the data to check. Each key is bound to a setter plus validators, collected once into a
 * ConsumerMap. The encoding entry maps text onto the Pub/Sub Encoding enum, and data is passed
 * through untouched.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.MessageValidateRequest;
import coldfusion.cloud.gcp.validator.GCPResourceNameValidator;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.GenericEnumValidator;
import coldfusion.cloud.validator.NotNullValidator;

import com.google.pubsub.v1.Encoding;

import java.util.Arrays;
import java.util.Collections;

public enum MessageValidateRequestConsumer {

	INSTANCE;
	
	private static final long serialVersionUID = 1L;

	private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;

	private ConsumerMap<MessageValidateRequest> consumerMap = new ConsumerMap<>();

	MessageValidateRequestConsumer() {

		consumerMap.put("schemaName",
				new ConsumerValidator<MessageValidateRequest>((messageValidateRequest, value) -> {
					messageValidateRequest.setSchemaId(cast.getStringProperty(value));
				}, Arrays.asList(NotNullValidator.INSTANCE, GCPResourceNameValidator.SCHEMA)));

		consumerMap.put("schemaEncoding", new ConsumerValidator<MessageValidateRequest>((messageValidateRequest, value) -> {
			String encoding = cast.getStringProperty(value);
			// The text is upper-cased and then looked up by constant name, so "json" becomes JSON
			// and "binary" becomes BINARY; a name with no matching constant makes Enum.valueOf
			// throw IllegalArgumentException.
			Encoding schemaEncoding = Encoding.valueOf(encoding.toUpperCase());
			messageValidateRequest.setSchemaEncoding(schemaEncoding);
		}, Arrays.asList(NotNullValidator.INSTANCE, new GenericEnumValidator<Encoding>(Encoding.class, "schemaEncoding"))));

		consumerMap.put("data", new ConsumerValidator<MessageValidateRequest>((messageValidateRequest, value) -> {
			// The value is stored uncast, so any conversion of the data is left to whatever reads
			// the request later.
			messageValidateRequest.setData(value);
		}, Collections.singletonList(NotNullValidator.INSTANCE)));
	}

	public ConsumerMap<MessageValidateRequest> getConsumerMap() {
		return consumerMap;
	}
}
