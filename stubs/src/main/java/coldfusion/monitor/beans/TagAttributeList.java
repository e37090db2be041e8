/*
 * Stand-in for the host server's TagAttributeList: the name/value attributes of one monitored
 * call, kept in insertion order.
 */
package coldfusion.monitor.beans;

import java.util.LinkedHashMap;

/** The name/value attributes of one monitored call. */
public class TagAttributeList extends LinkedHashMap<String, String> {

    private static final long serialVersionUID = 1L;

    /** Creates a list holding the one attribute {@code name} = {@code value}. */
    public TagAttributeList(String name, String value) {
        super();
        put(name, value);
    }

    /** Creates a copy of {@code other}. */
    public TagAttributeList(TagAttributeList other) {
        super(other);
    }
}
