package coldfusion.cloud.validator;

import coldfusion.cloud.exception.ValidationException;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Stand-in for the host's shared cloud module EmptyListValidator: the value must be a non-empty
 * array (a List, a Java array, or a non-blank comma-separated string). Null passes.
 */
public class EmptyListValidator implements Validator {

    private final String field;

    /** Creates the validator for the field {@code field}, named in its messages. */
    public EmptyListValidator(String field) {
        this.field = field;
    }

    @Override
    public void validate(Object value) {
        if (value == null) {
            return;
        }
        boolean empty;
        if (value instanceof Collection) {
            empty = ((Collection<?>) value).isEmpty();
        } else if (value.getClass().isArray()) {
            empty = Array.getLength(value) == 0;
        } else if (value instanceof CharSequence) {
            empty = value.toString().trim().isEmpty();
        } else {
            throw new ValidationException("The value of '" + field + "' must be an array, not a "
                    + value.getClass().getSimpleName() + ".");
        }
        if (empty) {
            throw new ValidationException("The value of '" + field + "' must not be an empty array.");
        }
    }
}
