/*
 * Runs the IAM policy calls on newly created topics. Each test creates its own uniquely named
 * topic, so it starts from an empty policy and sees no bindings from other tests. Bindings are
 * compared through a role=members text that keeps the policy's order, so both their content and
 * their order are checked.
 */
package coldfusion.cloud.gcp.pubsub;

import static coldfusion.cloud.gcp.pubsub.StandInSupport.struct;
import static coldfusion.cloud.gcp.pubsub.StandInSupport.uniqueId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import coldfusion.runtime.Array;
import coldfusion.runtime.Struct;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The IAM policy jobs of the client on a topic, run against the stand-in.
 */
class IamJobsTest {

    private final PubSubClient client = StandInSupport.client();

    private String topic() {
        String id = uniqueId("iam");
        client.createTopic(id);
        return id;
    }

    private static Struct binding(String role, String member) {
        // A binding with one member; the members are wrapped in the host's Array type.
        return struct("role", role, "members", new Array(List.of(member)));
    }

    /** The policy's bindings as "role=members" texts, in the order the policy holds them. */
    @SuppressWarnings("unchecked")
    private static List<String> bindings(Struct policy) {
        // Expects the policy to hold bindings as a list of maps with role and members keys; the
        // members print in list form, such as [m] for a single member m.
        return ((List<Map<String, Object>>) policy.get("bindings")).stream()
                .map(b -> b.get("role") + "=" + b.get("members")).collect(Collectors.toList());
    }

    @Test
    void getIAMPolicyOfANewTopic() {
        Struct policy = client.getIAMPolicy(struct("resourceName", topic(), "resourceType", "topic"));
        assertEquals(List.of(), bindings(policy));
        // A new topic has no bindings but still carries a non-empty etag that a later write can
        // quote.
        assertFalse(((String) policy.get("etag")).isEmpty());
    }

    @Test
    void setIAMPolicyWithTheEtagRead() {
        String id = topic();
        Struct read = client.getIAMPolicy(struct("resourceName", id, "resourceType", "topic"));
        // Passes the etag just read, and gives the resource type in upper case to show that it
        // matches in any case.
        Struct set = client.setIAMPolicy(struct("resourceName", id, "resourceType", "TOPIC", "etag", read.get("etag"),
                "bindings", new Array(List.of(binding("roles/pubsub.viewer", "user:a@example.com")))));
        assertEquals(List.of("roles/pubsub.viewer=[user:a@example.com]"), bindings(set));
        Struct stored = client.getIAMPolicy(struct("resourceName", id, "resourceType", "topic"));
        // Reading the policy again returns the bindings that were set, so the write was stored and
        // not only echoed back.
        assertEquals(bindings(set), bindings(stored));
    }

    @Test
    void addIAMPolicyKeepsEachBindingOnce() {
        String id = topic();
        client.setIAMPolicy(struct("resourceName", id, "resourceType", "topic",
                "bindings", binding("roles/pubsub.viewer", "user:a@example.com")));
        Struct added = client.addIAMPolicy(struct("resourceName", id, "resourceType", "topic",
                "bindings", binding("roles/pubsub.publisher", "user:b@example.com")));
        // The added binding comes after the existing one, so add keeps the stored bindings instead
        // of replacing them.
        List<String> expected = List.of("roles/pubsub.viewer=[user:a@example.com]", "roles/pubsub.publisher=[user:b@example.com]");
        assertEquals(expected, bindings(added));
        assertEquals(expected, bindings(client.getIAMPolicy(struct("resourceName", id, "resourceType", "topic"))));
    }

    @Test
    void testIAMPermissionsReturnsTheGrantedSubset() {
        Struct granted = client.testIAMPermissions(struct("resourceName", topic(), "resourceType", "topic",
                "permissions", new Array(List.of("pubsub.topics.get", "storage.buckets.get"))));
        // Of the two permissions asked about, only the Pub/Sub topic permission comes back; the
        // storage one is left out.
        assertEquals(List.of("pubsub.topics.get"), granted.get("permissions"));
    }
}
