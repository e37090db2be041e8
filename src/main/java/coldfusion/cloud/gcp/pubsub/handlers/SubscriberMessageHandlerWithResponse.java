package coldfusion.cloud.gcp.pubsub.handlers;

import coldfusion.cloud.Executor;
import coldfusion.cloud.gcp.pubsub.exception.PubSubApiException;
import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.impl.PubSubClientImpl;
import coldfusion.cloud.gcp.pubsub.model.AckReplyConsumerWithResponseWrapper;
import coldfusion.cloud.gcp.pubsub.model.PubSubMessage;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.filter.FusionContext;
import coldfusion.monitor.util.RequestMonitorData;
import coldfusion.runtime.Closure;
import coldfusion.runtime.NeoPageContext;
import coldfusion.runtime.async.CallableUDFMethod;
import coldfusion.util.RB;

import com.google.api.gax.rpc.ApiException;
import com.google.cloud.pubsub.v1.AckReplyConsumerWithResponse;
import com.google.cloud.pubsub.v1.MessageReceiverWithAckResponse;
import com.google.pubsub.v1.PubsubMessage;

/**
 * Same flow as SubscriberMessageHandler, for receivers that acknowledge with a response. Each
 * delivery is converted into a CFML value, and the onSuccess closure is queued on the shared
 * Executor with an AckReplyConsumerWithResponseWrapper. If preparing or queuing fails, the onError
 * closure is queued with the message and the failure. The base class supplies the context copies
 * that both closures use.
 */
public class SubscriberMessageHandlerWithResponse extends AbstractSubscriberMessageHandler<MessageReceiverWithAckResponse> {

    public SubscriberMessageHandlerWithResponse(Closure onSuccess,
                                                Closure onError,
                                                FusionContext fcontext,
                                                NeoPageContext pageContext,
                                                RequestMonitorData rmd) {
        super(fcontext, pageContext, rmd);
        receiver = new PubSubSubscriberMessageReceiverWithAckResponse() {
            @Override
            public void receiveMessage(PubsubMessage pubsubMessage, AckReplyConsumerWithResponse ackReplyConsumerWithResponse) {
                // Each delivery goes first to the success path. The error path runs only when that
                // path fails before the closure is queued.
                onSuccess(pubsubMessage, ackReplyConsumerWithResponse);
            }

            @Override
            public void onSuccess(PubsubMessage message, AckReplyConsumerWithResponse ackReplyConsumerWithResponse) {
                try {
                    Object[] args = new Object[2];
                    args[0] = PubSubServiceUtils.deserialize(new PubSubMessage(message));
                    // The wrapped handle lets the closure ack or nack and receive the response.
                    // This method does not acknowledge the message itself.
                    args[1] = new AckReplyConsumerWithResponseWrapper(ackReplyConsumerWithResponse);
                    CallableUDFMethod callable = new CallableUDFMethod(onSuccess, args, fusionContext, pageContext, rmd);
                    // The closure runs later on the executor, so failures inside it do not reach
                    // the catch below.
                    Executor.getInstance().submit(callable);
                } catch (Throwable ex) {
                    // Routes a failure during deserialization, wrapping or queuing to the error
                    // closure, along with the original message.
                    onError(message, ex);
                }
            }

            @Override
            public void onError(PubsubMessage message, Throwable throwable) {
                try {
                    Object[] args = new Object[2];
                    args[0] = PubSubServiceUtils.deserialize(new PubSubMessage(message));
                    // The onError closure gets the original throwable as its second argument.
                    args[1] = throwable;
                    CallableUDFMethod callable = new CallableUDFMethod(onError, args, fusionContext, pageContext, rmd);
                    Executor.getInstance().submit(callable);
                } catch (Throwable e) {
                    if (throwable instanceof ApiException) {
                        ApiException apiException = (ApiException) throwable;
                        throw new PubSubApiException(apiException.getMessage(), apiException);
                    }
                    throw new PubSubException(RB.getString(PubSubClientImpl.class, "SUBSCRIBER_MESSAGE_HANDLER_ERROR"), e);
                }
            }
        };
    }

    @Override
    public MessageReceiverWithAckResponse getMessageHandler() {
        return receiver;
    }
}
