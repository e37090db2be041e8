package coldfusion.cloud.validator;

import coldfusion.cloud.exception.ValidationException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's shared cloud module GenericEnumValidator: the value must name a constant
 * of an enum, ignoring case, or be such a constant. Protobuf's {@code UNRECOGNIZED} constant is
 * never accepted. Null passes.
 *
 * @param <E> the enum type
 */
public class GenericEnumValidator<E extends Enum<E>> implements Validator {

    private static final String UNRECOGNIZED = "UNRECOGNIZED";

    private final Class<E> enumClass;
    private final String field;

    /** Creates the validator for constants of {@code enumClass} given as the field {@code field}. */
    public GenericEnumValidator(Class<E> enumClass, String field) {
        this.enumClass = enumClass;
        this.field = field;
    }

    @Override
    public void validate(Object value) {
        if (value == null) {
            return;
        }
        if (enumClass.isInstance(value)) {
            if (!UNRECOGNIZED.equals(((Enum<?>) value).name())) {
                return;
            }
        } else if (value instanceof CharSequence) {
            String name = value.toString();
            for (E constant : enumClass.getEnumConstants()) {
                if (!UNRECOGNIZED.equals(constant.name()) && constant.name().equalsIgnoreCase(name)) {
                    return;
                }
            }
        }
        throw new ValidationException("Invalid value " + describe(value) + " for '" + field
                + "'. Valid values are: " + String.join(", ", validNames()) + ".");
    }

    private List<String> validNames() {
        List<String> names = new ArrayList<>();
        for (E constant : enumClass.getEnumConstants()) {
            if (!UNRECOGNIZED.equals(constant.name())) {
                names.add(constant.name());
            }
        }
        return names;
    }

    private static String describe(Object value) {
        if (value instanceof CharSequence || value instanceof Enum || value instanceof Number
                || value instanceof Boolean) {
            return "'" + value + "'";
        }
        return "of type " + value.getClass().getSimpleName();
    }
}
