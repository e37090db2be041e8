package coldfusion.cloud.validator;

import coldfusion.cloud.util.FieldTypecastUtil;

/**
 * Stand-in for the host's shared cloud module CFPositiveIntegerValidator: the value must be
 * a positive integer (a number or a numeric string). Null and blank strings pass.
 */
public class CFPositiveIntegerValidator implements Validator {

    private final String field;

    /** Creates the validator for the field {@code field}, named in its messages. */
    public CFPositiveIntegerValidator(String field) {
        this.field = field;
    }

    @Override
    public void validate(Object value) {
        Values.checkNumber(value, field, "a positive integer", FieldTypecastUtil.INSTANCE::getIntegerProperty,
                number -> number > 0);
    }
}
