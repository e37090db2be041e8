package coldfusion.cloud.validator;

import coldfusion.cloud.exception.ValidationException;

/**
 * Stand-in for the host's shared cloud module NotNullValidator: rejects a missing (null) value,
 * that is a required key that was not given.
 */
public enum NotNullValidator implements Validator {
    INSTANCE;

    @Override
    public void validate(Object value) {
        if (value == null) {
            throw new ValidationException("A required value is missing.");
        }
    }

    @Override
    public void validate(Object value, String key) {
        if (value == null) {
            throw new ValidationException("The required key '" + key + "' is missing or null.");
        }
    }
}
