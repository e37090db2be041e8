/*
 * Stand-in for the host server's Cast: converts script values to the Java types a method
 * expects, failing with IllegalArgumentException when a value cannot be converted.
 */
package coldfusion.runtime;

import java.math.BigDecimal;
import java.util.Map;

/** Conversions of script values to Java types. */
public final class Cast {

    private Cast() {
    }

    /**
     * Converts a simple value to a String: strings as they are, whole numbers without a
     * fraction, booleans and dates by their text. Null, maps and lists cannot be converted.
     */
    public static String _String(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (!Double.isInfinite(d) && !Double.isNaN(d)) {
                return new BigDecimal(Double.toString(d)).stripTrailingZeros().toPlainString();
            }
            return String.valueOf(d);
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof Character
                || value instanceof java.util.Date) {
            return value.toString();
        }
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        throw new IllegalArgumentException("Cannot convert "
                + (value == null ? "null" : value.getClass().getName()) + " to a string");
    }

    /**
     * Converts a value to a Map: a map is returned itself (so changes reach the caller's
     * struct) and a component gives its properties. Anything else cannot be converted.
     */
    @SuppressWarnings("rawtypes")
    public static Map _Map(Object value) {
        if (value instanceof Map) {
            return (Map) value;
        }
        if (value instanceof TemplateProxy) {
            return ((TemplateProxy) value).getProperties();
        }
        throw new IllegalArgumentException("Cannot convert "
                + (value == null ? "null" : value.getClass().getName()) + " to a struct");
    }
}
