package coldfusion.cloud.validator;

import coldfusion.cloud.util.FieldTypecastUtil;

/**
 * Stand-in for the host's shared cloud module CFNonNegativeDoubleValidator: the value must be
 * a non-negative number (a number or a numeric string). Null and blank strings pass.
 */
public class CFNonNegativeDoubleValidator implements Validator {

    private final String field;

    /** Creates the validator for the field {@code field}, named in its messages. */
    public CFNonNegativeDoubleValidator(String field) {
        this.field = field;
    }

    @Override
    public void validate(Object value) {
        Values.checkNumber(value, field, "a non-negative number", FieldTypecastUtil.INSTANCE::getDoubleProperty,
                number -> number >= 0.0);
    }
}
