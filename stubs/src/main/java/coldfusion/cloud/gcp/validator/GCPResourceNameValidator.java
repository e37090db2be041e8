package coldfusion.cloud.gcp.validator;

import coldfusion.cloud.exception.ValidationException;
import coldfusion.cloud.validator.Validator;

import java.util.regex.Pattern;

/**
 * Stand-in for the host's shared cloud module GCPResourceNameValidator: checks the name of a
 * Pub/Sub resource, given either as a short id ({@code my-topic}) or as a full name
 * ({@code projects/my-project/topics/my-topic}). Following Google's rules an id is 3 to 255
 * characters long, starts with a letter, holds only letters, digits and {@code - _ . ~ + %}, and
 * does not start with {@code goog}. Null passes.
 */
public enum GCPResourceNameValidator implements Validator {
    /** Topic names ({@code projects/p/topics/t}). */
    TOPIC("topic", "topics"),
    /** Subscription names ({@code projects/p/subscriptions/s}). */
    SUBSCRIPTION("subscription", "subscriptions"),
    /** Snapshot names ({@code projects/p/snapshots/s}). */
    SNAPSHOT("snapshot", "snapshots"),
    /** Schema names ({@code projects/p/schemas/s}). */
    SCHEMA("schema", "schemas"),
    /** Dead-letter topic names, which are topic names. */
    DEADLETTERTOPIC("dead letter topic", "topics");

    private static final Pattern ID = Pattern.compile("[A-Za-z][A-Za-z0-9\\-_.~+%]{2,254}");

    private final String kind;
    private final String collection;

    GCPResourceNameValidator(String kind, String collection) {
        this.kind = kind;
        this.collection = collection;
    }

    @Override
    public void validate(Object value) {
        if (value == null) {
            return;
        }
        if (!(value instanceof CharSequence)) {
            throw new ValidationException("A " + kind + " name must be a string, not a "
                    + value.getClass().getSimpleName() + ".");
        }
        String name = value.toString();
        String id = name;
        if (name.startsWith("projects/")) {
            String[] parts = name.split("/", -1);
            if (parts.length != 4 || parts[1].isEmpty() || !collection.equals(parts[2])) {
                throw invalid(name);
            }
            id = parts[3];
        }
        if (!ID.matcher(id).matches() || id.startsWith("goog")) {
            throw invalid(name);
        }
    }

    private ValidationException invalid(String name) {
        return new ValidationException("Invalid " + kind + " name '" + name + "'. A " + kind
                + " id is 3 to 255 characters long, starts with a letter, holds only letters, digits"
                + " and - _ . ~ + %, and does not start with \"goog\"; a full name has the form projects/<project>/"
                + collection + "/<id>.");
    }
}
