/*
 * Stand-in for the host server's Array: the list type of script arrays, a mutable,
 * Serializable list of any values.
 */
package coldfusion.runtime;

import java.util.ArrayList;
import java.util.Collection;

/** A script array: a mutable list of any values. */
public class Array extends ArrayList<Object> {

    private static final long serialVersionUID = 1L;

    /** Creates an empty array. */
    public Array() {
        super();
    }

    /** Creates an array holding the elements of {@code values}, in their order. */
    public Array(Collection<?> values) {
        super(values);
    }
}
