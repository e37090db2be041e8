/*
 * Registers onSuccess and onError closures on subscriptions, publishes to their topics and waits
 * on blocking queues that the closures fill. Each wait is bounded at ten seconds, so a delivery
 * that never comes fails the test instead of hanging it. The subscribe helper creates the topic
 * and a uniquely named subscription from optional metadata pairs. The cases cover flow control
 * from the client's subscriberSettings, exactly-once acks with responses, data that cannot be
 * read, and a setting that the Subscriber itself refuses.
 */
package coldfusion.cloud.gcp.pubsub;

import static coldfusion.cloud.gcp.pubsub.StandInSupport.struct;
import static coldfusion.cloud.gcp.pubsub.StandInSupport.uniqueId;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import coldfusion.cloud.exception.ValidationException;
import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.model.AckReplyConsumerWithResponseWrapper;
import coldfusion.cloud.gcp.pubsub.model.AckReplyConsumerWrapper;
import coldfusion.runtime.Closure;
import coldfusion.runtime.Struct;
import coldfusion.runtime.async.Future;

import com.google.cloud.pubsub.v1.AckResponse;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

/**
 * registerMessageHandler on a subscription object: closures called with the messages a Subscriber
 * receives, built from the service config's subscriber settings.
 */
class MessageHandlerTest {

    /**
     * A closure that returns null for any arguments, used where a handler is required but what it
     * receives is not checked.
     */
    private static final Closure IGNORE = new Closure(args -> null);

    private static PubSubSubscription subscribe(PubSubClient client, String topicId, Object... options) {
        client.createTopic(topicId);
        // Options come as alternating keys and values, such as enableExactlyOnceDelivery and true;
        // the topic and subscription names are put in afterwards, so options cannot change them.
        Struct metadata = struct(options);
        metadata.put("topicName", topicId);
        metadata.put("subscriptionName", uniqueId("sub"));
        return client.subscribe(metadata);
    }

    /** With at most one outstanding message, the second arrives only once the first is acked. */
    @Test
    void eachMessageReachesOnSuccessAndAnAckedOneIsNotDeliveredAgain() throws InterruptedException {
        // Allows one outstanding message and 1048576 bytes, which is 1024 times 1024.
        PubSubClient client = StandInSupport.client(struct("subscriberSettings", struct("flowControlSettings",
                struct("maxOutstandingElementCount", 1, "maxOutstandingRequestBytes", 1048576))));
        String topicId = uniqueId("topic");
        PubSubSubscription sub = subscribe(client, topicId);
        BlockingQueue<Object> received = new LinkedBlockingQueue<>();
        sub.registerMessageHandler(struct("onError", IGNORE, "onSuccess", new Closure(args -> {
            // The first argument is the message as a map whose data entry holds the published
            // value; the second is the ack consumer.
            received.add(((Map) args[0]).get("data"));
            ((AckReplyConsumerWrapper) args[1]).ack();
            return null;
        })));

        // Calling get waits until the publish completes, before the test starts waiting for
        // delivery.
        client.publish(struct("topicName", topicId, "message", struct("data", "x"))).get();
        assertEquals("x", received.poll(10, SECONDS));
        client.publish(struct("topicName", topicId, "message", struct("data", "y"))).get();
        assertEquals("y", received.poll(10, SECONDS));
        sub.delete();
    }

    @Test
    void withExactlyOnceDeliveryAckReturnsTheAckResponse() throws InterruptedException {
        PubSubClient client = StandInSupport.client();
        String topicId = uniqueId("topic");
        // Exactly-once delivery on the subscription, together with enableAckResponse below, makes
        // the second handler argument an ack consumer whose ack returns a Future.
        PubSubSubscription sub = subscribe(client, topicId, "enableExactlyOnceDelivery", true);
        BlockingQueue<Future> acks = new LinkedBlockingQueue<>();
        sub.registerMessageHandler(struct("enableAckResponse", true, "onError", IGNORE, "onSuccess",
                new Closure(args -> acks.add(((AckReplyConsumerWithResponseWrapper) args[1]).ack()))));

        client.publish(struct("topicName", topicId, "message", struct("data", "x"))).get();
        // The Future from ack gives SUCCESSFUL once the acknowledgement completes.
        assertEquals(AckResponse.SUCCESSFUL, acks.poll(10, SECONDS).get());
        sub.delete();
    }

    /** Message data whose first deserialization fails, so the first delivery cannot be handed over. */
    static final class ReadableOnSecondTry implements Serializable {
        /**
         * The flag is static, so across the whole JVM only the first deserialization of this class
         * fails, whichever instance it is.
         */
        private static final AtomicBoolean FAILED = new AtomicBoolean();
        String text = "x";

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            // compareAndSet succeeds only once, so the first read throws and every later read
            // passes.
            if (FAILED.compareAndSet(false, true)) {
                throw new IllegalStateException("unreadable");
            }
        }
    }

    @Test
    void onErrorGetsAMessageThatCannotBeHandedOver() throws InterruptedException {
        PubSubClient client = StandInSupport.client();
        String topicId = uniqueId("topic");
        PubSubSubscription sub = subscribe(client, topicId);
        BlockingQueue<Object[]> errors = new LinkedBlockingQueue<>();
        BlockingQueue<Object[]> successes = new LinkedBlockingQueue<>();
        sub.registerMessageHandler(struct("onSuccess", new Closure(successes::add),
                "onError", new Closure(errors::add)));

        client.publish(struct("topicName", topicId, "message", struct("data", new ReadableOnSecondTry()))).get();
        Object[] error = errors.poll(10, SECONDS);
        // onError receives the message with its data as a map of the object's fields, text mapped
        // to x, and receives the exception from readObject as its second argument.
        assertEquals(Map.of("text", "x"), ((Map) error[0]).get("data"));
        assertEquals("unreadable", assertInstanceOf(IllegalStateException.class, error[1]).getMessage());
        // poll without a timeout returns at once; null shows that nothing reached onSuccess.
        assertNull(successes.poll());
        sub.delete();
    }

    @Test
    void aSubscriberThatCannotBeBuiltIsReportedAndHandlersAreRequired() {
        // A flow-control limit of 0 passes the config's checks but not the Subscriber's.
        PubSubClient client = StandInSupport.client(struct("subscriberSettings", struct("flowControlSettings",
                struct("maxOutstandingElementCount", 0, "maxOutstandingRequestBytes", 1048576))));
        // Creating the subscription still succeeds; the zero limit fails only when registration
        // builds the Subscriber.
        PubSubSubscription sub = subscribe(client, uniqueId("topic"));
        PubSubException e = assertThrows(PubSubException.class,
                () -> sub.registerMessageHandler(struct("onSuccess", IGNORE, "onError", IGNORE)));
        // The Subscriber's IllegalArgumentException reaches the caller wrapped in a
        // PubSubException.
        assertInstanceOf(IllegalArgumentException.class, e.getCause());

        // Both handlers are required: leaving out onError or onSuccess raises ValidationException.
        assertThrows(ValidationException.class, () -> sub.registerMessageHandler(struct("onSuccess", IGNORE)));
        assertThrows(ValidationException.class, () -> sub.registerMessageHandler(struct("onError", IGNORE)));
    }
}
