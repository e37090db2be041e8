package coldfusion.cloud.gcp.pubsub.request;

import com.google.iam.v1.Binding;

import java.util.List;

/**
 * One IAM binding: a role, its members and an optional condition. All fields start null; the
 * binding consumer requires the role and the members.
 */
public class IAMPolicyBindingRequest {
    private String role;
    private List<String> members;
    private IAMPolicyConditionRequest condition;

    /** Sets the role, for example roles/pubsub.viewer. */
    public void setRole(String role) {
        this.role = role;
    }

    /** Sets the members, for example user:someone@example.com. */
    public void setMembers(List<String> members) {
        this.members = members;
    }

    /** Sets the condition, or null for an unconditional binding. */
    public void setCondition(IAMPolicyConditionRequest condition) {
        this.condition = condition;
    }

    /**
     * Returns a new Binding builder holding the role, the members and the condition that were
     * set.
     */
    public Binding.Builder getBindingBuilder() {
        // Protobuf setters throw NullPointerException on null, so role and members must both be
        // set before this is called.
        Binding.Builder builder = Binding.newBuilder().setRole(role).addAllMembers(members);
        if (condition != null) {
            // The condition's expression must be set too, because its own builder sets it
            // unguarded.
            builder.setCondition(condition.getExprBuilder());
        }
        return builder;
    }
}
