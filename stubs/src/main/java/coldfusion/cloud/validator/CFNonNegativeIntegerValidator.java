package coldfusion.cloud.validator;

import coldfusion.cloud.util.FieldTypecastUtil;

/**
 * Stand-in for the host's shared cloud module CFNonNegativeIntegerValidator: the value must be
 * a non-negative integer (a number or a numeric string). Null and blank strings pass.
 */
public class CFNonNegativeIntegerValidator implements Validator {

    private final String field;

    /** Creates the validator for the field {@code field}, named in its messages. */
    public CFNonNegativeIntegerValidator(String field) {
        this.field = field;
    }

    @Override
    public void validate(Object value) {
        Values.checkNumber(value, field, "a non-negative integer", FieldTypecastUtil.INSTANCE::getIntegerProperty,
                number -> number >= 0);
    }
}
