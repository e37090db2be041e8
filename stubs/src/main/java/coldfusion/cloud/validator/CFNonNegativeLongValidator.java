package coldfusion.cloud.validator;

import coldfusion.cloud.exception.ValidationException;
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
        if (Values.isAbsent(value)) {
            return;
        }
        Long number;
        try {
            number = FieldTypecastUtil.INSTANCE.getLongProperty(value);
        } catch (ValidationException e) {
            number = null;
        }
        if (number == null || !(number >= 0L)) {
            throw new ValidationException("The value of '" + field + "' must be a non-negative integer, not "
                    + Values.describe(value) + ".");
        }
    }
}
