package coldfusion.cloud.util;

import coldfusion.cloud.validator.Validator;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * Stand-in for the host's shared cloud module ConsumerValidator: what {@link ValidatorFiller}
 * does with one input key, that is the validators its value must pass and the setter that stores
 * it on the target object.
 *
 * @param <T> the type of the target object
 */
public class ConsumerValidator<T> {

    private final BiConsumer<T, Object> consumer;
    private final List<? extends Validator> validators;

    /** Creates the entry: {@code validators} run in order on the value, then {@code consumer} stores it. */
    public ConsumerValidator(BiConsumer<T, Object> consumer, List<? extends Validator> validators) {
        this.consumer = consumer;
        this.validators = validators;
    }

    /** Returns the setter, called with the target object and the raw input value. */
    public BiConsumer<T, Object> getConsumer() {
        return consumer;
    }

    /** Returns the validators, in the order they run. */
    public List<? extends Validator> getValidators() {
        return validators;
    }
}
