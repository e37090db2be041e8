package coldfusion.cloud.validator;

import coldfusion.cloud.exception.ValidationException;

import java.util.Collection;
import java.util.Map;

/**
 * Stand-in for the host's shared cloud module EmptyBindingValidator: IAM policy bindings must be
 * one binding struct or a non-empty array of them; an empty struct or array is rejected. Null
 * passes.
 */
public enum EmptyBindingValidator implements Validator {
    INSTANCE;

    @Override
    public void validate(Object value) {
        check(value, "bindings");
    }

    @Override
    public void validate(Object value, String key) {
        check(value, key);
    }

    private static void check(Object value, String key) {
        if (value == null) {
            return;
        }
        if (value instanceof Map) {
            if (((Map<?, ?>) value).isEmpty()) {
                throw new ValidationException("The value of '" + key + "' must not be an empty struct.");
            }
        } else if (value instanceof Collection) {
            if (((Collection<?>) value).isEmpty()) {
                throw new ValidationException("The value of '" + key + "' must hold at least one binding.");
            }
        } else {
            throw new ValidationException("The value of '" + key
                    + "' must be a binding struct or an array of binding structs, not a "
                    + value.getClass().getSimpleName() + ".");
        }
    }
}
