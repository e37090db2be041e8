/*
 * Stand-in for the host server's Struct: the map type of script structs. Keys are compared
 * ignoring case, as script keys are (a key written {@code topicName} is found as
 * {@code TOPICNAME}); the struct is mutable and Serializable, so it can travel in messages.
 */
package coldfusion.runtime;

import java.util.TreeMap;

/** A script struct: a mutable map whose keys ignore case. */
public class Struct extends TreeMap<String, Object> {

    private static final long serialVersionUID = 1L;

    /** Creates an empty struct. */
    public Struct() {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
