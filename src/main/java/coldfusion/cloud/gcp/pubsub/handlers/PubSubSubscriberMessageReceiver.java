/*
 * Pub/Sub MessageReceiver with separate success and error callbacks that implementations use to
 * route each delivered message.
 */
package coldfusion.cloud.gcp.pubsub.handlers;

import com.google.cloud.pubsub.v1.AckReplyConsumer;
import com.google.cloud.pubsub.v1.MessageReceiver;
import com.google.pubsub.v1.PubsubMessage;

interface PubSubSubscriberMessageReceiver extends MessageReceiver {
    void onSuccess(PubsubMessage message, AckReplyConsumer ack);
    void onError(PubsubMessage message, Throwable t);
}
