package coldfusion.cloud.validator;

import coldfusion.cloud.exception.ValidationException;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Part of the stand-in for the host's shared cloud module validators: helpers the numeric
 * validators and the config consumer share.
 */
public final class Values {

    private Values() {
    }

    /** True for null and for a blank string, which the numeric validators let pass. */
    public static boolean isAbsent(Object value) {
        return value == null || (value instanceof CharSequence && value.toString().trim().isEmpty());
    }

    /**
     * Checks a numeric value: unless it is absent, {@code cast} must convert it to a number that
     * {@code accepted} holds for, else a ValidationException says that {@code field} must be
     * {@code kind}.
     */
    static <N> void checkNumber(Object value, String field, String kind, Function<Object, N> cast,
                                Predicate<N> accepted) {
        if (isAbsent(value)) {
            return;
        }
        N number;
        try {
            number = cast.apply(value);
        } catch (ValidationException e) {
            number = null;
        }
        if (number == null || !accepted.test(number)) {
            throw new ValidationException("The value of '" + field + "' must be " + kind + ", not "
                    + describe(value) + ".");
        }
    }

    /** Shows a simple value quoted and names the type of any other value. */
    private static String describe(Object value) {
        if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean) {
            return "'" + value + "'";
        }
        return "a " + value.getClass().getSimpleName();
    }
}
