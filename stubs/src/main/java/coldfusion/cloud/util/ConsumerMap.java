package coldfusion.cloud.util;

import java.util.LinkedHashMap;

/**
 * Stand-in for the host's shared cloud module ConsumerMap: the input keys a target type accepts,
 * each with its {@link ConsumerValidator}, in the order {@link ValidatorFiller} applies them.
 *
 * @param <T> the type of the target object
 */
public class ConsumerMap<T> extends LinkedHashMap<String, ConsumerValidator<T>> {

    private static final long serialVersionUID = 1L;

    /** Creates an empty map. */
    public ConsumerMap() {
        super();
    }
}
