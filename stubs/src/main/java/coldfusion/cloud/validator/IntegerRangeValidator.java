package coldfusion.cloud.validator;

import coldfusion.cloud.exception.ValidationException;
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
        if (Values.isAbsent(value)) {
            return;
        }
        Integer number;
        try {
            number = FieldTypecastUtil.INSTANCE.getIntegerProperty(value);
        } catch (ValidationException e) {
            number = null;
        }
        if (number == null || number < min || number > max) {
            throw new ValidationException("The value of '" + field + "' must be an integer from " + min
                    + " to " + max + ", not " + Values.describe(value) + ".");
        }
    }
}
