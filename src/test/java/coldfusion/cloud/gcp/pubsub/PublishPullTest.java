/*
 * Exercises publishing and pulling end to end: each test builds a client from an optional
 * service-config struct, creates a topic with one subscription through topicWithSubscription,
 * publishes through the client or a PubSubTopic, then pulls through pull, which asserts a Success
 * status and returns the message structs. The get() of each publish future yields the message id,
 * and dataById keys pulled data by those ids, so comparisons do not depend on delivery order. Each
 * test makes fresh unique ids, so tests share no topics or subscriptions.
 */
package coldfusion.cloud.gcp.pubsub;

import static coldfusion.cloud.gcp.pubsub.StandInSupport.struct;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.impl.PubSubClientImpl;
import coldfusion.runtime.Array;
import coldfusion.runtime.Closure;
import coldfusion.runtime.Struct;
import coldfusion.runtime.TemplateProxy;
import coldfusion.runtime.async.Future;
import coldfusion.util.RB;

import com.google.api.gax.rpc.NotFoundException;

import java.awt.Point;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Publishing and pulling, reached as the host reaches them: a client from the producer for a
 * service-config struct, and the topic and subscription objects it returns.
 */
class PublishPullTest {

    /** Publisher settings with message ordering on and the other settings a config may carry. */
    private static final Struct ORDERING = struct("publisherSettings", struct("enableMessageOrdering", true,
            "enableCompression", true, "compressionBytesThreshold", 16, "endpoint", "localhost:443",
            "retrySettings", struct("totalTimeout", "30s", "maxAttempts", 3),
            "executorProvider", struct("threadCount", 2, "threadNamePrefix", "publish-test")));

    /** Creates a topic with one subscription; returns the subscription id. */
    private static String topicWithSubscription(PubSubClient client, String topicId) {
        // The topic is created first because the subscription names it by id in topicName.
        client.createTopic(topicId);
        String subscriptionId = StandInSupport.uniqueId("sub");
        client.subscribe(struct("topicName", topicId, "subscriptionName", subscriptionId));
        return subscriptionId;
    }

    @SuppressWarnings("unchecked")
    private static List<Struct> pull(PubSubClient client, String subscriptionId) {
        // Asks for at most 10 messages, more than any test here publishes (six at most), so the
        // tests rely on one pull returning everything deliverable.
        Struct response = client.pullMessages(struct("subscriptionName", subscriptionId, "maxMessages", 10));
        // STATUS is checked here so every caller fails at once on an unsuccessful pull, before
        // reading the messages list.
        assertEquals("Success", response.get("STATUS"));
        // Unchecked cast; each message struct carries keys such as messageId, data, attributes,
        // orderingKey, publishTime, ackId and deliveryAttempts.
        return (List<Struct>) response.get("messages");
    }

    /**
     * Maps each message id to its data so results compare against maps built from the ids publish
     * returned; a message delivered twice under one id collapses into a single entry.
     */
    private static Map<Object, Object> dataById(List<Struct> messages) {
        Map<Object, Object> data = new HashMap<>();
        messages.forEach(message -> data.put(message.get("messageId"), message.get("data")));
        return data;
    }

    @Test
    void eachKindOfDataIsPulledBackAsPublished() {
        PubSubClient client = StandInSupport.client();
        String topicId = StandInSupport.uniqueId("topic");
        String subscriptionId = topicWithSubscription(client, topicId);
        PubSubTopic topic = client.getTopic(topicId);
        // Mixes string, integer, decimal, boolean and array values to check that each kind
        // survives the round trip inside a struct.
        Struct struct = struct("name", "Ann", "age", 30, "score", 2.5, "active", true, "tags", new Array(List.of("a", "b")));
        Array array = new Array(List.of("one", 2, struct("k", "v")));

        Map<Object, Object> expected = new HashMap<>();
        // The data has non-ASCII characters to check that text keeps its encoding on the way
        // through.
        expected.put(client.publish(struct("topicName", topicId, "message", struct("data", "héllo €"))).get(), "héllo €");
        // Byte data is pulled back as the decoded UTF-8 string, not as a byte array.
        expected.put(client.publish(struct("topicName", topicId, "message",
                struct("data", "raw bytes".getBytes(StandardCharsets.UTF_8)))).get(), "raw bytes");
        expected.put(topic.publish(struct("data", struct)).get(), struct);
        expected.put(topic.publish(struct("data", array)).get(), array);
        // A component proxy does not come back as an object but as a struct naming its type, with
        // its data as a JSON string.
        expected.put(topic.publish(struct("data", new TemplateProxy("Person", struct("name", "Ann")))).get(),
                struct("type", "TemplateProxy", "data", "{\"name\":\"Ann\"}"));
        // A serialized object of a class outside the script types is not read back as an object.
        Object pointId = topic.publish(struct("data", new Point(1, 2))).get();

        Map<Object, Object> pulled = dataById(pull(client, subscriptionId));
        // The Point entry is removed first and only checked to be a String, so the remaining map
        // can be compared exactly with expected.
        assertInstanceOf(String.class, pulled.remove(pointId));
        assertEquals(expected, pulled);
    }

    @Test
    void clientWithoutServiceConfigPublishesAndPulls() {
        // Passing null checks that a client can be built with no service-config struct at all.
        PubSubClient client = StandInSupport.client(null);
        String topicId = StandInSupport.uniqueId("topic");
        String subscriptionId = topicWithSubscription(client, topicId);
        client.publish(struct("topicName", topicId, "message", struct("data", "no config"))).get();
        assertEquals("no config", pull(client, subscriptionId).get(0).get("data"));
    }

    @Test
    void attributesAndOrderingKeyRoundTrip() {
        // Built with ORDERING so the ordering key on this message is published by a client with
        // message ordering enabled.
        PubSubClient client = StandInSupport.client(ORDERING);
        String topicId = StandInSupport.uniqueId("topic");
        String subscriptionId = topicWithSubscription(client, topicId);

        Object messageId = client.publish(struct("topicName", topicId, "message", struct("data", "an ordered message body",
                "attributes", struct("origin", "test", "count", 3), "orderingKey", "key-1"))).get();

        List<Struct> messages = pull(client, subscriptionId);
        assertEquals(1, messages.size());
        Struct message = messages.get(0);
        assertEquals(messageId, message.get("messageId"));
        assertEquals("an ordered message body", message.get("data"));
        // Attribute values come back as strings: the integer 3 published under count is pulled as
        // "3".
        assertEquals(struct("origin", "test", "count", "3"), message.get("attributes"));
        assertEquals("key-1", message.get("orderingKey"));
        // publishTime and ackId are set at delivery, so only their presence as non-empty strings
        // is checked.
        assertFalse(((String) message.get("publishTime")).isEmpty());
        assertFalse(((String) message.get("ackId")).isEmpty());
        // A message on its first delivery reports 0 delivery attempts.
        assertEquals(0, message.get("deliveryAttempts"));
    }

    @Test
    void acknowledgedMessagesAreNotDeliveredAgain() {
        PubSubClient client = StandInSupport.client();
        String topicId = StandInSupport.uniqueId("topic");
        String subscriptionId = topicWithSubscription(client, topicId);
        PubSubSubscription subscription = client.getSubscription(subscriptionId);
        Object acked = client.publish(struct("topicName", topicId, "message", struct("data", "acked"))).get();
        Object unacked = client.publish(struct("topicName", topicId, "message", struct("data", "unacked"))).get();

        // Every ack id is collected for the deadline change below, while the ack id of the message
        // to acknowledge is kept apart.
        List<String> ackIds = new ArrayList<>();
        String ackedAckId = null;
        for (Struct message : pull(client, subscriptionId)) {
            ackIds.add((String) message.get("ackId"));
            if (acked.equals(message.get("messageId"))) {
                ackedAckId = (String) message.get("ackId");
            }
        }
        assertEquals(2, ackIds.size());
        // Only the first message is acknowledged, through the subscription object rather than the
        // client.
        assertEquals("Success", subscription.acknowledgeMessages(struct("ackIds", List.of(ackedAckId))).get("STATUS"));
        // Both leases end now instead of after the ack deadline: only the unacknowledged message comes back.
        client.modifyAckDeadline(struct("subscriptionName", subscriptionId, "ackIds", ackIds, "ackDeadlineSeconds", 0));

        // After the zero deadline both leases have ended, but the acknowledged message is gone,
        // leaving one entry.
        assertEquals(Map.of(unacked, "unacked"), dataById(pull(client, subscriptionId)));
    }

    @Test
    void publishAllOutstandingSendsTheBatch() throws InterruptedException {
        // Thresholds of 1000 messages, 10,000,000 bytes and a 10-minute delay hold both messages
        // in the batch, so they go out only when publishAllOutstanding flushes them.
        PubSubClient client = StandInSupport.client(struct("publisherSettings", struct("batchingSettings",
                struct("elementCountThreshold", 1000, "requestByteThreshold", 10000000, "delayThreshold", "10m"))));
        String topicId = StandInSupport.uniqueId("topic");
        String subscriptionId = topicWithSubscription(client, topicId);
        PubSubTopic topic = client.getTopic(topicId);
        Future first = topic.publish(struct("data", "first"));
        Future second = topic.publish(struct("data", "second"));

        // Flushes the held batch; the futures then complete asynchronously, hence the polling
        // below.
        assertEquals("Success", topic.publishAllOutstanding().get("STATUS"));
        // Polls every 20 ms for up to 10 seconds instead of blocking on get(), so a batch that
        // never goes out fails the assertion below rather than hanging.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!(first.isDone() && second.isDone()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(first.isDone() && second.isDone());
        // Both futures are done by now, so get() returns their message ids without waiting.
        assertEquals(Map.of(first.get(), "first", second.get(), "second"), dataById(pull(client, subscriptionId)));
    }

    @Test
    void resumePublishReleasesAFailedOrderingKey() {
        PubSubClient client = StandInSupport.client(ORDERING);
        String topicId = StandInSupport.uniqueId("topic");
        Struct ordered = struct("topicName", topicId, "message", struct("data", "ordered", "orderingKey", "key-1"));
        // The topic does not exist yet, so the publish fails and pauses the ordering key.
        assertThrows(NotFoundException.class, () -> client.publish(ordered).get());
        // Creating the topic is not enough on its own: the ordering key stays paused, so the same
        // publish still fails.
        String subscriptionId = topicWithSubscription(client, topicId);
        assertThrows(RuntimeException.class, () -> client.publish(ordered).get());

        PubSubTopic topic = client.getTopic(topicId);
        // resumePublish on the topic object releases the paused key; the same publish then
        // succeeds and is the only message pulled.
        assertEquals("Success", topic.resumePublish("key-1").get("STATUS"));
        Object messageId = client.publish(ordered).get();
        assertEquals(Map.of(messageId, "ordered"), dataById(pull(client, subscriptionId)));

        // An empty ordering key is refused by client.resumePublish with the bundle's
        // MESSAGE_ORDERING_KEY_NULL_EMPTY text.
        PubSubException e = assertThrows(PubSubException.class, () -> client.resumePublish(topicId, ""));
        assertEquals(RB.getString(PubSubClientImpl.class, "MESSAGE_ORDERING_KEY_NULL_EMPTY"), e.getMessage());
    }

    @Test
    void messageTransformerChangesWhatIsPublished() {
        List<Object> seen = new ArrayList<>();
        // Records the data it is handed and returns a new message with upper-cased data and only
        // its own attributes.
        Closure transformer = new Closure(args -> {
            Struct message = (Struct) args[0];
            seen.add(message.get("data"));
            return struct("data", message.get("data").toString().toUpperCase(), "attributes", struct("transformed", "yes"));
        });
        // Set under publisherSettings, the closure runs on each message before it is published.
        PubSubClient client = StandInSupport.client(struct("publisherSettings", struct("messageTransformer", transformer)));
        String topicId = StandInSupport.uniqueId("topic");
        String subscriptionId = topicWithSubscription(client, topicId);

        Object messageId = client.publish(struct("topicName", topicId, "message",
                struct("data", "plain", "attributes", struct("original", "yes")))).get();

        Struct message = pull(client, subscriptionId).get(0);
        // The transformer ran exactly once and saw the untransformed data.
        assertEquals(List.of("plain"), seen);
        assertEquals(messageId, message.get("messageId"));
        assertEquals("PLAIN", message.get("data"));
        // The returned struct replaces the message: the original attribute is gone, and the unset
        // orderingKey comes back as an empty string.
        assertEquals(struct("transformed", "yes"), message.get("attributes"));
        assertEquals("", message.get("orderingKey"));
    }

    @Test
    void pullingAMissingSubscriptionFails() {
        PubSubClient client = StandInSupport.client();
        // A missing subscription is reported as a PubSubException wrapping NotFoundException, with
        // NOT_FOUND in its message.
        PubSubException e = assertThrows(PubSubException.class,
                () -> client.pullMessages(struct("subscriptionName", StandInSupport.uniqueId("missing"), "maxMessages", 1)));
        assertInstanceOf(NotFoundException.class, e.getCause());
        assertTrue(e.getMessage().contains("NOT_FOUND"));
    }
}
