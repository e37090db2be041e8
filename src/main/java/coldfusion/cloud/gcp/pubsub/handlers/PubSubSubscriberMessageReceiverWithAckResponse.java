package coldfusion.cloud.gcp.pubsub.handlers;

import com.google.cloud.pubsub.v1.AckReplyConsumerWithResponse;
import com.google.cloud.pubsub.v1.MessageReceiverWithAckResponse;
import com.google.pubsub.v1.PubsubMessage;

/**
 * Variant of the receiver contract for receivers that acknowledge with a response, with separate
 * success and error paths.
 */
interface PubSubSubscriberMessageReceiverWithAckResponse extends MessageReceiverWithAckResponse {
    void onSuccess(PubsubMessage message, AckReplyConsumerWithResponse ack);
    void onError(PubsubMessage message, Throwable t);
}
