/*
 * Tests schema creation, lookup, listing, validation and deletion, and topics bound to a schema,
 * through one client per test instance and the PubSubSchema and PubSubTopic objects it returns.
 * createSchema makes a uniquely named Avro schema from DEFINITION, while BAD_DEFINITION is
 * truncated JSON that must be rejected. Failures are checked against the bundle texts for
 * PubSubClientImpl, so a changed bundle key or argument order shows up here. Schema types, views
 * and encodings are passed in mixed case and read back upper case.
 */
package coldfusion.cloud.gcp.pubsub;

import static coldfusion.cloud.gcp.pubsub.StandInSupport.client;
import static coldfusion.cloud.gcp.pubsub.StandInSupport.struct;
import static coldfusion.cloud.gcp.pubsub.StandInSupport.uniqueId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.impl.PubSubClientImpl;
import coldfusion.monitor.beans.TagAttributeList;
import coldfusion.monitor.util.RequestMonitorData;
import coldfusion.runtime.Struct;
import coldfusion.util.RB;

import com.google.api.gax.rpc.InvalidArgumentException;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Schemas and schema-checked topics, through the client as the host builds it and the objects it
 * returns.
 */
class SchemaJobsTest {

    /**
     * An Avro record named Item with a single string field n; the JSON and binary messages in the
     * tests are built to match it.
     */
    private static final String DEFINITION =
            "{\"type\":\"record\",\"name\":\"Item\",\"fields\":[{\"name\":\"n\",\"type\":\"string\"}]}";
    /**
     * Cut off after the first field, so it is not valid JSON and fails both createSchema and
     * validateSchema.
     */
    private static final String BAD_DEFINITION = "{\"type\":\"record\",";

    /**
     * JUnit makes a new instance, and so a new client, for each test method.
     */
    private final PubSubClient client = client();

    private PubSubSchema createSchema() {
        return client.createSchema(struct("schemaName", uniqueId("schema"), "type", "avro", "definition", DEFINITION));
    }

    @Test
    void createSchemaAndItsGetters() {
        String id = uniqueId("schema");
        PubSubSchema schema = client.createSchema(struct("schemaName", id, "type", "avro", "definition", DEFINITION));
        assertEquals(id, schema.getId());
        // The name is a full resource path ending in /schemas/ and the id, while getId returns the
        // bare id.
        assertTrue(schema.getName().endsWith("/schemas/" + id));
        // The type was given as avro and is read back as AVRO.
        assertEquals("AVRO", schema.getType());
        assertEquals(DEFINITION, schema.getDefinition());
    }

    @Test
    void createSchemaFailuresAreReportedAndMonitored() {
        PubSubSchema schema = createSchema();
        PubSubException duplicate = assertThrows(PubSubException.class, () -> client.createSchema(
                struct("schemaName", schema.getId(), "type", "AVRO", "definition", DEFINITION)));
        // A second create with an existing id fails with SCHEMA_ALREADY_EXISTS formatted with that
        // id.
        assertEquals(RB.getString(PubSubClientImpl.class, "SCHEMA_ALREADY_EXISTS", schema.getId()), duplicate.getMessage());

        PubSubException invalid = assertThrows(PubSubException.class, () -> client.createSchema(
                struct("schemaName", uniqueId("schema"), "type", "AVRO", "definition", BAD_DEFINITION)));
        // The bundle text carries the rejected definition itself as its argument.
        assertEquals(RB.getString(PubSubClientImpl.class, "INVALID_SCHEMA_DEFINITION", BAD_DEFINITION), invalid.getMessage());
        // The last record of the current request's monitor data is the failed call, logged with
        // api createSchema and status Failure.
        List<TagAttributeList> records = RequestMonitorData.getCurrent().getRecords();
        TagAttributeList last = records.get(records.size() - 1);
        assertEquals("createSchema", last.get("api"));
        assertEquals("Failure", last.get("status"));
    }

    @Test
    void getSchemaWithAndWithoutView() {
        PubSubSchema schema = createSchema();
        assertEquals(DEFINITION, client.getSchema(schema.getId()).getDefinition());
        // The view full is accepted in lower case and matches the default view; BASIC keeps the
        // type but leaves the definition empty.
        assertEquals(DEFINITION, client.getSchema(schema.getId(), "full").getDefinition());
        PubSubSchema basic = client.getSchema(schema.getId(), "BASIC");
        assertEquals("AVRO", basic.getType());
        assertEquals("", basic.getDefinition());

        String missing = uniqueId("schema");
        PubSubException e = assertThrows(PubSubException.class, () -> client.getSchema(missing));
        // A lookup of an id never created fails with SCHEMA_NOT_FOUND formatted with that id.
        assertEquals(RB.getString(PubSubClientImpl.class, "SCHEMA_NOT_FOUND", missing), e.getMessage());
    }

    @Test
    @SuppressWarnings("unchecked")
    void listSchemasInBothViews() {
        PubSubSchema schema = createSchema();
        // listSchemas without arguments gives the basic view, so the new schema's definition is
        // empty in it.
        Map<String, String> basic = definitions((List<PubSubSchema>) client.listSchemas().get("schemas"));
        assertEquals("", basic.get(schema.getId()));
        Map<String, String> full = definitions((List<PubSubSchema>) client.listSchemas(struct("schemaView", "full"))
                .get("schemas"));
        assertEquals(DEFINITION, full.get(schema.getId()));
    }

    /**
     * Keys each definition by schema id so one schema can be picked out of everything listed.
     */
    private static Map<String, String> definitions(List<PubSubSchema> schemas) {
        Map<String, String> definitions = new java.util.HashMap<>();
        schemas.forEach(schema -> definitions.put(schema.getId(), schema.getDefinition()));
        return definitions;
    }

    @Test
    void validateSchemaValidAndInvalid() {
        // validateSchema checks a definition without creating a schema, so the name is only a
        // fresh id.
        assertEquals("Success", client.validateSchema(
                struct("schemaName", uniqueId("schema"), "type", "AVRO", "definition", DEFINITION)).get("STATUS"));
        PubSubException e = assertThrows(PubSubException.class, () -> client.validateSchema(
                struct("schemaName", uniqueId("schema"), "type", "AVRO", "definition", BAD_DEFINITION)));
        assertEquals(RB.getString(PubSubClientImpl.class, "INVALID_SCHEMA_DEFINITION", BAD_DEFINITION), e.getMessage());
    }

    @Test
    void validateMessageByClientAndSchemaObject() {
        PubSubSchema schema = createSchema();
        // The same schema checks messages both by name through the client and through the schema
        // object; the encoding is accepted in either case.
        assertEquals("Success", client.validateMessage(struct("schemaName", schema.getId(), "schemaEncoding", "json",
                "data", "{\"n\":\"a\"}")).get("STATUS"));
        assertEquals("Success", schema.validateMessage(struct("schemaEncoding", "BINARY", "data", new byte[] {2, 'a'}))
                .get("STATUS"));
        // A JSON message with field m instead of n fails, and the service's
        // InvalidArgumentException is the cause.
        PubSubException e = assertThrows(PubSubException.class, () -> schema.validateMessage(
                struct("schemaEncoding", "JSON", "data", "{\"m\":1}")));
        assertTrue(e.getCause() instanceof InvalidArgumentException);
    }

    @Test
    void deleteSchemaByClientAndObject() {
        PubSubSchema byClient = createSchema();
        PubSubSchema byObject = createSchema();
        assertEquals("Success", client.deleteSchema(byClient.getId()).get("STATUS"));
        assertEquals("Success", byObject.delete().get("STATUS"));
        for (String id : List.of(byClient.getId(), byObject.getId())) {
            // After deletion by either path, a further delete reports SCHEMA_NOT_FOUND with that
            // id.
            PubSubException e = assertThrows(PubSubException.class, () -> client.deleteSchema(id));
            assertEquals(RB.getString(PubSubClientImpl.class, "SCHEMA_NOT_FOUND", id), e.getMessage());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void schemaTopicMessagesComeBackAsTheEncodingSays() {
        PubSubSchema schema = createSchema();
        // Each case holds the encoding, the data to publish and the expected data as text: JSON
        // comes back as the same string, binary as a value whose text lists the byte values, [2,
        // 97].
        Object[][] cases = {{"json", "{\"n\":\"a\"}", "{\"n\":\"a\"}"}, {"binary", new byte[] {2, 'a'}, "[2, 97]"}};
        for (Object[] c : cases) {
            String topic = uniqueId("schema-topic");
            String subscription = uniqueId("schema-sub");
            PubSubTopic created = client.createTopic(topic,
                    struct("schemaSettings", struct("schemaName", schema.getId(), "schemaEncoding", c[0])));
            String encoding = ((String) c[0]).toUpperCase();
            // Schema settings come back with the encoding upper-cased, both on the created topic
            // and on the topic fetched by id.
            assertEquals(Map.of("schemaName", schema.getId(), "schemaEncoding", encoding), created.getSchemaSettings());
            assertEquals(created.getSchemaSettings(), client.getTopic(topic).getSchemaSettings());
            client.subscribe(struct("topicName", topic, "subscriptionName", subscription));

            client.publish(struct("topicName", topic, "message", struct("data", c[1]))).get();
            Map<String, Object> message = ((List<Map<String, Object>>) client.pullMessages(
                    struct("subscriptionName", subscription, "maxMessages", 10)).get("messages")).get(0);
            assertEquals(c[2], String.valueOf(message.get("data")));
            // The pulled message carries attributes giving the full schema resource name and the
            // upper-case encoding.
            assertEquals(Map.of("googclient_schemaname", schema.getName(), "googclient_schemaencoding", encoding),
                    message.get("attributes"));
        }
    }

    @Test
    void messageNotMatchingTheTopicSchemaIsRefused() {
        String topic = uniqueId("schema-topic");
        client.createTopic(topic, struct("schemaSettings",
                struct("schemaName", createSchema().getId(), "schemaEncoding", "JSON")));
        Struct message = struct("topicName", topic, "message", struct("data", "x"));
        // The plain string x is not JSON matching the schema, so the failure surfaces as
        // InvalidArgumentException from the future's get().
        assertThrows(InvalidArgumentException.class, () -> client.publish(message).get());
    }
}
