package coldfusion.cloud.validator;

import coldfusion.cloud.exception.ValidationException;

import java.util.Map;

/**
 * Stand-in for the host's shared cloud module CFStructValidator: the value must be a struct (any
 * java.util.Map). Null passes.
 */
public enum CFStructValidator implements Validator {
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
        if (value != null && !(value instanceof Map)) {
            throw new ValidationException(subject + " must be a struct, not a "
                    + value.getClass().getSimpleName() + ".");
        }
    }
}
