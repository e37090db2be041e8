/*
 * Drives one client from StandInSupport through the host's invoke entry point and through direct
 * calls. The invoke tests show that method names match in any case, that the overload is chosen by
 * the count and types of arguments, and what each kind of mismatch throws. Asking again with the
 * same credential and an equal config returns the very same client, while a different config gives
 * another. Each call, a failed one included, leaves one monitoring record, in call order.
 */
package coldfusion.cloud.gcp.pubsub;

import static coldfusion.cloud.gcp.pubsub.StandInSupport.struct;
import static coldfusion.cloud.gcp.pubsub.StandInSupport.uniqueId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.impl.PubSubClientImpl;
import coldfusion.monitor.beans.TagAttributeList;
import coldfusion.monitor.util.RequestMonitorData;
import coldfusion.runtime.ObjectHandledInvokable;
import coldfusion.runtime.Struct;
import coldfusion.util.RB;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The client as the host holds it: script calls through invoke, one client per credential and
 * config, and the monitoring record each call leaves.
 */
class ClientInvokeTest {

    private final PubSubClient client = StandInSupport.client();
    /**
     * The same object seen through the host's invocation interface, so tests call methods by name
     * with an Object array; the third argument is null in every call here.
     */
    private final ObjectHandledInvokable script = (ObjectHandledInvokable) client;

    @Test
    void invokeDispatchesByNameAndArgumentShape() throws Throwable {
        String plain = uniqueId("invoke");
        PubSubTopic one = (PubSubTopic) script.invoke("createTopic", new Object[] {plain}, null);
        assertEquals(plain, one.getId());
        String labelled = uniqueId("invoke");
        // An upper-case name with a second struct argument picks the create form that takes
        // labels, and the labels come back as a plain map.
        PubSubTopic two = (PubSubTopic) script.invoke("CREATETOPIC", new Object[] {labelled, struct("labels", struct("k", "v"))}, null);
        assertEquals(Map.of("k", "v"), two.getLabels());

        assertEquals("Success", ((Struct) script.invoke("listTopics", new Object[0], null)).get("STATUS"));
        // A lower-case name with a paging struct; with pageSize 1 and two topics just created, the
        // page holds exactly one topic.
        Struct page = (Struct) script.invoke("listtopics", new Object[] {struct("pageSize", 1)}, null);
        assertEquals(1, ((List<?>) page.get("topics")).size());
    }

    @Test
    void invokeRefusesAWrongShapeAndAnUnknownName() {
        // A known name with an argument of the wrong type raises IllegalArgumentException with the
        // localized topic-create message, while an unknown name raises PubSubException with the
        // general not-found message.
        IllegalArgumentException shape = assertThrows(IllegalArgumentException.class,
                () -> script.invoke("createTopic", new Object[] {42}, null));
        assertEquals(RB.getString(PubSubClientImpl.class, "TOPIC_CREATE_METHOD_NOT_FOUND_ERROR", "createTopic"), shape.getMessage());

        PubSubException unknown = assertThrows(PubSubException.class, () -> script.invoke("renameTopic", new Object[0], null));
        assertEquals(RB.getString(PubSubClientImpl.class, "METHOD_NOT_FOUND_ERROR", "renameTopic"), unknown.getMessage());
    }

    @Test
    void sameCredentialAndConfigGiveTheSameClient() {
        assertSame(client, StandInSupport.client());
        Struct ordered = struct("publisherSettings", struct("enableMessageOrdering", true));
        PubSubClient configured = StandInSupport.client(ordered);
        // The settings struct is built anew but holds equal values, and the same client comes
        // back, so equal configs share one client.
        assertSame(configured, StandInSupport.client(struct("publisherSettings", struct("enableMessageOrdering", true))));
        assertNotSame(client, configured);
    }

    @Test
    void eachCallLeavesOneMonitoringRecord() {
        // Clears the current monitoring data so that only the three calls below are counted.
        RequestMonitorData.clearCurrent();
        String id = uniqueId("monitored");
        client.createTopic(id);
        client.getTopic(id);
        // Creating the same id a second time fails, which gives the third record a Failure status.
        assertThrows(PubSubException.class, () -> client.createTopic(id));

        List<TagAttributeList> records = RequestMonitorData.getCurrent().getRecords();
        assertEquals(3, records.size());
        TagAttributeList created = records.get(0);
        assertEquals("PUBSUB", created.get("service"));
        assertEquals("createTopic", created.get("api"));
        assertEquals("post", created.get("verb"));
        assertEquals("Success", created.get("status"));
        assertEquals(id, created.get("topic"));
        // The times are stored as text, so they are parsed before they are compared.
        assertTrue(Long.parseLong(created.get("endTime")) >= Long.parseLong(created.get("startTime")));
        assertEquals("getTopic", records.get(1).get("api"));
        assertEquals("Failure", records.get(2).get("status"));
    }
}
