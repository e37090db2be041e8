package coldfusion.cloud.validator;

import coldfusion.cloud.exception.ValidationException;
import coldfusion.cloud.util.FieldTypecastUtil;

/**
 * Stand-in for the host's shared cloud module CFBooleanValidator: the value must be a script
 * boolean, that is a Boolean, "true"/"false"/"yes"/"no" (any case) or a number. Null passes.
 */
public enum CFBooleanValidator implements Validator {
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
        try {
            FieldTypecastUtil.INSTANCE.getBooleanProperty(value);
        } catch (ValidationException e) {
            throw new ValidationException(subject + " must be a boolean (true, false, yes or no): "
                    + e.getMessage());
        }
    }
}
