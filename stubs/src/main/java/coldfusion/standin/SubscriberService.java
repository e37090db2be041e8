/*
 * Stand-in for Google's Pub/Sub service: the Subscriber RPCs (subscriptions, Pull, StreamingPull,
 * Acknowledge, ModifyAckDeadline, Seek, snapshots). Open StreamingPull calls are served by a ticker
 * that pushes newly deliverable messages to them every few milliseconds.
 */
package coldfusion.standin;

import com.google.protobuf.Duration;
import com.google.protobuf.Empty;
import com.google.protobuf.util.Timestamps;
import com.google.pubsub.v1.AcknowledgeRequest;
import com.google.pubsub.v1.CreateSnapshotRequest;
import com.google.pubsub.v1.DeleteSnapshotRequest;
import com.google.pubsub.v1.DeleteSubscriptionRequest;
import com.google.pubsub.v1.ExpirationPolicy;
import com.google.pubsub.v1.GetSnapshotRequest;
import com.google.pubsub.v1.GetSubscriptionRequest;
import com.google.pubsub.v1.ListSnapshotsRequest;
import com.google.pubsub.v1.ListSnapshotsResponse;
import com.google.pubsub.v1.ListSubscriptionsRequest;
import com.google.pubsub.v1.ListSubscriptionsResponse;
import com.google.pubsub.v1.ModifyAckDeadlineRequest;
import com.google.pubsub.v1.PubsubMessage;
import com.google.pubsub.v1.PullRequest;
import com.google.pubsub.v1.PullResponse;
import com.google.pubsub.v1.ReceivedMessage;
import com.google.pubsub.v1.SeekRequest;
import com.google.pubsub.v1.SeekResponse;
import com.google.pubsub.v1.Snapshot;
import com.google.pubsub.v1.StreamingPullRequest;
import com.google.pubsub.v1.StreamingPullResponse;
import com.google.pubsub.v1.SubscriberGrpc;
import com.google.pubsub.v1.Subscription;
import com.google.pubsub.v1.Topic;
import com.google.pubsub.v1.UpdateSnapshotRequest;
import com.google.pubsub.v1.UpdateSubscriptionRequest;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.ServerCallStreamObserver;
import io.grpc.stub.StreamObserver;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Manages subscriptions and snapshots and delivers messages by Pull and StreamingPull. */
final class SubscriberService extends SubscriberGrpc.SubscriberImplBase {

    private static final long DAY_SECONDS = 24 * 60 * 60;
    private static final int MAX_PER_RESPONSE = 1000;

    private final StandInState state;
    private final List<PullStream> streams = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "pubsub-standin-streams");
        thread.setDaemon(true);
        return thread;
    });

    SubscriberService(StandInState state) {
        this.state = state;
        ticker.scheduleWithFixedDelay(() -> streams.forEach(PullStream::deliver), 50, 50, TimeUnit.MILLISECONDS);
    }

    /** Stops pushing to open streams. */
    void close() {
        ticker.shutdownNow();
    }

    @Override
    public void createSubscription(Subscription request, StreamObserver<Subscription> observer) {
        state.answer(observer, () -> {
            StandInState.checkNew(state.subscriptions, request.getName(), "subscriptions");
            Topic topic = state.topic(request.getTopic());
            Subscription.Builder config = request.toBuilder().setState(Subscription.State.ACTIVE);
            if (request.getAckDeadlineSeconds() == 0) {
                config.setAckDeadlineSeconds(10);
            }
            if (!request.hasMessageRetentionDuration()) {
                config.setMessageRetentionDuration(Duration.newBuilder().setSeconds(7 * DAY_SECONDS));
            }
            if (!request.hasExpirationPolicy()) {
                config.setExpirationPolicy(ExpirationPolicy.newBuilder()
                        .setTtl(Duration.newBuilder().setSeconds(31 * DAY_SECONDS)));
            }
            if (topic.hasMessageRetentionDuration()) {
                config.setTopicMessageRetentionDuration(topic.getMessageRetentionDuration());
            }
            Subscription subscription = checked(config.build());
            state.subscriptions.put(subscription.getName(), new StandInState.Sub(subscription));
            return subscription;
        });
    }

    /** Checks the settings the service rejects and returns the subscription. */
    private static Subscription checked(Subscription subscription) {
        int ackDeadline = subscription.getAckDeadlineSeconds();
        if (ackDeadline < 10 || ackDeadline > 600) {
            throw StandInState.invalid("Invalid ack deadline given: " + ackDeadline
                    + ". The ack deadline must be between 10 and 600 seconds.");
        }
        if (subscription.hasPushConfig() && !subscription.getPushConfig().getPushEndpoint().isEmpty()
                && subscription.hasBigqueryConfig()) {
            throw StandInState.invalid("A subscription cannot have both a push config and a BigQuery config.");
        }
        return subscription;
    }

    @Override
    public void getSubscription(GetSubscriptionRequest request, StreamObserver<Subscription> observer) {
        state.answer(observer, () -> state.subscription(request.getSubscription()).config);
    }

    @Override
    public void updateSubscription(UpdateSubscriptionRequest request, StreamObserver<Subscription> observer) {
        state.answer(observer, () -> {
            StandInState.Sub sub = state.subscription(request.getSubscription().getName());
            sub.config = checked(StandInState.applyMask(sub.config, request.getSubscription(), request.getUpdateMask()));
            return sub.config;
        });
    }

    @Override
    public void listSubscriptions(ListSubscriptionsRequest request, StreamObserver<ListSubscriptionsResponse> observer) {
        state.answer(observer, () -> {
            StandInState.Page page = StandInState.projectPage(state.subscriptions, request.getProject(),
                    request.getPageSize(), request.getPageToken());
            ListSubscriptionsResponse.Builder response = ListSubscriptionsResponse.newBuilder()
                    .setNextPageToken(page.nextToken());
            page.names().forEach(name -> response.addSubscriptions(state.subscriptions.get(name).config));
            return response.build();
        });
    }

    @Override
    public void deleteSubscription(DeleteSubscriptionRequest request, StreamObserver<Empty> observer) {
        state.answer(observer, () -> {
            state.delete(state.subscriptions, request.getSubscription(), "subscriptions");
            return Empty.getDefaultInstance();
        });
    }

    @Override
    public void modifyAckDeadline(ModifyAckDeadlineRequest request, StreamObserver<Empty> observer) {
        state.answer(observer, () -> {
            StandInState.Sub sub = state.subscription(request.getSubscription());
            long leaseUntil = System.currentTimeMillis() + request.getAckDeadlineSeconds() * 1000L;
            for (String ackId : request.getAckIdsList()) {
                StandInState.Msg msg = sub.leases.get(ackId);
                if (msg != null) {
                    msg.leaseUntil = leaseUntil;
                }
            }
            return Empty.getDefaultInstance();
        });
    }

    @Override
    public void acknowledge(AcknowledgeRequest request, StreamObserver<Empty> observer) {
        state.answer(observer, () -> {
            StandInState.Sub sub = state.subscription(request.getSubscription());
            for (String ackId : request.getAckIdsList()) {
                StandInState.Msg msg = sub.leases.remove(ackId);
                if (msg != null) {
                    msg.acked = true;
                }
            }
            return Empty.getDefaultInstance();
        });
    }

    @Override
    public void pull(PullRequest request, StreamObserver<PullResponse> observer) {
        state.answer(observer, () -> {
            StandInState.Sub sub = state.subscription(request.getSubscription());
            checkAttached(sub);
            if (request.getMaxMessages() <= 0) {
                throw StandInState.invalid("The max_messages must be greater than 0.");
            }
            // The call answers at once with whatever is deliverable now, possibly nothing, and
            // return_immediately is ignored. The real Pub/Sub service, when return_immediately is
            // false, may hold the call open until messages arrive.
            return PullResponse.newBuilder().addAllReceivedMessages(state.lease(sub, request.getMaxMessages(),
                    sub.config.getAckDeadlineSeconds(), null)).build();
        });
    }

    /** Pull and StreamingPull of a detached subscription fail with FAILED_PRECONDITION, as in the service. */
    private static void checkAttached(StandInState.Sub sub) {
        if (sub.config.getDetached()) {
            throw Status.FAILED_PRECONDITION.withDescription("The subscription " + sub.config.getName()
                    + " is detached from its topic.").asRuntimeException();
        }
    }

    @Override
    public StreamObserver<StreamingPullRequest> streamingPull(StreamObserver<StreamingPullResponse> responses) {
        return new PullStream((ServerCallStreamObserver<StreamingPullResponse>) responses);
    }

    @Override
    public void seek(SeekRequest request, StreamObserver<SeekResponse> observer) {
        state.answer(observer, () -> {
            StandInState.Sub sub = state.subscription(request.getSubscription());
            switch (request.getTargetCase()) {
                case TIME:
                    long time = Timestamps.toMillis(request.getTime());
                    // Acked messages come back only where the service retains them.
                    boolean retained = sub.config.getRetainAckedMessages() || sub.config.hasTopicMessageRetentionDuration();
                    sub.messages.forEach(msg -> msg.acked = msg.publishMillis < time || (msg.acked && !retained));
                    break;
                case SNAPSHOT:
                    StandInState.Snap snap = state.snapshot(request.getSnapshot());
                    if (!snap.snapshot.getTopic().equals(sub.config.getTopic())) {
                        throw Status.FAILED_PRECONDITION.withDescription("The subscription's topic is not "
                                + "the topic of the snapshot " + request.getSnapshot() + ".").asRuntimeException();
                    }
                    Map<String, PubsubMessage> missing = new LinkedHashMap<>(snap.backlog);
                    sub.messages.forEach(msg -> missing.remove(msg.message.getMessageId()));
                    missing.values().forEach(message -> sub.messages.add(new StandInState.Msg(message)));
                    sub.messages.sort(Comparator.comparingLong(msg -> msg.publishMillis));
                    sub.messages.forEach(msg -> msg.acked = msg.publishMillis < snap.takenMillis
                            && !snap.backlog.containsKey(msg.message.getMessageId()));
                    break;
            }
            for (StandInState.Msg msg : sub.messages) {
                msg.leaseUntil = 0;
                msg.ackId = null;
            }
            sub.leases.clear();
            return SeekResponse.getDefaultInstance();
        });
    }

    @Override
    public void createSnapshot(CreateSnapshotRequest request, StreamObserver<Snapshot> observer) {
        state.answer(observer, () -> {
            StandInState.checkNew(state.snapshots, request.getName(), "snapshots");
            StandInState.Sub sub = state.subscription(request.getSubscription());
            Map<String, PubsubMessage> backlog = new LinkedHashMap<>();
            for (StandInState.Msg msg : sub.messages) {
                if (!msg.acked) {
                    backlog.put(msg.message.getMessageId(), msg.message);
                }
            }
            long now = System.currentTimeMillis();
            // The snapshot expires 7 days after its oldest unacked message was published.
            long oldest = backlog.values().stream().mapToLong(m -> Timestamps.toMillis(m.getPublishTime())).min().orElse(now);
            Snapshot snapshot = Snapshot.newBuilder()
                    .setName(request.getName())
                    .setTopic(sub.config.getTopic())
                    .setExpireTime(Timestamps.fromMillis(oldest + 7 * DAY_SECONDS * 1000))
                    .putAllLabels(request.getLabelsMap())
                    .build();
            state.snapshots.put(snapshot.getName(), new StandInState.Snap(snapshot, backlog, now));
            return snapshot;
        });
    }

    @Override
    public void getSnapshot(GetSnapshotRequest request, StreamObserver<Snapshot> observer) {
        state.answer(observer, () -> state.snapshot(request.getSnapshot()).snapshot);
    }

    @Override
    public void updateSnapshot(UpdateSnapshotRequest request, StreamObserver<Snapshot> observer) {
        state.answer(observer, () -> {
            StandInState.Snap snap = state.snapshot(request.getSnapshot().getName());
            snap.snapshot = StandInState.applyMask(snap.snapshot, request.getSnapshot(), request.getUpdateMask());
            return snap.snapshot;
        });
    }

    @Override
    public void listSnapshots(ListSnapshotsRequest request, StreamObserver<ListSnapshotsResponse> observer) {
        state.answer(observer, () -> {
            StandInState.Page page = StandInState.projectPage(state.snapshots, request.getProject(),
                    request.getPageSize(), request.getPageToken());
            ListSnapshotsResponse.Builder response = ListSnapshotsResponse.newBuilder()
                    .setNextPageToken(page.nextToken());
            page.names().forEach(name -> response.addSnapshots(state.snapshots.get(name).snapshot));
            return response.build();
        });
    }

    @Override
    public void deleteSnapshot(DeleteSnapshotRequest request, StreamObserver<Empty> observer) {
        state.answer(observer, () -> {
            state.delete(state.snapshots, request.getSnapshot(), "snapshots");
            return Empty.getDefaultInstance();
        });
    }

    /**
     * One open StreamingPull call. The first request names the subscription and the stream's ack
     * deadline; the client sends later ones only to keep the stream alive, and acknowledges and
     * changes deadlines by the unary RPCs. Messages are pushed as they become deliverable, keeping
     * at most max_outstanding_messages leased to the stream.
     */
    private final class PullStream implements StreamObserver<StreamingPullRequest> {

        private final ServerCallStreamObserver<StreamingPullResponse> out;
        private String subscription;
        private int deadlineSeconds;
        private long maxOutstanding;
        private volatile boolean closed;

        PullStream(ServerCallStreamObserver<StreamingPullResponse> out) {
            this.out = out;
            out.setOnCancelHandler(this::close);
        }

        @Override
        public void onNext(StreamingPullRequest request) {
            // Only the first request is read for its settings. The ack_ids,
            // modify_deadline_ack_ids and modify_deadline_seconds of any request are ignored here,
            // and a later request only triggers a delivery. The real service acknowledges and
            // changes deadlines from these stream fields as well as from the unary RPCs.
            if (subscription == null) {
                try {
                    synchronized (state) {
                        open(request);
                    }
                } catch (StatusRuntimeException e) {
                    fail(e);
                    return;
                }
            }
            deliver();
        }

        /** Binds the stream to its subscription on the first request. */
        private void open(StreamingPullRequest request) {
            checkAttached(state.subscription(request.getSubscription()));
            subscription = request.getSubscription();
            // The value is taken as given, with no range check. The real service requires
            // stream_ack_deadline_seconds to lie between 10 and 600 and rejects other values with
            // INVALID_ARGUMENT. A value of 0 here leases each message until the current moment, so
            // it can be delivered again on the next 50 ms tick.
            deadlineSeconds = request.getStreamAckDeadlineSeconds();
            // Flow control counts messages only. max_outstanding_bytes is ignored in this stub,
            // whereas the real service limits the stream by both the message count and the byte
            // count.
            maxOutstanding = request.getMaxOutstandingMessages() > 0 ? request.getMaxOutstandingMessages() : Long.MAX_VALUE;
            streams.add(this);
        }

        /** Pushes what is deliverable now, within the stream's outstanding-message limit. */
        void deliver() {
            StreamingPullResponse reply;
            try {
                synchronized (state) {
                    if (closed || subscription == null) {
                        return;
                    }
                    StandInState.Sub sub = state.subscription(subscription);
                    long now = System.currentTimeMillis();
                    long outstanding = sub.messages.stream().filter(msg -> msg.leasedTo(this, now)).count();
                    int room = (int) Math.min(MAX_PER_RESPONSE, maxOutstanding - outstanding);
                    if (room <= 0) {
                        return;
                    }
                    List<ReceivedMessage> messages = state.lease(sub, room, deadlineSeconds, this);
                    if (messages.isEmpty()) {
                        return;
                    }
                    reply = StreamingPullResponse.newBuilder().addAllReceivedMessages(messages)
                            .setSubscriptionProperties(StreamingPullResponse.SubscriptionProperties.newBuilder()
                                    .setExactlyOnceDeliveryEnabled(sub.config.getEnableExactlyOnceDelivery())
                                    .setMessageOrderingEnabled(sub.config.getEnableMessageOrdering()))
                            .build();
                }
            } catch (StatusRuntimeException e) {
                fail(e);
                return;
            }
            send(reply);
        }

        private synchronized void send(StreamingPullResponse reply) {
            if (!closed && !out.isCancelled()) {
                out.onNext(reply);
            }
        }

        private synchronized void fail(StatusRuntimeException error) {
            if (!closed) {
                close();
                out.onError(error);
            }
        }

        @Override
        public void onError(Throwable error) {
            close();
        }

        @Override
        public synchronized void onCompleted() {
            if (!closed) {
                close();
                out.onCompleted();
            }
        }

        private void close() {
            closed = true;
            streams.remove(this);
        }
    }
}
