/*
 * Adapts two CFML closures into a Pub/Sub MessageReceiver. Each delivery is converted into a CFML
 * value, and the onSuccess closure is queued on the shared Executor with an
 * AckReplyConsumerWrapper. If preparing or queuing that call fails, the onError closure is queued
 * with the message and the failure. The closures run with the context copies from the base class.
 */
package coldfusion.cloud.gcp.pubsub.handlers;

import coldfusion.cloud.Executor;
import coldfusion.cloud.gcp.pubsub.exception.PubSubApiException;
import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.impl.PubSubClientImpl;
import coldfusion.cloud.gcp.pubsub.model.AckReplyConsumerWrapper;
import coldfusion.cloud.gcp.pubsub.model.PubSubMessage;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.filter.FusionContext;
import coldfusion.monitor.util.RequestMonitorData;
import coldfusion.runtime.Closure;
import coldfusion.runtime.NeoPageContext;
import coldfusion.runtime.async.CallableUDFMethod;
import coldfusion.util.RB;

import com.google.api.gax.rpc.ApiException;
import com.google.cloud.pubsub.v1.AckReplyConsumer;
import com.google.cloud.pubsub.v1.MessageReceiver;
import com.google.pubsub.v1.PubsubMessage;

public class SubscriberMessageHandler extends AbstractSubscriberMessageHandler<MessageReceiver> {

    public SubscriberMessageHandler(Closure onSuccess,
                                    Closure onError,
                                    FusionContext fcontext,
                                    NeoPageContext pageContext,
                                    RequestMonitorData rmd) {
        super(fcontext, pageContext, rmd);
        receiver = new PubSubSubscriberMessageReceiver() {
            @Override
            public void receiveMessage(PubsubMessage pubsubMessage, AckReplyConsumer ackReplyConsumer) {
                // Every delivery takes the success path. The error path runs only when that path
                // cannot be prepared or queued.
                onSuccess(pubsubMessage, ackReplyConsumer);
            }

            @Override
            public void onSuccess(PubsubMessage pubsubMessage, AckReplyConsumer ackReplyConsumer) {
                try {
                    Object[] args = new Object[2];
                    args[0] = PubSubServiceUtils.deserialize(new PubSubMessage(pubsubMessage));
                    // The closure receives the ack handle as a wrapper. This method neither acks
                    // nor nacks, so acknowledging is left to the closure.
                    args[1] = new AckReplyConsumerWrapper(ackReplyConsumer);
                    CallableUDFMethod callable = new CallableUDFMethod(onSuccess, args, fusionContext, pageContext, rmd);
                    // Queuing returns at once, so receiveMessage finishes before the closure runs.
                    // Exceptions thrown later inside the closure are not caught here.
                    Executor.getInstance().submit(callable);
                } catch (Throwable ex) {
                    // The onError closure gets the same message plus the failure that occurred
                    // while it was being queued.
                    onError(pubsubMessage, ex);
                }
            }

            @Override
            public void onError(PubsubMessage message, Throwable throwable) {
                try {
                    Object[] args = new Object[2];
                    args[0] = PubSubServiceUtils.deserialize(new PubSubMessage(message));
                    // The throwable is passed to the closure as-is, without wrapping.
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
    public MessageReceiver getMessageHandler() {
        return receiver;
    }
}
