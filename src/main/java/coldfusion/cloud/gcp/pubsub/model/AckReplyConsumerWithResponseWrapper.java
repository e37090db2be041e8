/*
 * Wraps a Pub/Sub acknowledgement handle so that acking or nacking a received message returns the
 * runtime's Future built over the client library's response future.
 */
package coldfusion.cloud.gcp.pubsub.model;

import coldfusion.runtime.async.Future;

import com.google.cloud.pubsub.v1.AckReplyConsumerWithResponse;

public class AckReplyConsumerWithResponseWrapper {
    private AckReplyConsumerWithResponse ackReplyConsumerWithResponse;

    public AckReplyConsumerWithResponseWrapper(AckReplyConsumerWithResponse ackReplyConsumerWithResponse) {
        this.ackReplyConsumerWithResponse = ackReplyConsumerWithResponse;
    }

    /**
     * Neither call blocks; the outcome of the acknowledgement is read from the returned Future.
     */
    public Future ack() {
        return new Future(ackReplyConsumerWithResponse.ack());
    }

    public Future nack() {
        return new Future(ackReplyConsumerWithResponse.nack());
    }
}
