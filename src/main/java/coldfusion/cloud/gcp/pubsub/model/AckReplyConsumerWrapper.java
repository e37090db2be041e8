package coldfusion.cloud.gcp.pubsub.model;

import com.google.cloud.pubsub.v1.AckReplyConsumer;

/**
 * Hands a received message's ack consumer to script code, which acks or nacks the message.
 */
public class AckReplyConsumerWrapper {
    /**
     * Final, so a wrapper always acts on the same message's consumer.
     */
    private final AckReplyConsumer ackReplyConsumer;

    /**
     * Wraps the ack consumer of one received message.
     */
    public AckReplyConsumerWrapper(AckReplyConsumer ackReplyConsumer) {
        this.ackReplyConsumer = ackReplyConsumer;
    }

    /**
     * Acknowledges the message, so it is not delivered again.
     */
    public void ack() {
        ackReplyConsumer.ack();
    }

    /**
     * Declines the message, so it is delivered again.
     */
    public void nack() {
        // Asks for redelivery now rather than waiting for the ack deadline to run out.
        ackReplyConsumer.nack();
    }
}
