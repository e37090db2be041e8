package coldfusion.cloud.gcp.pubsub.request;

import com.google.type.Expr;

/**
 * The condition of an IAM binding: a CEL expression with an optional title, description and
 * location. All fields start null; the condition consumer requires the expression.
 */
public class IAMPolicyConditionRequest {
    private String expression;
    private String title;
    private String description;
    private String location;

    /** Sets the CEL expression. */
    public void setExpression(String expression) {
        this.expression = expression;
    }

    /** Sets the title. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Sets the description. */
    public void setDescription(String description) {
        this.description = description;
    }

    /** Sets the location, a file name and position used in error messages. */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Returns a new Expr builder holding the values that were set; unset values stay empty.
     */
    public Expr.Builder getExprBuilder() {
        // Protobuf setters reject null, so the expression must be set. The optional fields are
        // guarded below.
        Expr.Builder builder = Expr.newBuilder().setExpression(expression);
        // Unset fields keep the protobuf default, the empty string.
        if (title != null) {
            builder.setTitle(title);
        }
        if (description != null) {
            builder.setDescription(description);
        }
        if (location != null) {
            builder.setLocation(location);
        }
        return builder;
    }
}
