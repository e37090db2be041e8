/*
 * Stand-in for Google's Pub/Sub service: the IAMPolicy RPCs for topics, subscriptions and
 * snapshots. Policies are kept per resource with a fresh etag on every change; a set with a stale
 * etag is refused with ABORTED, and every pubsub.* permission tests as granted.
 */
package coldfusion.standin;

import com.google.iam.v1.GetIamPolicyRequest;
import com.google.iam.v1.IAMPolicyGrpc;
import com.google.iam.v1.Policy;
import com.google.iam.v1.SetIamPolicyRequest;
import com.google.iam.v1.TestIamPermissionsRequest;
import com.google.iam.v1.TestIamPermissionsResponse;
import com.google.protobuf.ByteString;

import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.security.SecureRandom;
import java.util.Map;

/** Gets, sets and tests IAM policies of existing Pub/Sub resources. */
final class IamPolicyService extends IAMPolicyGrpc.IAMPolicyImplBase {

    private final StandInState state;
    private final SecureRandom random = new SecureRandom();

    IamPolicyService(StandInState state) {
        this.state = state;
    }

    @Override
    public void getIamPolicy(GetIamPolicyRequest request, StreamObserver<Policy> observer) {
        state.answer(observer, () -> policy(request.getResource()));
    }

    @Override
    public void setIamPolicy(SetIamPolicyRequest request, StreamObserver<Policy> observer) {
        state.answer(observer, () -> {
            Policy current = policy(request.getResource());
            ByteString etag = request.getPolicy().getEtag();
            if (!etag.isEmpty() && !etag.equals(current.getEtag())) {
                throw Status.ABORTED.withDescription("There were concurrent policy changes. Please retry the "
                        + "whole read-modify-write with exponential backoff.").asRuntimeException();
            }
            Policy policy = request.getPolicy().toBuilder().setEtag(newEtag()).build();
            state.policies.put(request.getResource(), policy);
            return policy;
        });
    }

    @Override
    public void testIamPermissions(TestIamPermissionsRequest request,
            StreamObserver<TestIamPermissionsResponse> observer) {
        state.answer(observer, () -> {
            checkExists(request.getResource());
            TestIamPermissionsResponse.Builder response = TestIamPermissionsResponse.newBuilder();
            // Every pubsub.* permission asked about is reported as held here, whoever calls; the
            // Pub/Sub service returns only the permissions the caller actually has on the
            // resource.
            request.getPermissionsList().stream()
                    .filter(permission -> permission.startsWith("pubsub."))
                    .forEach(response::addPermissions);
            return response.build();
        });
    }

    /** Returns the stored policy of the resource, an empty one with its own etag at first. */
    private Policy policy(String resource) {
        checkExists(resource);
        return state.policies.computeIfAbsent(resource, name -> Policy.newBuilder().setEtag(newEtag()).build());
    }

    private void checkExists(String resource) {
        String[] parts = resource.split("/", -1);
        String collection = parts.length == 4 ? parts[2] : "";
        Map<String, ?> resources = switch (collection) {
            case "topics" -> state.topics;
            case "subscriptions" -> state.subscriptions;
            case "snapshots" -> state.snapshots;
            default -> throw StandInState.invalid("Invalid resource name given (name=" + resource + ").");
        };
        StandInState.find(resources, resource, collection);
    }

    private ByteString newEtag() {
        byte[] bytes = new byte[8];
        random.nextBytes(bytes);
        return ByteString.copyFrom(bytes);
    }
}
