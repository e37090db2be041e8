package coldfusion.cloud.validator;

import coldfusion.cloud.exception.ValidationException;
import coldfusion.runtime.Closure;

import java.util.Collection;
import java.util.Map;

/**
 * Stand-in for the host's shared cloud module NonEmptyStringValidator: the value must be a simple
 * value (string, number, boolean, enum); a string must not be empty or blank. Null passes.
 */
public enum NonEmptyStringValidator implements Validator {
    INSTANCE;

    @Override
    public void validate(Object value) {
        check(value, "A value");
    }

    @Override
    public void validate(Object value, String key) {
        check(value, "The value of '" + key + "'");
    }

    private static void check(Object value, String subject) {
        if (value == null) {
            return;
        }
        if (value instanceof Map || value instanceof Collection || value instanceof Closure
                || value.getClass().isArray()) {
            throw new ValidationException(subject + " must be a string, not a "
                    + value.getClass().getSimpleName() + ".");
        }
        if (value instanceof CharSequence && value.toString().trim().isEmpty()) {
            throw new ValidationException(subject + " must not be an empty string.");
        }
    }
}
