/*
 * Stand-in for Google's Pub/Sub service: the Publisher RPCs (topics, their subscription and
 * snapshot lists, detaching, publishing). A topic with schema settings validates what is published
 * to it and marks accepted messages with the googclient_schemaname/googclient_schemaencoding
 * attributes, as the service does.
 */
package coldfusion.standin;

import com.google.protobuf.Empty;
import com.google.pubsub.v1.DeleteTopicRequest;
import com.google.pubsub.v1.DetachSubscriptionRequest;
import com.google.pubsub.v1.DetachSubscriptionResponse;
import com.google.pubsub.v1.Encoding;
import com.google.pubsub.v1.GetTopicRequest;
import com.google.pubsub.v1.ListTopicSnapshotsRequest;
import com.google.pubsub.v1.ListTopicSnapshotsResponse;
import com.google.pubsub.v1.ListTopicSubscriptionsRequest;
import com.google.pubsub.v1.ListTopicSubscriptionsResponse;
import com.google.pubsub.v1.ListTopicsRequest;
import com.google.pubsub.v1.ListTopicsResponse;
import com.google.pubsub.v1.PublishRequest;
import com.google.pubsub.v1.PublishResponse;
import com.google.pubsub.v1.PublisherGrpc;
import com.google.pubsub.v1.PubsubMessage;
import com.google.pubsub.v1.Schema;
import com.google.pubsub.v1.SchemaSettings;
import com.google.pubsub.v1.Topic;
import com.google.pubsub.v1.UpdateTopicRequest;

import io.grpc.stub.StreamObserver;

/** Manages topics and publishes messages to their subscriptions. */
final class PublisherService extends PublisherGrpc.PublisherImplBase {

    private final StandInState state;

    PublisherService(StandInState state) {
        this.state = state;
    }

    @Override
    public void createTopic(Topic request, StreamObserver<Topic> observer) {
        state.answer(observer, () -> {
            StandInState.checkNew(state.topics, request.getName(), "topics");
            if (request.hasSchemaSettings()) {
                state.schema(request.getSchemaSettings().getSchema());
            }
            Topic topic = request.toBuilder().setState(Topic.State.ACTIVE).build();
            state.topics.put(topic.getName(), topic);
            return topic;
        });
    }

    @Override
    public void getTopic(GetTopicRequest request, StreamObserver<Topic> observer) {
        state.answer(observer, () -> state.topic(request.getTopic()));
    }

    @Override
    public void updateTopic(UpdateTopicRequest request, StreamObserver<Topic> observer) {
        state.answer(observer, () -> {
            Topic current = state.topic(request.getTopic().getName());
            Topic topic = StandInState.applyMask(current, request.getTopic(), request.getUpdateMask());
            state.topics.put(topic.getName(), topic);
            return topic;
        });
    }

    @Override
    public void listTopics(ListTopicsRequest request, StreamObserver<ListTopicsResponse> observer) {
        state.answer(observer, () -> {
            StandInState.Page page = StandInState.projectPage(state.topics, request.getProject(),
                    request.getPageSize(), request.getPageToken());
            ListTopicsResponse.Builder response = ListTopicsResponse.newBuilder().setNextPageToken(page.nextToken());
            page.names().forEach(name -> response.addTopics(state.topics.get(name)));
            return response.build();
        });
    }

    @Override
    public void listTopicSubscriptions(ListTopicSubscriptionsRequest request,
            StreamObserver<ListTopicSubscriptionsResponse> observer) {
        state.answer(observer, () -> {
            state.topic(request.getTopic());
            StandInState.Page page = StandInState.page(state.subscriptions,
                    (name, sub) -> sub.config.getTopic().equals(request.getTopic()),
                    request.getPageSize(), request.getPageToken());
            return ListTopicSubscriptionsResponse.newBuilder()
                    .addAllSubscriptions(page.names()).setNextPageToken(page.nextToken()).build();
        });
    }

    @Override
    public void listTopicSnapshots(ListTopicSnapshotsRequest request,
            StreamObserver<ListTopicSnapshotsResponse> observer) {
        state.answer(observer, () -> {
            state.topic(request.getTopic());
            StandInState.Page page = StandInState.page(state.snapshots,
                    (name, snap) -> snap.snapshot.getTopic().equals(request.getTopic()),
                    request.getPageSize(), request.getPageToken());
            return ListTopicSnapshotsResponse.newBuilder()
                    .addAllSnapshots(page.names()).setNextPageToken(page.nextToken()).build();
        });
    }

    @Override
    public void deleteTopic(DeleteTopicRequest request, StreamObserver<Empty> observer) {
        state.answer(observer, () -> {
            String name = state.delete(state.topics, request.getTopic(), "topics").getName();
            for (StandInState.Sub sub : state.subscriptions.values()) {
                if (sub.config.getTopic().equals(name)) {
                    sub.config = sub.config.toBuilder().setTopic(StandInState.DELETED_TOPIC).build();
                }
            }
            for (StandInState.Snap snap : state.snapshots.values()) {
                if (snap.snapshot.getTopic().equals(name)) {
                    snap.snapshot = snap.snapshot.toBuilder().setTopic(StandInState.DELETED_TOPIC).build();
                }
            }
            return Empty.getDefaultInstance();
        });
    }

    @Override
    public void detachSubscription(DetachSubscriptionRequest request,
            StreamObserver<DetachSubscriptionResponse> observer) {
        state.answer(observer, () -> {
            StandInState.Sub sub = state.subscription(request.getSubscription());
            sub.config = sub.config.toBuilder().setDetached(true).build();
            sub.messages.clear();
            sub.leases.clear();
            return DetachSubscriptionResponse.getDefaultInstance();
        });
    }

    @Override
    public void publish(PublishRequest request, StreamObserver<PublishResponse> observer) {
        state.answer(observer, () -> {
            Topic topic = state.topic(request.getTopic());
            SchemaSettings settings = topic.hasSchemaSettings() ? topic.getSchemaSettings() : null;
            Encoding encoding = settings == null || settings.getEncoding() != Encoding.BINARY
                    ? Encoding.JSON : Encoding.BINARY;
            for (PubsubMessage message : request.getMessagesList()) {
                if (message.getData().isEmpty() && message.getAttributesCount() == 0) {
                    throw StandInState.invalid("Some messages are empty: a message needs data or attributes.");
                }
                if (settings != null) {
                    Schema schema = state.schemas.get(settings.getSchema());
                    if (schema == null) {
                        throw StandInState.invalid("The topic's schema " + settings.getSchema() + " does not exist.");
                    }
                    // For a topic whose schema is PROTOCOL_BUFFER, validate returns without
                    // looking at the data, so any payload is accepted here, whereas the service
                    // rejects data that does not match the schema.
                    SchemaService.validate(schema, encoding, message.getData());
                }
            }
            PublishResponse.Builder response = PublishResponse.newBuilder();
            for (PubsubMessage message : request.getMessagesList()) {
                PubsubMessage.Builder stamped = message.toBuilder();
                if (settings != null) {
                    stamped.putAttributes("googclient_schemaname", settings.getSchema())
                            .putAttributes("googclient_schemaencoding", encoding.name());
                }
                // Message ids here come from one counter starting at 1 that ack ids also advance,
                // so they are increasing decimal strings with gaps; the service gives
                // server-assigned ids with no such pattern.
                response.addMessageIds(state.fanOut(topic.getName(), stamped));
            }
            return response.build();
        });
    }
}
