/*
 * Stand-in for Google's Pub/Sub service: the in-memory state behind the stand-in's gRPC services
 * (topics, subscriptions with their copies of the messages, snapshots, schemas, IAM policies) and
 * the helpers the services share (status errors, resource names, paging, update masks, leasing).
 */
package coldfusion.standin;

import com.google.iam.v1.Policy;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.FieldMask;
import com.google.protobuf.Message;
import com.google.protobuf.util.Timestamps;
import com.google.pubsub.v1.DeadLetterPolicy;
import com.google.pubsub.v1.PubsubMessage;
import com.google.pubsub.v1.ReceivedMessage;
import com.google.pubsub.v1.Schema;
import com.google.pubsub.v1.Snapshot;
import com.google.pubsub.v1.Subscription;
import com.google.pubsub.v1.Topic;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiPredicate;
import java.util.function.Supplier;
import java.util.regex.Pattern;

/**
 * The stand-in's state. Every service works on it while holding its monitor, so each RPC sees and
 * leaves a consistent state.
 */
final class StandInState {

    /** The topic name the service gives subscriptions and snapshots of a deleted topic. */
    static final String DELETED_TOPIC = "_deleted-topic_";

    private static final Pattern RESOURCE_ID = Pattern.compile("[A-Za-z][A-Za-z0-9\\-_.~+%]{2,254}");
    private static final int DEFAULT_PAGE_SIZE = 100;

    final Map<String, Topic> topics = new TreeMap<>();
    final Map<String, Sub> subscriptions = new TreeMap<>();
    final Map<String, Snap> snapshots = new TreeMap<>();
    final Map<String, Schema> schemas = new TreeMap<>();
    final Map<String, Policy> policies = new HashMap<>();

    private long lastId;

    /** One subscription's copy of a published message and its delivery state. */
    static final class Msg {
        final PubsubMessage message;
        final long publishMillis;
        boolean acked;
        long leaseUntil;
        int attempts;
        String ackId;
        Object holder;

        Msg(PubsubMessage message) {
            this.message = message;
            this.publishMillis = Timestamps.toMillis(message.getPublishTime());
        }

        boolean leasedTo(Object stream, long now) {
            return !acked && holder == stream && leaseUntil > now;
        }
    }

    /** A subscription: its configuration, compiled filter, messages and live ack ids. */
    static final class Sub {
        Subscription config;
        final MessageFilter filter;
        final List<Msg> messages = new ArrayList<>();
        final Map<String, Msg> leases = new HashMap<>();

        Sub(Subscription config) {
            this.config = config;
            this.filter = MessageFilter.parse(config.getFilter());
        }
    }

    /** A snapshot: its metadata, the unacked messages it captured and when it was taken. */
    static final class Snap {
        Snapshot snapshot;
        final Map<String, PubsubMessage> backlog;
        final long takenMillis;

        Snap(Snapshot snapshot, Map<String, PubsubMessage> backlog, long takenMillis) {
            this.snapshot = snapshot;
            this.backlog = backlog;
            this.takenMillis = takenMillis;
        }
    }

    /** A page of resource names and the token of the next page ("" on the last page). */
    record Page(List<String> names, String nextToken) {
    }

    /** Runs one unary RPC under the state's lock and sends its result or its status error. */
    <T> void answer(StreamObserver<T> observer, Supplier<T> body) {
        T result;
        try {
            synchronized (this) {
                result = body.get();
            }
        } catch (StatusRuntimeException e) {
            observer.onError(e);
            return;
        } catch (RuntimeException e) {
            observer.onError(Status.INTERNAL.withDescription(String.valueOf(e)).asRuntimeException());
            return;
        }
        observer.onNext(result);
        observer.onCompleted();
    }

    static StatusRuntimeException notFound(String name) {
        return Status.NOT_FOUND.withDescription("Resource not found (resource=" + lastSegment(name) + ").")
                .asRuntimeException();
    }

    static StatusRuntimeException alreadyExists(String name) {
        return Status.ALREADY_EXISTS
                .withDescription("Resource already exists in the project (resource=" + lastSegment(name) + ").")
                .asRuntimeException();
    }

    static StatusRuntimeException invalid(String description) {
        return Status.INVALID_ARGUMENT.withDescription(description).asRuntimeException();
    }

    private static String lastSegment(String name) {
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** Checks a full name projects/{project}/{collection}/{id} and the id's spelling rules. */
    static void checkName(String name, String collection) {
        String[] parts = name.split("/", -1);
        if (parts.length != 4 || !parts[0].equals("projects") || parts[1].isEmpty()
                || !parts[2].equals(collection) || !RESOURCE_ID.matcher(parts[3]).matches()
                || parts[3].startsWith("goog")) {
            throw invalid("Invalid resource name given (name=" + name + "). Refer to "
                    + "https://cloud.google.com/pubsub/docs/pubsub-basics#resource_names for more information.");
        }
    }

    /** Checks a project name projects/{project} and returns it with a trailing slash. */
    static String projectPrefix(String project) {
        if (!project.matches("projects/[^/]+")) {
            throw invalid("Invalid project name given (name=" + project + ").");
        }
        return project + "/";
    }

    /** Checks the full name of a resource to create and that no resource of the map has it yet. */
    static void checkNew(Map<String, ?> resources, String name, String collection) {
        checkName(name, collection);
        if (resources.containsKey(name)) {
            throw alreadyExists(name);
        }
    }

    /** Checks the full name and returns the resource of the map it names (NOT_FOUND if none). */
    static <V> V find(Map<String, V> resources, String name, String collection) {
        checkName(name, collection);
        V resource = resources.get(name);
        if (resource == null) {
            throw notFound(name);
        }
        return resource;
    }

    /** Removes the named resource and its IAM policy and returns the resource. */
    <V> V delete(Map<String, V> resources, String name, String collection) {
        V resource = find(resources, name, collection);
        resources.remove(name);
        policies.remove(name);
        return resource;
    }

    Topic topic(String name) {
        return find(topics, name, "topics");
    }

    Sub subscription(String name) {
        return find(subscriptions, name, "subscriptions");
    }

    Snap snapshot(String name) {
        return find(snapshots, name, "snapshots");
    }

    Schema schema(String name) {
        return find(schemas, name, "schemas");
    }

    /**
     * Returns one page of the names of the resources that keep accepts, in name order; the token
     * of the next page is its first name.
     */
    static <V> Page page(Map<String, V> resources, BiPredicate<String, V> keep, int pageSize, String pageToken) {
        if (pageSize < 0) {
            throw invalid("The page_size must not be negative.");
        }
        int size = pageSize == 0 ? DEFAULT_PAGE_SIZE : pageSize;
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, V> entry : resources.entrySet()) {
            String name = entry.getKey();
            if (name.compareTo(pageToken) < 0 || !keep.test(name, entry.getValue())) {
                continue;
            }
            if (names.size() == size) {
                return new Page(names, name);
            }
            names.add(name);
        }
        return new Page(names, "");
    }

    /** Returns one page of the names of the resources that lie under the given project. */
    static <V> Page projectPage(Map<String, V> resources, String project, int pageSize, String pageToken) {
        String prefix = projectPrefix(project);
        return page(resources, (name, resource) -> name.startsWith(prefix), pageSize, pageToken);
    }

    /** Copies the top-level fields named in the mask from update to current. */
    @SuppressWarnings("unchecked")
    static <M extends Message> M applyMask(M current, M update, FieldMask mask) {
        if (mask.getPathsCount() == 0) {
            throw invalid("The update_mask must be set, and must be non-empty.");
        }
        Message.Builder builder = current.toBuilder();
        for (String path : mask.getPathsList()) {
            FieldDescriptor field = current.getDescriptorForType().findFieldByName(path);
            if (field == null) {
                throw invalid("Invalid update_mask provided in the request: \"" + path + "\" is not a known updatable field.");
            }
            builder.clearField(field);
            if (field.isRepeated() || update.hasField(field)) {
                builder.setField(field, update.getField(field));
            }
        }
        return (M) builder.build();
    }

    /** Gives a message its id and publish time and adds a copy to every matching subscription. */
    String fanOut(String topicName, PubsubMessage.Builder message) {
        String id = String.valueOf(++lastId);
        PubsubMessage stamped = message.setMessageId(id)
                .setPublishTime(Timestamps.fromMillis(System.currentTimeMillis())).build();
        for (Sub sub : subscriptions.values()) {
            if (topicName.equals(sub.config.getTopic()) && !sub.config.getDetached()
                    && sub.filter.matches(stamped.getAttributesMap())) {
                sub.messages.add(new Msg(stamped));
            }
        }
        return id;
    }

    /**
     * Leases up to max deliverable messages of the subscription to holder (a stream, or null for
     * Pull), in publish order; with message ordering a key waits while an earlier message of that
     * key is leased. Messages past the dead-letter policy's attempts go to its topic instead.
     */
    List<ReceivedMessage> lease(Sub sub, int max, int deadlineSeconds, Object holder) {
        long now = System.currentTimeMillis();
        boolean ordered = sub.config.getEnableMessageOrdering();
        DeadLetterPolicy deadLetter = sub.config.hasDeadLetterPolicy() ? sub.config.getDeadLetterPolicy() : null;
        List<ReceivedMessage> leased = new ArrayList<>();
        List<PubsubMessage> deadLettered = new ArrayList<>();
        Set<String> blockedKeys = new HashSet<>();
        for (Msg msg : sub.messages) {
            if (leased.size() >= max) {
                break;
            }
            String key = ordered ? msg.message.getOrderingKey() : "";
            if (msg.acked || (!key.isEmpty() && blockedKeys.contains(key))) {
                continue;
            }
            if (msg.leaseUntil > now) {
                if (!key.isEmpty()) {
                    blockedKeys.add(key);
                }
                continue;
            }
            if (msg.ackId != null) {
                sub.leases.remove(msg.ackId);
            }
            if (deadLetter != null && msg.attempts >= maxAttempts(deadLetter)) {
                msg.acked = true;
                deadLettered.add(msg.message);
                continue;
            }
            msg.ackId = sub.config.getName().hashCode() + "-" + (++lastId);
            msg.attempts++;
            msg.leaseUntil = now + deadlineSeconds * 1000L;
            msg.holder = holder;
            sub.leases.put(msg.ackId, msg);
            ReceivedMessage.Builder received = ReceivedMessage.newBuilder().setAckId(msg.ackId).setMessage(msg.message);
            if (deadLetter != null) {
                received.setDeliveryAttempt(msg.attempts);
            }
            leased.add(received.build());
        }
        for (PubsubMessage message : deadLettered) {
            if (topics.containsKey(deadLetter.getDeadLetterTopic())) {
                // The forwarded copy carries only the original attributes, whereas the service
                // also adds attributes naming the source subscription and the delivery count.
                fanOut(deadLetter.getDeadLetterTopic(), message.toBuilder());
            }
        }
        return leased;
    }

    private static int maxAttempts(DeadLetterPolicy policy) {
        return policy.getMaxDeliveryAttempts() == 0 ? 5 : policy.getMaxDeliveryAttempts();
    }
}
