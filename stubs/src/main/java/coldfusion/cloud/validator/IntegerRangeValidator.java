package coldfusion.cloud.validator;

import coldfusion.cloud.util.FieldTypecastUtil;

/**
 * Stand-in for the host's shared cloud module IntegerRangeValidator: the value must be an integer
 * between a minimum and a maximum, both included. Null and blank strings pass.
 */
public class IntegerRangeValidator implements Validator {

    private final String field;
    private final int min;
    private final int max;

    /** Creates the validator for the field {@code field} and the range {@code min} to {@code max}. */
    public IntegerRangeValidator(String field, int min, int max) {
        this.field = field;
        this.min = min;
        this.max = max;
    }

    @Override
    public void validate(Object value) {
        Values.checkNumber(value, field, "an integer from " + min + " to " + max,
                FieldTypecastUtil.INSTANCE::getIntegerProperty, number -> number >= min && number <= max);
    }
}
