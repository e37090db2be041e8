package coldfusion.cloud.validator;

/**
 * Part of the stand-in for the host's shared cloud module validators: helpers the numeric
 * validators share.
 */
final class Values {

    private Values() {
    }

    /** True for null and for a blank string, which the numeric validators let pass. */
    static boolean isAbsent(Object value) {
        return value == null || (value instanceof CharSequence && value.toString().trim().isEmpty());
    }

    /** Shows a simple value quoted and names the type of any other value. */
    static String describe(Object value) {
        if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean) {
            return "'" + value + "'";
        }
        return "a " + value.getClass().getSimpleName();
    }
}
