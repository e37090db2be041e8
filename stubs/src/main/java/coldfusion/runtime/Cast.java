/*
 * Stand-in for the host server's Cast: converts script values to the Java types a method
 * expects, failing with IllegalArgumentException when a value cannot be converted.
 */
package coldfusion.runtime;

import java.util.Map;

/** Conversions of script values to Java types. */
public final class Cast {

    private Cast() {
    }

    /**
     * Converts a value to a String: callers pass only strings, which are returned as they are.
     * Anything else cannot be converted.
     */
    public static String _String(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        throw new IllegalArgumentException("Cannot convert "
                + (value == null ? "null" : value.getClass().getName()) + " to a string");
    }

    /**
     * Converts a value to a Map: callers pass only maps, which are returned themselves (so
     * changes reach the caller's struct). Anything else cannot be converted.
     */
    @SuppressWarnings("rawtypes")
    public static Map _Map(Object value) {
        if (value instanceof Map) {
            return (Map) value;
        }
        throw new IllegalArgumentException("Cannot convert "
                + (value == null ? "null" : value.getClass().getName()) + " to a struct");
    }
}
