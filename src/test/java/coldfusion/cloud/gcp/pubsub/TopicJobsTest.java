/*
 * Exercises creating, reading, updating, listing and deleting topics through the client and
 * through PubSubTopic objects, with each test using its own uniqueId-named topics on the shared
 * local service that StandInSupport starts. Error messages are compared with texts from
 * PubSubClientImpl's resource bundle, arguments filled in.
 */
package coldfusion.cloud.gcp.pubsub;

import static coldfusion.cloud.gcp.pubsub.StandInSupport.struct;
import static coldfusion.cloud.gcp.pubsub.StandInSupport.uniqueId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.impl.PubSubClientImpl;
import coldfusion.runtime.Struct;
import coldfusion.util.RB;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The topic jobs of the client and of the topic object it returns, run against the stand-in.
 */
class TopicJobsTest {

    /**
     * Each test instance gets its own client for an empty service config from StandInSupport.
     */
    private final PubSubClient client = StandInSupport.client();

    /**
     * The "topics" entry of a listing holds PubSubTopic objects; this reduces them to their ids
     * for comparison.
     */
    @SuppressWarnings("unchecked")
    private static List<String> ids(Struct listed) {
        return ((List<PubSubTopic>) listed.get("topics")).stream().map(PubSubTopic::getId).collect(Collectors.toList());
    }

    @Test
    void createTopicWithLabelsAndRetention() {
        String id = uniqueId("create");
        PubSubTopic topic = client.createTopic(id, struct("labels", struct("env", "dev"), "messageRetentionDuration", "1h"));
        assertEquals(id, topic.getId());
        // getName is the full resource name under the project "standin-project", while getId is
        // the bare id.
        assertEquals("projects/standin-project/topics/" + id, topic.getName());
        assertEquals(Map.of("env", "dev"), topic.getLabels());
        assertEquals("1h", topic.getMessageRetentionDuration());
    }

    @Test
    void getTopic() {
        String id = uniqueId("get");
        client.createTopic(id, struct("labels", struct("team", "a")));
        PubSubTopic topic = client.getTopic(id);
        assertEquals(id, topic.getId());
        assertEquals(Map.of("team", "a"), topic.getLabels());
    }

    @Test
    void updateTopicChangesOnlyTheGivenFields() {
        String id = uniqueId("update");
        client.createTopic(id, struct("labels", struct("env", "dev"), "messageRetentionDuration", "1h"));
        // Only labels are given, so the retention set at creation is still "1h" on a fresh read,
        // while the label map read back is exactly the one given.
        PubSubTopic updated = client.updateTopic(id, struct("labels", struct("env", "prod", "team", "x")));
        assertEquals(Map.of("env", "prod", "team", "x"), updated.getLabels());
        assertEquals("1h", client.getTopic(id).getMessageRetentionDuration());
    }

    @Test
    void listTopicsPagesWithTheReturnedToken() {
        String first = uniqueId("list");
        String second = uniqueId("list");
        client.createTopic(first);
        client.createTopic(second);
        // A page size of 1000 lists enough to find both new topics among those other tests
        // created.
        Struct all = client.listTopics(struct("pageSize", 1000));
        assertEquals("Success", all.get("STATUS"));
        assertTrue(ids(all).containsAll(List.of(first, second)));

        // Two pages of size 1, linked by nextPageToken, hold different topics, so the token moves
        // on past the first page.
        Struct page1 = client.listTopics(struct("pageSize", 1));
        assertEquals(1, ids(page1).size());
        String token = (String) page1.get("nextPageToken");
        Struct page2 = client.listTopics(struct("pageSize", 1, "nextPageToken", token));
        assertEquals(1, ids(page2).size());
        assertNotEquals(ids(page1), ids(page2));
    }

    @Test
    void deleteTopic() {
        String id = uniqueId("delete");
        client.createTopic(id);
        assertEquals("Success", client.deleteTopic(id).get("STATUS"));
        // A second delete of the same id fails with TOPIC_NOT_FOUND.
        PubSubException e = assertThrows(PubSubException.class, () -> client.deleteTopic(id));
        assertEquals(RB.getString(PubSubClientImpl.class, "TOPIC_NOT_FOUND", id), e.getMessage());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void topicObjectChangesTheTopicOnTheService() {
        String id = uniqueId("object");
        PubSubTopic topic = client.createTopic(id);
        // The Struct is cast to a raw Map to fit the label setters.
        topic.setLabels((Map) struct("a", "1"));
        topic.addLabels((Map) struct("b", "2"));
        assertTrue(topic.containsLabels("b"));
        assertFalse(topic.containsLabels("c"));
        topic.setMessageRetentionDuration("20m");
        PubSubTopic stored = client.getTopic(id);
        assertEquals(Map.of("a", "1", "b", "2"), stored.getLabels());
        assertEquals("20m", stored.getMessageRetentionDuration());

        // Deleting through the object removes the topic from the service, so a later getTopic
        // throws.
        topic.delete();
        assertThrows(PubSubException.class, () -> client.getTopic(id));
    }

    @Test
    void topicErrorsGiveTheirTexts() {
        String missing = uniqueId("missing");
        PubSubException notFound = assertThrows(PubSubException.class, () -> client.getTopic(missing));
        assertEquals(RB.getString(PubSubClientImpl.class, "TOPIC_NOT_FOUND", missing), notFound.getMessage());

        String id = uniqueId("twice");
        client.createTopic(id);
        PubSubException exists = assertThrows(PubSubException.class, () -> client.createTopic(id));
        assertEquals(RB.getString(PubSubClientImpl.class, "TOPIC_ALREADY_EXISTS", id), exists.getMessage());

        // An empty id is refused with TOPIC_NULL_EMPTY, a text that takes no arguments.
        PubSubException empty = assertThrows(PubSubException.class, () -> client.createTopic(""));
        assertEquals(RB.getString(PubSubClientImpl.class, "TOPIC_NULL_EMPTY"), empty.getMessage());
    }
}
