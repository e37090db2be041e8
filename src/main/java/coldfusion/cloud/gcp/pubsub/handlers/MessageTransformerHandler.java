/*
 * Wraps a CFML closure as a gax ApiFunction that rewrites each outgoing PubsubMessage. The
 * constructor copies the request contexts the same way the subscriber handlers do. The function
 * converts each message into a CFML value, runs the closure and waits for it, and then builds a
 * new message from the struct the closure returns. Failures are rethrown as PubSub exceptions.
 */
package coldfusion.cloud.gcp.pubsub.handlers;

import coldfusion.cloud.gcp.pubsub.exception.PubSubApiException;
import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.impl.PubSubClientImpl;
import coldfusion.cloud.gcp.pubsub.model.BasicPubSubMessage;
import coldfusion.cloud.gcp.pubsub.utils.PubSubMessageSerializer;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.filter.FusionContext;
import coldfusion.monitor.util.RequestMonitorData;
import coldfusion.runtime.Closure;
import coldfusion.runtime.NeoPageContext;
import coldfusion.runtime.Scope;
import coldfusion.runtime.Struct;
import coldfusion.runtime.async.Future;
import coldfusion.util.RB;

import com.google.api.core.ApiFunction;
import com.google.api.gax.rpc.ApiException;
import com.google.pubsub.v1.PubsubMessage;

public class MessageTransformerHandler {
    private NeoPageContext pageContext;
    private FusionContext fusionContext;
    private ApiFunction<PubsubMessage, PubsubMessage> apiFunction;

    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    /**
     * The rmd argument is not used in this constructor.
     */
    public MessageTransformerHandler(Closure messageTransformer,
                                     FusionContext fcontext,
                                     NeoPageContext pageContext,
                                     RequestMonitorData rmd) {
        try {
            this.fusionContext = (FusionContext) fcontext.clone();
            this.fusionContext.hiddenScope = (Scope) fcontext.hiddenScope.clone();
            this.pageContext = (NeoPageContext) pageContext.clone();
            this.pageContext.setFusionContext(this.fusionContext);
        } catch (Exception e) {
            this.pageContext = pageContext;
            this.fusionContext = fcontext;
        }

        apiFunction = new ApiFunction<PubsubMessage, PubsubMessage>() {
            public PubsubMessage apply(PubsubMessage pubsubMessage) {
                try {

                    // Deserialize the message so the value can be passed to the transformer closure
                    Object[] args = new Object[1];
                    args[0] = PubSubServiceUtils.deserialize(new BasicPubSubMessage(pubsubMessage));
                    // future.get() blocks until the closure finishes, so each message is
                    // transformed before apply returns.
                    Future future = Future.runAsync(messageTransformer, args, false);
                    // The closure must return a struct. Any other result fails this cast, and the
                    // catch below reports it as a PubSubException.
                    Struct modifiedMsg = (Struct) future.get();
                    PubsubMessage.Builder pubsubMessageBuilder = PubsubMessage.newBuilder();
                    // The data field is serialized again, so the closure may replace it with any
                    // value the serializer accepts.
                    pubsubMessageBuilder.setData(PubSubMessageSerializer.serialize(modifiedMsg.get("data")));
                    // The attribute values are converted into a string-to-string map for the
                    // protobuf builder.
                    pubsubMessageBuilder.putAllAttributes(cast.getStringStringMapFromStringObjectMapProperty(modifiedMsg.get("attributes")));
                    // An ordering key is set only when the struct has one, and it must be a
                    // String. Without it the built message has the protobuf default ordering key.
                    if (modifiedMsg.get("orderingKey") != null) {
                        pubsubMessageBuilder.setOrderingKey((String)modifiedMsg.get("orderingKey"));
                    }
                    return pubsubMessageBuilder.build();
                } catch (ApiException apiException) {
                    throw new PubSubApiException(apiException.getMessage(), apiException);
                } catch (Throwable throwable) {
                    throw new PubSubException(RB.getString(PubSubClientImpl.class, "MESSAGE_TRANSFORMER_HANDLER_ERROR"), throwable);
                }
            }
        };
    }

    public ApiFunction<PubsubMessage, PubsubMessage> getMessageHandler() {
        return apiFunction;
    }
}
