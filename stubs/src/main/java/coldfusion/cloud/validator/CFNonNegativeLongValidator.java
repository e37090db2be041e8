package coldfusion.cloud.validator;

import coldfusion.cloud.util.FieldTypecastUtil;

/**
 * Stand-in for the host's shared cloud module CFNonNegativeLongValidator: the value must be
 * a non-negative integer (a number or a numeric string). Null and blank strings pass.
 */
public class CFNonNegativeLongValidator implements Validator {

    private final String field;

    /** Creates the validator for the field {@code field}, named in its messages. */
    public CFNonNegativeLongValidator(String field) {
        this.field = field;
    }

    @Override
    public void validate(Object value) {
        Values.checkNumber(value, field, "a non-negative integer", FieldTypecastUtil.INSTANCE::getLongProperty,
                number -> number >= 0L);
    }
}
