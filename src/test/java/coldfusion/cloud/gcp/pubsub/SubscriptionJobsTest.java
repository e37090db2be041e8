/*
 * Exercises creating, reading, updating, listing, detaching and deleting subscriptions, ack
 * deadlines and IAM policy, through a PubSubClient from StandInSupport and through the topic and
 * subscription objects it returns. StandInSupport builds the client the way the service producer
 * does, pointed at a local service on a free port. Each test makes its own topics and
 * subscriptions under uniqueId names, so tests running on the one service never reuse a name.
 * Expected errors are checked by exact text, read from the resource bundle PubSubClientImpl uses,
 * with the arguments filled in.
 */
package coldfusion.cloud.gcp.pubsub;

import static coldfusion.cloud.gcp.pubsub.StandInSupport.struct;
import static coldfusion.cloud.gcp.pubsub.StandInSupport.uniqueId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coldfusion.cloud.exception.ValidationException;
import coldfusion.cloud.gcp.pubsub.exception.MinMaxRangeException;
import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.impl.PubSubClientImpl;
import coldfusion.runtime.Array;
import coldfusion.runtime.Struct;
import coldfusion.util.RB;

import com.google.api.gax.rpc.FailedPreconditionException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * The subscription jobs through the client as the host builds it, and through the topic and
 * subscription objects it returns.
 */
class SubscriptionJobsTest {

    /**
     * Each test instance gets its own client for an empty service config; the first call in the
     * JVM also starts the local service and sets the https proxy properties to reach it.
     */
    private final PubSubClient client = StandInSupport.client();

    /**
     * Returns the id, not a topic object, because callers pass it on as "topicName" or as a
     * dead-letter topic.
     */
    private String topic() {
        String id = uniqueId("topic");
        client.createTopic(id);
        return id;
    }

    /**
     * Only the topic and a fresh subscription name are given, so every other option keeps the
     * service's default.
     */
    private PubSubSubscription subscribe(String topicId) {
        return client.subscribe(struct("topicName", topicId, "subscriptionName", uniqueId("sub")));
    }

    /**
     * assertThrows accepts the given type or a subtype; the message must equal the bundle text for
     * key, formatted with args the way PubSubClientImpl looks it up.
     */
    private static void assertText(Class<? extends Throwable> type, Executable call, String key, Object... args) {
        assertEquals(RB.getString(PubSubClientImpl.class, key, args), assertThrows(type, call).getMessage());
    }

    /**
     * An endpoint alone is enough for the push type, while push with no pushConfig at all is
     * refused below.
     */
    private static Struct push(String endpoint) {
        return struct("type", "push", "pushConfig", struct("pushEndpoint", endpoint));
    }

    @Test
    void subscribeWithEveryOptionAndGetItBack() {
        String topicId = topic();
        String deadLetter = topic();
        String id = uniqueId("sub");
        // Every creation option is set at once; several come back in a normalised form, as the
        // checks below show.
        client.subscribe(struct("topicName", topicId, "subscriptionName", id, "ackDeadlineSeconds", 30,
                "labels", struct("team", "a"), "messageRetentionDuration", "1h", "filter", "attributes.k = 'v'",
                "retainAckedMessages", true, "enableExactlyOnceDelivery", true, "enableMessageOrdering", true,
                "deadLetterPolicy", struct("enable", true, "deadLetterTopic", deadLetter, "maxDeliveryAttempts", 7),
                "retryPolicy", struct("minimumBackoff", "10s", "maximumBackoff", "1m"),
                "expirationPolicy", struct("ttl", "2d")));

        PubSubSubscription got = client.getSubscription(id);
        assertEquals(id, got.getId());
        assertEquals(topicId, got.getTopicId());
        assertEquals(30, got.getAckDeadlineSeconds());
        assertEquals(Map.of("team", "a"), got.getLabels());
        assertEquals("1h", got.getMessageRetentionDuration());
        // The filter comes back with its single quotes changed to double quotes.
        assertEquals("attributes.k = \"v\"", got.getFilter());
        assertTrue(got.isRetainAckedMessages() && got.isEnableExactlyOnceDelivery() && got.isEnableMessageOrdering());
        assertEquals(7, got.getDeadLetterPolicy().get("maxDeliveryAttempts"));
        // The dead-letter topic goes in as a bare id but reads back as a full resource name, so
        // only its suffix is checked.
        assertTrue(((String) got.getDeadLetterPolicy().get("deadLetterTopic")).endsWith("/topics/" + deadLetter));
        assertEquals("10s", got.getRetryPolicy().get("minimumBackoff"));
        // Durations are normalised to seconds here: maximumBackoff "1m" reads back as "60s", while
        // "10s" stays as it was.
        assertEquals("60s", got.getRetryPolicy().get("maximumBackoff"));
        // The ttl of "2d" reads back as 2 × 86400 = "172800s", unlike messageRetentionDuration,
        // which keeps its given "1h".
        assertEquals("172800s", got.getExpirationPolicy().get("ttl"));
    }

    @Test
    void subscribeWithPushAndBigQueryDelivery() {
        String topicId = topic();
        // getPushConfig returns what the service stored, including nested attributes and the OIDC
        // token struct.
        Struct pushConfig = client.subscribe(struct("topicName", topicId, "subscriptionName", uniqueId("sub"),
                "deliveryConfig", struct("type", "push", "pushConfig", struct("pushEndpoint", "https://example.com/push",
                        "attributes", struct("x-goog-version", "v1"),
                        "oidcToken", struct("serviceAccountEmail", "sa@p.iam.gserviceaccount.com", "audience", "aud")))))
                .getPushConfig();
        assertEquals("https://example.com/push", pushConfig.get("pushEndpoint"));
        assertEquals(Map.of("x-goog-version", "v1"), pushConfig.get("attributes"));
        assertEquals("aud", ((Map) pushConfig.get("oidcToken")).get("audience"));

        // The type is given as "BIGQUERY" here and as "bigquery" in the next test; both forms are
        // accepted.
        Struct bigQuery = client.subscribe(struct("topicName", topicId, "subscriptionName", uniqueId("sub"),
                "deliveryConfig", struct("type", "BIGQUERY", "bigQueryConfig",
                        struct("table", "p.d.t", "writeSchema", true, "dropUnknownFields", true)))).getBigQueryConfig();
        assertEquals("p.d.t", bigQuery.get("table"));
        // The input key writeSchema reads back as writeMetadata.
        assertEquals(true, bigQuery.get("writeMetadata"));
        assertEquals(true, bigQuery.get("dropUnknownFields"));
    }

    @Test
    void topicSubscribesByIdAndByStruct() {
        String topicId = topic();
        PubSubTopic topic = client.getTopic(topicId);
        // A topic object's subscribe takes either a bare subscription id or a struct without
        // topicName; both bind the subscription to that topic.
        assertEquals(topicId, topic.subscribe(uniqueId("sub")).getTopicId());
        PubSubSubscription byStruct = topic.subscribe(struct("subscriptionName", uniqueId("sub"), "ackDeadlineSeconds", 20));
        assertEquals(topicId, byStruct.getTopicId());
        // The ack deadline is checked on a fresh read from the service, not on the object
        // subscribe returned.
        assertEquals(20, client.getSubscription(byStruct.getId()).getAckDeadlineSeconds());
    }

    @Test
    void subscribeRulesGiveTheirTexts() {
        String topicId = topic();
        Struct bigQuery = struct("type", "bigquery", "bigQueryConfig", struct("table", "p.d.t"));
        // Exactly-once delivery combined with either push or BigQuery delivery gives the same
        // error text.
        for (Struct delivery : List.of(push("https://example.com/push"), bigQuery)) {
            assertText(PubSubException.class, () -> client.subscribe(struct("topicName", topicId, "subscriptionName",
                    uniqueId("sub"), "enableExactlyOnceDelivery", true, "deliveryConfig", delivery)),
                    "CREATE_SUBSCRIPTION_ENABLE_EXACTLY_ONCE_DELIVERY");
        }
        // Push with no pushConfig is refused, and the text names the type in upper case as "PUSH"
        // although it was given as "push".
        assertText(PubSubException.class, () -> client.subscribe(struct("topicName", topicId, "subscriptionName",
                uniqueId("sub"), "deliveryConfig", struct("type", "push"))), "SUBSCRIPTION_DELIVERY_TYPE_VALIDATION", "PUSH");
        // A pushConfig under the pull type is refused, naming "PULL".
        assertText(PubSubException.class, () -> client.subscribe(struct("topicName", topicId, "subscriptionName",
                uniqueId("sub"), "deliveryConfig", struct("type", "pull", "pushConfig", struct("pushEndpoint", "https://e.com")))),
                "SUBSCRIPTION_PUSH_DELIVERY_TYPE_VALIDATION", "PULL");
        // A bigQueryConfig under the push type is refused with its own text.
        assertText(PubSubException.class, () -> client.subscribe(struct("topicName", topicId, "subscriptionName",
                uniqueId("sub"), "deliveryConfig", struct("type", "push", "bigQueryConfig", struct("table", "p.d.t")))),
                "SUBSCRIPTION_BIGQUERY_DELIVERY_TYPE_VALIDATION", "PUSH");
        // A minimumBackoff of 1m above a maximumBackoff of 10s throws MinMaxRangeException, whose
        // text names the maximum first and the minimum second.
        assertText(MinMaxRangeException.class, () -> client.subscribe(struct("topicName", topicId, "subscriptionName",
                uniqueId("sub"), "retryPolicy", struct("minimumBackoff", "1m", "maximumBackoff", "10s"))),
                "MIN_MAX_VALIDATION_ERROR", "maximumBackoff", "minimumBackoff");
        // Retention must lie between 10 minutes and 168 hours: "5m" is below the range and "8d" =
        // 192h above it; the text carries the field, the given value and the bounds "10M" and
        // "168h".
        for (String retention : List.of("5m", "8d")) {
            assertText(ValidationException.class, () -> client.subscribe(struct("topicName", topicId, "subscriptionName",
                    uniqueId("sub"), "messageRetentionDuration", retention)),
                    "DURATION_INVALID_RANGE", "messageRetentionDuration", retention, "10M", "168h");
        }
        // Subscribing again under an existing name is refused with that name in the text.
        String id = subscribe(topicId).getId();
        assertText(PubSubException.class, () -> client.subscribe(struct("topicName", topicId, "subscriptionName", id)),
                "SUBSCRIPTION_ALREADY_EXISTS", id);
    }

    @Test
    void updateSubscriptionChangesWhatItMay() {
        String topicId = topic();
        // The subscription starts with a dead-letter policy so that the second update below has
        // one to remove.
        String id = client.subscribe(struct("topicName", topicId, "subscriptionName", uniqueId("sub"),
                "deadLetterPolicy", struct("enable", true, "deadLetterTopic", topic(), "maxDeliveryAttempts", 5))).getId();
        // A retry policy without "enable" is applied, as at creation.
        PubSubSubscription updated = client.updateSubscription(struct("subscriptionName", id, "ackDeadlineSeconds", 60,
                "labels", struct("env", "test"), "messageRetentionDuration", "2h", "retainAckedMessages", true,
                "retryPolicy", struct("minimumBackoff", "5s"), "expirationPolicy", struct("enable", true, "ttl", "3d"),
                "deliveryConfig", push("https://example.com/push")));
        assertEquals(60, updated.getAckDeadlineSeconds());
        assertEquals(Map.of("env", "test"), updated.getLabels());
        assertEquals("2h", updated.getMessageRetentionDuration());
        assertTrue(updated.isRetainAckedMessages());
        assertEquals("5s", updated.getRetryPolicy().get("minimumBackoff"));
        // The ttl "3d" reads back as 3 × 86400 = "259200s".
        assertEquals("259200s", updated.getExpirationPolicy().get("ttl"));
        assertEquals("https://example.com/push", updated.getPushConfig().get("pushEndpoint"));

        // "enable": false removes a policy; PULL clears the push endpoint.
        updated = client.updateSubscription(struct("subscriptionName", id, "retryPolicy", struct("enable", false),
                "deadLetterPolicy", struct("enable", false, "deadLetterTopic", topicId, "maxDeliveryAttempts", 5),
                "expirationPolicy", struct("enable", false), "deliveryConfig", struct("type", "pull")));
        // getSubscription exposes the underlying subscription message, whose has-checks show that
        // each policy is gone, not just emptied.
        assertFalse(updated.getSubscription().hasRetryPolicy());
        assertFalse(updated.getSubscription().hasExpirationPolicy());
        assertFalse(updated.getSubscription().hasDeadLetterPolicy());
        // getPushConfig still returns a struct after the switch, with an empty string, not null,
        // as the endpoint.
        assertEquals("", updated.getPushConfig().get("pushEndpoint"));
    }

    @Test
    void updateSubscriptionRefusesWhatItMayNot() {
        String topicId = topic();
        String id = subscribe(topicId).getId();
        // Topic, filter and message ordering can only be set at creation; naming any of them in an
        // update is refused with its own text.
        assertText(PubSubException.class, () -> client.updateSubscription(struct("subscriptionName", id,
                "topicName", topicId)), "UPDATE_SUBSCRIPTION_TOPIC");
        assertText(PubSubException.class, () -> client.updateSubscription(struct("subscriptionName", id,
                "filter", "attributes:k")), "UPDATE_SUBSCRIPTION_FILTER");
        assertText(PubSubException.class, () -> client.updateSubscription(struct("subscriptionName", id,
                "enableMessageOrdering", true)), "UPDATE_SUBSCRIPTION_ENABLE_MESSAGE_ORDERING");
        // Exactly-once delivery together with push delivery is refused in an update as it is at
        // creation.
        assertText(PubSubException.class, () -> client.updateSubscription(struct("subscriptionName", id,
                "enableExactlyOnceDelivery", true, "deliveryConfig", push("https://example.com/push"))),
                "UPDATE_SUBSCRIPTION_ENABLE_EXACTLY_ONCE_DELIVERY");
        // The refused update left exactly-once delivery off, so the check runs before anything is
        // applied.
        assertFalse(client.getSubscription(id).isEnableExactlyOnceDelivery());
    }

    @Test
    void subscriptionSettersUpdateTheSubscription() {
        String topicId = topic();
        // Each setter sends its change to the service at once; the checks below read the
        // subscription back with getSubscription.
        PubSubSubscription sub = subscribe(topicId);
        sub.setLabels(Map.of("a", "1"));
        // addLabels keeps "a" from the earlier setLabels and adds "b".
        sub.addLabels(Map.of("b", "2"));
        sub.setAckDeadlineSeconds(40);
        sub.setMessageRetentionDuration("3h");
        sub.setRetainAckedMessages(true);
        sub.setEnableExactlyOnceDelivery(true);
        // A ttl of "never" keeps an expiration policy but one with no ttl, which reads back as
        // null.
        sub.setExpirationPolicy(struct("enable", true, "ttl", "never"));
        sub.setRetryPolicy(struct("minimumBackoff", "1s", "maximumBackoff", "2s"));
        sub.setDeadLetterPolicy(struct("enable", true, "deadLetterTopic", topic(), "maxDeliveryAttempts", 10));
        sub.setDeliveryConfig(push("https://example.com/push"));
        assertTrue(sub.containsLabels("b"));

        PubSubSubscription got = client.getSubscription(sub.getId());
        assertEquals(Map.of("a", "1", "b", "2"), got.getLabels());
        assertEquals(40, got.getAckDeadlineSeconds());
        assertEquals("3h", got.getMessageRetentionDuration());
        assertTrue(got.isRetainAckedMessages() && got.isEnableExactlyOnceDelivery());
        assertNull(got.getExpirationPolicy().get("ttl"));
        assertEquals("2s", got.getRetryPolicy().get("maximumBackoff"));
        assertEquals(10, got.getDeadLetterPolicy().get("maxDeliveryAttempts"));
        assertEquals("https://example.com/push", got.getPushConfig().get("pushEndpoint"));
        // The object's own subscription message equals the fresh read, so the setters also kept
        // the object in step with the service.
        assertEquals(got.getSubscription(), sub.getSubscription());
    }

    @Test
    void listTopicSubscriptionsPagesThroughIds() {
        String topicId = topic();
        // The ids are sorted because the pages are compared with sorted order, i.e. the service
        // lists a topic's subscriptions in id order.
        List<String> ids = Stream.of(subscribe(topicId), subscribe(topicId), subscribe(topicId))
                .map(PubSubSubscription::getId).sorted().toList();
        // With three subscriptions and page size 2, the first page holds the first two ids and a
        // token; the page fetched with that token holds the third and no token.
        Struct first = client.listTopicSubscriptions(topicId, struct("pageSize", 2));
        assertEquals(ids.subList(0, 2), first.get("subscriptions"));
        Struct second = client.listTopicSubscriptions(topicId, struct("pageSize", 2,
                "nextPageToken", first.get("nextPageToken")));
        assertEquals(ids.subList(2, 3), second.get("subscriptions"));
        assertNull(second.get("nextPageToken"));
        // The topic object's listSubscriptions, called with no arguments, returns all three ids in
        // one page.
        assertEquals(ids, client.getTopic(topicId).listSubscriptions().get("subscriptions"));
    }

    @Test
    void listProjectSubscriptionsPagesThroughSubscriptions() {
        String id = subscribe(topic()).getId();
        // The project listing holds every test's subscriptions, so it checks the page size of 1
        // and then follows tokens until none is left, collecting ids.
        Struct page = client.listProjectSubscriptions(struct("pageSize", 1));
        assertEquals(1, ((List<?>) page.get("subscriptions")).size());
        List<String> ids = new ArrayList<>();
        while (page.get("nextPageToken") != null) {
            page = client.listProjectSubscriptions(struct("nextPageToken", page.get("nextPageToken")));
            // Unlike the topic listing, which returns ids, the project listing returns
            // PubSubSubscription objects.
            for (Object sub : (List<?>) page.get("subscriptions")) {
                ids.add(((PubSubSubscription) sub).getId());
            }
        }
        assertTrue(ids.contains(id));
    }

    @Test
    void setDetachedDetachesOnlyWhenAskedAndThenNothingNewArrives() {
        String topicId = topic();
        PubSubSubscription sub = subscribe(topicId);
        // Passing false leaves the subscription attached, as the fresh read shows.
        sub.setDetached(false);
        assertFalse(client.getSubscription(sub.getId()).isDetached());

        // The call returns a status struct, and the local object reports itself detached
        // afterwards.
        assertEquals("Success", sub.setDetached(true).get("STATUS"));
        assertTrue(sub.isDetached());
        // publish returns a future; get waits until the message is published before the pull is
        // tried.
        client.publish(struct("topicName", topicId, "message", struct("data", "x"))).get();
        // The pull fails with a PubSubException wrapping the client library's
        // FailedPreconditionException, so a detached subscription can no longer be pulled.
        PubSubException e = assertThrows(PubSubException.class, () -> sub.pullMessages(struct("maxMessages", 10)));
        assertInstanceOf(FailedPreconditionException.class, e.getCause());
    }

    @Test
    void deleteSubscriptionAndMissingSubscriptions() {
        PubSubSubscription sub = subscribe(topic());
        String id = sub.getId();
        // After delete on the object, each client call below maps the missing subscription to the
        // same SUBSCRIPTION_NOT_FOUND text with its id.
        assertEquals("Success", sub.delete().get("STATUS"));
        assertText(PubSubException.class, () -> client.getSubscription(id), "SUBSCRIPTION_NOT_FOUND", id);
        assertText(PubSubException.class, () -> client.deleteSubscription(id), "SUBSCRIPTION_NOT_FOUND", id);
        assertText(PubSubException.class, () -> client.detachSubscription(id), "SUBSCRIPTION_NOT_FOUND", id);
        assertText(PubSubException.class, () -> client.updateSubscription(struct("subscriptionName", id,
                "ackDeadlineSeconds", 20)), "SUBSCRIPTION_NOT_FOUND", id);
    }

    @Test
    void modifyAckDeadlineOfZeroMakesAMessagePullableAgain() {
        String topicId = topic();
        PubSubSubscription sub = subscribe(topicId);
        Object messageId = client.publish(struct("topicName", topicId, "message", struct("data", "x"))).get();
        // The first pull returns the message with an ackId; the second returns an empty list
        // because the message is still leased until its ack deadline.
        List<Map> pulled = (List<Map>) sub.pullMessages(struct("maxMessages", 10)).get("messages");
        assertEquals(messageId, pulled.get(0).get("messageId"));
        assertEquals(List.of(), sub.pullMessages(struct("maxMessages", 10)).get("messages"));

        // A deadline of 0 for that ackId ends the lease at once, so the next pull delivers the
        // same message again.
        assertEquals("Success", sub.modifyAckDeadline(struct("ackIds", List.of(pulled.get(0).get("ackId")),
                "ackDeadlineSeconds", 0)).get("STATUS"));
        pulled = (List<Map>) sub.pullMessages(struct("maxMessages", 10)).get("messages");
        assertEquals(messageId, pulled.get(0).get("messageId"));
    }

    @Test
    void iamPolicyOfTheSubscriptionObject() {
        PubSubSubscription sub = subscribe(topic());
        // Members go in as a script Array inside the binding, and come back as a plain list.
        Struct binding = struct("role", "roles/pubsub.subscriber", "members", new Array(List.of("user:a@example.com")));
        sub.setIAMPolicy(struct("bindings", new Array(List.of(binding))));
        List<Map> bindings = (List<Map>) sub.getIAMPolicy(new Struct()).get("bindings");
        assertEquals("roles/pubsub.subscriber", bindings.get(0).get("role"));
        assertEquals(List.of("user:a@example.com"), bindings.get(0).get("members"));
        // testIAMPermissions returns the one permission asked for under "permissions".
        assertEquals(List.of("pubsub.subscriptions.consume"), sub.testIAMPermissions(struct("permissions",
                new Array(List.of("pubsub.subscriptions.consume")))).get("permissions"));
    }
}
