/*
 * Stand-in for Google's Pub/Sub service: the SchemaService RPCs. AVRO definitions are checked with
 * Apache Avro and messages are validated against them in JSON or BINARY encoding; PROTOCOL_BUFFER
 * definitions are kept unchecked. Publishing to a topic with schema settings uses the same check.
 */
package coldfusion.standin;

import com.google.protobuf.ByteString;
import com.google.protobuf.Empty;
import com.google.protobuf.util.Timestamps;
import com.google.pubsub.v1.CreateSchemaRequest;
import com.google.pubsub.v1.DeleteSchemaRequest;
import com.google.pubsub.v1.Encoding;
import com.google.pubsub.v1.GetSchemaRequest;
import com.google.pubsub.v1.ListSchemasRequest;
import com.google.pubsub.v1.ListSchemasResponse;
import com.google.pubsub.v1.Schema;
import com.google.pubsub.v1.SchemaServiceGrpc;
import com.google.pubsub.v1.SchemaView;
import com.google.pubsub.v1.ValidateMessageRequest;
import com.google.pubsub.v1.ValidateMessageResponse;
import com.google.pubsub.v1.ValidateSchemaRequest;
import com.google.pubsub.v1.ValidateSchemaResponse;

import io.grpc.stub.StreamObserver;

import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.BinaryDecoder;
import org.apache.avro.io.DecoderFactory;

import java.io.IOException;
import java.util.UUID;

/** Creates, lists, deletes and validates schemas, and validates messages against them. */
final class SchemaService extends SchemaServiceGrpc.SchemaServiceImplBase {

    private final StandInState state;

    SchemaService(StandInState state) {
        this.state = state;
    }

    @Override
    public void createSchema(CreateSchemaRequest request, StreamObserver<Schema> observer) {
        state.answer(observer, () -> {
            String name = StandInState.projectPrefix(request.getParent()) + "schemas/" + request.getSchemaId();
            StandInState.checkNew(state.schemas, name, "schemas");
            parse(request.getSchema());
            Schema schema = request.getSchema().toBuilder()
                    .setName(name)
                    .setRevisionId(UUID.randomUUID().toString().substring(0, 8))
                    .setRevisionCreateTime(Timestamps.fromMillis(System.currentTimeMillis()))
                    .build();
            state.schemas.put(name, schema);
            return schema;
        });
    }

    @Override
    public void getSchema(GetSchemaRequest request, StreamObserver<Schema> observer) {
        state.answer(observer, () -> view(state.schema(request.getName()), request.getView(), SchemaView.FULL));
    }

    @Override
    public void listSchemas(ListSchemasRequest request, StreamObserver<ListSchemasResponse> observer) {
        state.answer(observer, () -> {
            StandInState.Page page = StandInState.projectPage(state.schemas, request.getParent(),
                    request.getPageSize(), request.getPageToken());
            ListSchemasResponse.Builder response = ListSchemasResponse.newBuilder().setNextPageToken(page.nextToken());
            for (String name : page.names()) {
                response.addSchemas(view(state.schemas.get(name), request.getView(), SchemaView.BASIC));
            }
            return response.build();
        });
    }

    @Override
    public void deleteSchema(DeleteSchemaRequest request, StreamObserver<Empty> observer) {
        state.answer(observer, () -> {
            state.delete(state.schemas, request.getName(), "schemas");
            return Empty.getDefaultInstance();
        });
    }

    @Override
    public void validateSchema(ValidateSchemaRequest request, StreamObserver<ValidateSchemaResponse> observer) {
        state.answer(observer, () -> {
            StandInState.projectPrefix(request.getParent());
            parse(request.getSchema());
            return ValidateSchemaResponse.getDefaultInstance();
        });
    }

    @Override
    public void validateMessage(ValidateMessageRequest request, StreamObserver<ValidateMessageResponse> observer) {
        state.answer(observer, () -> {
            StandInState.projectPrefix(request.getParent());
            validate(state.schema(request.getName()), request.getEncoding(), request.getMessage());
            return ValidateMessageResponse.getDefaultInstance();
        });
    }

    /** Returns the schema as the view shows it (unset means the given default). */
    private static Schema view(Schema schema, SchemaView view, SchemaView unset) {
        SchemaView effective = view == SchemaView.SCHEMA_VIEW_UNSPECIFIED ? unset : view;
        return effective == SchemaView.BASIC ? schema.toBuilder().clearDefinition().build() : schema;
    }

    /** Checks the type and, for AVRO, that the definition parses; returns the Avro schema or null. */
    private static org.apache.avro.Schema parse(Schema schema) {
        switch (schema.getType()) {
            case AVRO:
                try {
                    return new org.apache.avro.Schema.Parser().parse(schema.getDefinition());
                } catch (RuntimeException e) {
                    throw StandInState.invalid("Invalid schema definition: Could not parse schema. " + e.getMessage());
                }
            // PROTOCOL_BUFFER definitions are not parsed here, so createSchema and validateSchema
            // accept any text and validateMessage accepts any data; the service compiles the
            // definition and rejects an invalid one or a non-matching message.
            case PROTOCOL_BUFFER:
                return null;
            default:
                throw StandInState.invalid("Invalid schema type: " + schema.getType() + ".");
        }
    }

    /** Checks that the data is a valid message of the schema in the encoding (unset means JSON). */
    static void validate(Schema schema, Encoding encoding, ByteString data) {
        org.apache.avro.Schema avro = parse(schema);
        if (avro == null) {
            return;
        }
        GenericDatumReader<Object> reader = new GenericDatumReader<>(avro);
        try {
            if (encoding == Encoding.BINARY) {
                BinaryDecoder decoder = DecoderFactory.get().binaryDecoder(data.toByteArray(), null);
                reader.read(null, decoder);
                if (!decoder.isEnd()) {
                    throw new IOException("Unexpected bytes after the record.");
                }
            } else {
                reader.read(null, DecoderFactory.get().jsonDecoder(avro, data.toStringUtf8()));
            }
        } catch (IOException | RuntimeException e) {
            throw StandInState.invalid("Invalid data in message: Message failed schema validation. " + e.getMessage());
        }
    }
}
