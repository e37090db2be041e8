package coldfusion.cloud.gcp.validator;

import coldfusion.cloud.exception.ValidationException;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.Validator;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the host's shared cloud module GCPLabelValidator: checks a struct of Google Cloud
 * labels. At most 64 labels; a key (compared in lower case, as script keys may arrive upper-cased)
 * is 1 to 63 characters, starts with a lowercase letter and holds only lowercase letters, digits,
 * underscores and dashes; a value is 0 to 63 such characters. Null passes.
 */
public enum GCPLabelValidator implements Validator {
    INSTANCE;

    private static final int MAX_LABELS = 64;
    private static final Pattern KEY = Pattern.compile("[\\p{Ll}\\p{Lo}][\\p{Ll}\\p{Lo}\\p{N}_-]{0,62}");
    private static final Pattern VALUE = Pattern.compile("[\\p{Ll}\\p{Lo}\\p{N}_-]{0,63}");

    @Override
    public void validate(Object value) {
        validate(value, "labels");
    }

    @Override
    public void validate(Object value, String key) {
        if (value == null) {
            return;
        }
        if (!(value instanceof Map)) {
            throw new ValidationException("The value of '" + key + "' must be a struct of label names and values, not a "
                    + value.getClass().getSimpleName() + ".");
        }
        Map<?, ?> labels = (Map<?, ?>) value;
        if (labels.size() > MAX_LABELS) {
            throw new ValidationException("The value of '" + key + "' holds " + labels.size()
                    + " labels; at most " + MAX_LABELS + " are allowed.");
        }
        for (Map.Entry<?, ?> label : labels.entrySet()) {
            String labelKey = String.valueOf(label.getKey()).toLowerCase(Locale.ROOT);
            if (!KEY.matcher(labelKey).matches()) {
                throw new ValidationException("Invalid label key '" + label.getKey() + "'. A label key is 1 to 63"
                        + " characters long, starts with a lowercase letter and holds only lowercase letters,"
                        + " digits, underscores and dashes.");
            }
            String labelValue;
            try {
                labelValue = FieldTypecastUtil.INSTANCE.getStringProperty(label.getValue());
            } catch (ValidationException e) {
                throw new ValidationException("The value of label '" + label.getKey() + "' must be a string.");
            }
            if (labelValue != null && !VALUE.matcher(labelValue).matches()) {
                throw new ValidationException("Invalid value '" + labelValue + "' of label '" + label.getKey()
                        + "'. A label value is at most 63 characters long and holds only lowercase letters,"
                        + " digits, underscores and dashes.");
            }
        }
    }
}
