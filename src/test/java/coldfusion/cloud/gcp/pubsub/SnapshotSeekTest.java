/*
 * Tests snapshots, their labels and IAM policy, and seeking, through one client per test instance
 * and the PubSubSnapshot and PubSubSubscription objects it returns. topicAndSubscription and
 * snapshot build their metadata from optional key-value pairs and then add the ids with putAll, so
 * the ids win over an option of the same key. pull asks for up to 10 messages without
 * acknowledging them; pullAndAck also acknowledges them, which is what makes a later empty pull
 * and a replay after a seek observable. A seek must name a snapshot or a time, not both or
 * neither.
 */
package coldfusion.cloud.gcp.pubsub;

import static coldfusion.cloud.gcp.pubsub.StandInSupport.client;
import static coldfusion.cloud.gcp.pubsub.StandInSupport.struct;
import static coldfusion.cloud.gcp.pubsub.StandInSupport.uniqueId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.impl.PubSubClientImpl;
import coldfusion.runtime.Array;
import coldfusion.runtime.OleDateTime;
import coldfusion.runtime.Struct;
import coldfusion.util.RB;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Snapshots and seek, through the client as the host builds it and the objects it returns.
 */
class SnapshotSeekTest {

    /**
     * One day in milliseconds, 86,400,000, computed as a long so multiples such as 7 * DAY added
     * to timestamps stay long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final PubSubClient client = client();

    /** Creates a topic and a subscription to it (with extra subscription options); returns their ids. */
    private String[] topicAndSubscription(Object... options) {
        String topic = uniqueId("snap-topic");
        String subscription = uniqueId("snap-sub");
        client.createTopic(topic);
        // Options go in first and the ids after, so an option can never replace topicName or
        // subscriptionName.
        Struct metadata = struct(options);
        metadata.putAll(struct("topicName", topic, "subscriptionName", subscription));
        client.subscribe(metadata);
        return new String[] {topic, subscription};
    }

    private void publish(String topic, String data) {
        client.publish(struct("topicName", topic, "message", struct("data", data))).get();
    }

    /** Pulls what is deliverable now and returns the messages. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> pull(String subscription) {
        return (List<Map<String, Object>>) client.pullMessages(struct("subscriptionName", subscription, "maxMessages", 10))
                .get("messages");
    }

    /** Pulls the messages, acknowledges them and returns their data. */
    private List<Object> pullAndAck(String subscription) {
        List<Object> data = new ArrayList<>();
        // Ack ids are gathered into a script Array because acknowledgeMessages takes them inside
        // its metadata struct.
        Array ackIds = new Array();
        for (Map<String, Object> message : pull(subscription)) {
            data.add(message.get("data"));
            ackIds.add(message.get("ackId"));
        }
        // Skips the acknowledge call when nothing was pulled, so an empty ackIds list is never
        // sent.
        if (!ackIds.isEmpty()) {
            client.acknowledgeMessages(struct("subscriptionName", subscription, "ackIds", ackIds));
        }
        return data;
    }

    private PubSubSnapshot snapshot(String subscription, Object... options) {
        Struct metadata = struct(options);
        metadata.putAll(struct("snapshotName", uniqueId("snap"), "subscriptionName", subscription));
        return client.createSnapshot(metadata);
    }

    @Test
    void createSnapshotWithLabelsAndGetIt() {
        String[] ids = topicAndSubscription();
        // Taken before creation so the expiry can be bracketed between this moment and now, each
        // plus seven days.
        long before = System.currentTimeMillis();
        PubSubSnapshot created = snapshot(ids[1], "labels", struct("env", "dev"));

        PubSubSnapshot snapshot = client.getSnapshot(created.getId());
        assertEquals(created.getName(), snapshot.getName());
        assertTrue(snapshot.getName().endsWith("/snapshots/" + created.getId()));
        assertTrue(snapshot.getTopic().endsWith("/topics/" + ids[0]));
        assertEquals(Map.of("env", "dev"), snapshot.getLabels());
        assertTrue(snapshot.hasExpireTime());
        long expires = snapshot.getExpireTime().getTime();
        // The default expiry is seven days after creation: with before = T, expires must lie
        // between T + 604,800,000 and now + 604,800,000.
        assertTrue(expires >= before + 7 * DAY && expires <= System.currentTimeMillis() + 7 * DAY);
    }

    @Test
    void updateSnapshotAndObjectLabels() {
        PubSubSnapshot snapshot = snapshot(topicAndSubscription()[1], "labels", struct("env", "dev"));
        // updateSnapshot replaces the labels: env is gone and only team remains.
        PubSubSnapshot updated = client.updateSnapshot(struct("snapshotName", snapshot.getId(), "labels", struct("team", "a")));
        assertEquals(Map.of("team", "a"), updated.getLabels());

        // setLabels replaces and addLabels merges, and both reach the copy that getSnapshot reads
        // back.
        snapshot.setLabels(Map.of("k", "v"));
        snapshot.addLabels(Map.of("k2", "v2"));
        assertTrue(snapshot.containsLabels("k2"));
        assertEquals(Map.of("k", "v", "k2", "v2"), client.getSnapshot(snapshot.getId()).getLabels());
        // An empty label map is refused with LABEL_NULL_OR_EMPTY_ERROR.
        PubSubException e = assertThrows(PubSubException.class, () -> snapshot.addLabels(Map.of()));
        assertEquals(RB.getString(PubSubClientImpl.class, "LABEL_NULL_OR_EMPTY_ERROR"), e.getMessage());
    }

    @Test
    @SuppressWarnings("unchecked")
    void listSnapshotsPageByPage() {
        String[] ids = topicAndSubscription();
        String first = snapshot(ids[1]).getId();
        String second = snapshot(ids[1]).getId();

        // With page size 1 the topic's two snapshots come back one per page as plain ids, in
        // creation order; the second page has no next token.
        Struct page = client.listTopicSnapshots(ids[0], struct("pageSize", 1));
        assertEquals(List.of(first), page.get("snapshots"));
        page = client.getTopic(ids[0]).listSnapshots(struct("pageSize", 1, "nextPageToken", page.get("nextPageToken")));
        assertEquals(List.of(second), page.get("snapshots"));
        assertNull(page.get("nextPageToken"));

        // Project listing returns PubSubSnapshot objects and may include snapshots of other tests,
        // so pages are followed until nextPageToken is null and only containment is checked.
        List<String> all = new ArrayList<>();
        Struct listMetadata = struct("pageSize", 1);
        do {
            page = client.listProjectSnapshots(listMetadata);
            for (PubSubSnapshot snapshot : (List<PubSubSnapshot>) page.get("snapshots")) {
                all.add(snapshot.getId());
            }
            // The token of each page goes into the same metadata struct for the next call.
            listMetadata.put("nextPageToken", page.get("nextPageToken"));
        } while (page.get("nextPageToken") != null);
        assertTrue(all.containsAll(List.of(first, second)));
    }

    @Test
    void deleteSnapshotByClientAndObject() {
        String subscription = topicAndSubscription()[1];
        String byClient = snapshot(subscription).getId();
        PubSubSnapshot byObject = snapshot(subscription);

        assertEquals("Success", client.deleteSnapshot(byClient).get("STATUS"));
        assertEquals("Success", byObject.delete().get("STATUS"));
        for (String id : List.of(byClient, byObject.getId())) {
            PubSubException e = assertThrows(PubSubException.class, () -> client.getSnapshot(id));
            assertEquals(RB.getString(PubSubClientImpl.class, "SNAPSHOT_NOT_FOUND", id), e.getMessage());
        }
        // Deleting an already deleted snapshot fails with the same SNAPSHOT_NOT_FOUND text.
        PubSubException e = assertThrows(PubSubException.class, () -> client.deleteSnapshot(byClient));
        assertEquals(RB.getString(PubSubClientImpl.class, "SNAPSHOT_NOT_FOUND", byClient), e.getMessage());
    }

    @Test
    void iamPolicyOnTheSnapshotObject() {
        PubSubSnapshot snapshot = snapshot(topicAndSubscription()[1]);
        Struct binding = struct("role", "roles/pubsub.viewer", "members", new Array(List.of("user:a@example.com")));
        // setIAMPolicy sets the viewer binding and addIAMPolicy adds the editor binding after it,
        // as the role order checked below shows.
        snapshot.setIAMPolicy(struct("bindings", new Array(List.of(binding))));
        snapshot.addIAMPolicy(struct("bindings", new Array(List.of(struct("role", "roles/pubsub.editor",
                "members", new Array(List.of("user:b@example.com")))))));

        // The client reads the policy by snapshot id with resourceType SNAPSHOT; the object's
        // getIAMPolicy with an empty struct must return the same policy.
        Struct policy = client.getIAMPolicy(struct("resourceName", snapshot.getId(), "resourceType", "SNAPSHOT"));
        assertEquals(List.of("roles/pubsub.viewer", "roles/pubsub.editor"),
                ((List<?>) policy.get("bindings")).stream().map(b -> ((Map<?, ?>) b).get("role")).toList());
        assertEquals(policy, snapshot.getIAMPolicy(new Struct()));
        // The one permission asked for is returned as granted.
        assertEquals(List.of("pubsub.snapshots.get"),
                snapshot.testIAMPermissions(struct("permissions", new Array(List.of("pubsub.snapshots.get")))).get("permissions"));
    }

    @Test
    void seekToSnapshotReplaysMessagesAckedAfterIt() {
        String[] ids = topicAndSubscription();
        publish(ids[0], "one");
        publish(ids[0], "two");
        // Taken while both messages are still unacknowledged, so the snapshot keeps them for
        // replay.
        PubSubSnapshot snapshot = snapshot(ids[1]);
        assertEquals(List.of("one", "two"), pullAndAck(ids[1]));
        assertEquals(List.of(), pull(ids[1]));

        // Seeking to the snapshot restores its unacknowledged state, so both acknowledged messages
        // are delivered again.
        assertEquals("Success", client.seekMessages(struct("subscriptionName", ids[1], "snapshotName", snapshot.getId()))
                .get("STATUS"));
        assertEquals(List.of("one", "two"), pullAndAck(ids[1]));
    }

    @Test
    void seekToTimeReplaysMessagesPublishedAfterIt() {
        // retainAckedMessages keeps acknowledged messages so that a seek to an earlier time can
        // bring them back.
        String[] ids = topicAndSubscription("retainAckedMessages", true);
        PubSubSubscription subscription = client.getSubscription(ids[1]);
        // One millisecond before now, so the publish that follows is later than the seek time.
        OleDateTime beforePublish = new OleDateTime(System.currentTimeMillis() - 1);
        publish(ids[0], "one");
        assertEquals(List.of("one"), pullAndAck(ids[1]));
        assertEquals(List.of(), pull(ids[1]));

        assertEquals("Success", subscription.seekMessages(struct("timestamp", beforePublish)).get("STATUS"));
        assertEquals(List.of("one"), pullAndAck(ids[1]));
    }

    @Test
    void seekNeedsExactlyOneOfSnapshotAndTime() {
        String subscription = topicAndSubscription()[1];
        String snapshot = snapshot(subscription).getId();

        // Omitting both snapshotName and timestamp, and giving both, each fail with their own
        // bundle message.
        PubSubException neither = assertThrows(PubSubException.class,
                () -> client.seekMessages(struct("subscriptionName", subscription)));
        assertEquals(RB.getString(PubSubClientImpl.class, "SEEK_MESSAGE_SNAPSHOT_OR_TIMESTAMP_MISSING_VALIDATION_ERROR"),
                neither.getMessage());
        PubSubException both = assertThrows(PubSubException.class, () -> client.seekMessages(struct(
                "subscriptionName", subscription, "snapshotName", snapshot, "timestamp", new OleDateTime(0L))));
        assertEquals(RB.getString(PubSubClientImpl.class, "SEEK_MESSAGE_SNAPSHOT_OR_TIMESTAMP_VALIDATION_ERROR"),
                both.getMessage());
    }
}
