package coldfusion.cloud.util;

import coldfusion.cloud.exception.ValidationException;
import coldfusion.runtime.Closure;
import coldfusion.runtime.OleDateTime;
import coldfusion.runtime.TemplateProxy;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host's shared cloud module FieldTypecastUtil: converts script values (strings,
 * numbers, booleans, structs, arrays, closures, dates) to the Java types of request fields. A
 * value that cannot be converted raises {@link ValidationException}; null gives null unless a
 * method says otherwise.
 */
public enum FieldTypecastUtil {
    INSTANCE;

    private static final Pattern DURATION = Pattern.compile("(\\d+)\\s*([sSmMhHdD])");
    private static final long SECONDS_PER_MINUTE = 60L;
    private static final long SECONDS_PER_HOUR = 3600L;
    private static final long SECONDS_PER_DAY = 86400L;

    /**
     * Returns the value as a String: strings as they are, enum constants by name, whole numbers
     * without a fraction, booleans as "true"/"false", dates in ISO-8601. Structs, arrays and
     * closures cannot be converted.
     */
    public String getStringProperty(Object value) {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
            BigDecimal number = toDecimal(value);
            return number == null ? value.toString() : number.stripTrailingZeros().toPlainString();
        }
        if (value instanceof Date) {
            return new OleDateTime((Date) value).toString();
        }
        if (value instanceof Map || value instanceof Collection || value instanceof Closure
                || value.getClass().isArray()) {
            throw new ValidationException("A " + value.getClass().getSimpleName() + " cannot be used as a string.");
        }
        return value.toString();
    }

    /** Returns the value as an Integer; it must be a whole number (or numeric string) in int range. */
    public Integer getIntegerProperty(Object value) {
        if (value == null) {
            return null;
        }
        BigDecimal number = toWholeNumber(value, "an integer");
        try {
            return number.intValueExact();
        } catch (ArithmeticException e) {
            throw new ValidationException("'" + value + "' is too large for an integer.");
        }
    }

    /** Returns the value as a Long; it must be a whole number (or numeric string) in long range. */
    public Long getLongProperty(Object value) {
        if (value == null) {
            return null;
        }
        BigDecimal number = toWholeNumber(value, "an integer");
        try {
            return number.longValueExact();
        } catch (ArithmeticException e) {
            throw new ValidationException("'" + value + "' is too large for a long integer.");
        }
    }

    /** Returns the value as a Double; it must be a finite number or numeric string. */
    public Double getDoubleProperty(Object value) {
        if (value == null) {
            return null;
        }
        BigDecimal number = toDecimal(value);
        if (number == null) {
            throw notA(value, "a number");
        }
        return number.doubleValue();
    }

    /**
     * Returns the value as a Boolean: a Boolean as it is; "true"/"yes" and "false"/"no" in any
     * case; a number (or numeric string) is true unless it is zero.
     */
    public Boolean getBooleanProperty(Object value) {
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof CharSequence) {
            String text = value.toString().trim().toLowerCase(Locale.ROOT);
            if (text.equals("true") || text.equals("yes")) {
                return Boolean.TRUE;
            }
            if (text.equals("false") || text.equals("no")) {
                return Boolean.FALSE;
            }
        }
        BigDecimal number = toDecimal(value);
        if (number == null) {
            throw notA(value, "a boolean");
        }
        return number.signum() != 0;
    }

    /**
     * Parses a duration written as a whole number and a unit: {@code s} (seconds), {@code m} or
     * {@code M} (minutes), {@code h} (hours) or {@code d} (days), e.g. "600s", "10M", "24h", "7d";
     * units are also accepted in the other case. A java.time.Duration is returned as it is. Any
     * other value, null included, raises a ValidationException naming {@code field}.
     */
    public Duration getDurationProperty(Object value, String field) {
        if (value instanceof Duration) {
            return (Duration) value;
        }
        if (value instanceof CharSequence) {
            Matcher matcher = DURATION.matcher(value.toString().trim());
            if (matcher.matches()) {
                try {
                    long amount = Long.parseLong(matcher.group(1));
                    switch (Character.toLowerCase(matcher.group(2).charAt(0))) {
                        case 's':
                            return Duration.ofSeconds(amount);
                        case 'm':
                            return Duration.ofMinutes(amount);
                        case 'h':
                            return Duration.ofHours(amount);
                        default:
                            return Duration.ofDays(amount);
                    }
                } catch (ArithmeticException | NumberFormatException e) {
                    // Too large: reported below.
                }
            }
        }
        throw new ValidationException("Invalid duration " + (value == null ? "null" : "'" + value + "'")
                + " for '" + field + "'. A duration is a whole number followed by a unit: s (seconds),"
                + " m or M (minutes), h (hours) or d (days), for example 600s, 10M, 24h or 7d.");
    }

    /**
     * Returns a duration string that {@link #getDurationProperty} reads back to {@code seconds}:
     * the largest unit that divides it exactly, e.g. "7d", "36h", "10m" or "90s" ("0s" for zero).
     */
    public static String toDurationString(long seconds) {
        if (seconds != 0) {
            if (seconds % SECONDS_PER_DAY == 0) {
                return (seconds / SECONDS_PER_DAY) + "d";
            }
            if (seconds % SECONDS_PER_HOUR == 0) {
                return (seconds / SECONDS_PER_HOUR) + "h";
            }
            if (seconds % SECONDS_PER_MINUTE == 0) {
                return (seconds / SECONDS_PER_MINUTE) + "m";
            }
        }
        return seconds + "s";
    }

    /**
     * Returns the value as an OleDateTime: a Date is converted; a string is read as ISO-8601
     * (an instant such as "2024-05-01T10:15:30Z", a date-time with an offset, or a local date-time
     * or date, taken in the JVM's time zone). Other values raise a ValidationException naming
     * {@code field}.
     */
    public Date getDateProperty(Object value, String field) {
        if (value == null || value instanceof OleDateTime) {
            return (Date) value;
        }
        if (value instanceof Date) {
            return new OleDateTime((Date) value);
        }
        if (value instanceof CharSequence) {
            Instant instant = parseInstant(value.toString().trim());
            if (instant != null) {
                return new OleDateTime(instant.toEpochMilli());
            }
        }
        throw new ValidationException("Invalid date '" + value + "' for '" + field
                + "'. Give a date or an ISO-8601 date-time such as 2024-05-01T10:15:30Z.");
    }

    /**
     * Returns the value as a struct: a Map as it is (not a copy), a component by its properties.
     * Other values raise a ValidationException naming {@code field}.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getMapProperty(Object value, String field) {
        if (value == null || value instanceof Map) {
            return (Map<String, Object>) value;
        }
        if (value instanceof TemplateProxy) {
            return ((TemplateProxy) value).getProperties();
        }
        throw new ValidationException("The value of '" + field + "' must be a struct, not a "
                + value.getClass().getSimpleName() + ".");
    }

    /** Returns the value as a list: a List as it is, another collection or a Java array copied. */
    @SuppressWarnings("unchecked")
    public List<Object> getListProperty(Object value) {
        if (value == null || value instanceof List) {
            return (List<Object>) value;
        }
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return new ArrayList<>(Arrays.asList((Object[]) value));
        }
        throw new ValidationException("An array is required, not a " + value.getClass().getSimpleName() + ".");
    }

    /**
     * Returns the value as a new list of strings: each element of an array converted by
     * {@link #getStringProperty}, or the items of a comma-separated string (trimmed, empty items
     * left out). Null gives an empty list; null elements are rejected.
     */
    public List<String> getStringListProperty(Object value) {
        List<String> strings = new ArrayList<>();
        if (value == null) {
            return strings;
        }
        if (value instanceof CharSequence) {
            for (String item : value.toString().split(",")) {
                if (!item.trim().isEmpty()) {
                    strings.add(item.trim());
                }
            }
            return strings;
        }
        for (Object element : getListProperty(value)) {
            if (element == null) {
                throw new ValidationException("An array of strings must not hold null values.");
            }
            strings.add(getStringProperty(element));
        }
        return strings;
    }

    /**
     * Returns a new map of the struct's keys and values as strings (see
     * {@link #getStringProperty}); null values are left out and null gives an empty map.
     */
    public Map<String, String> getStringStringMapFromStringObjectMapProperty(Object value) {
        Map<String, String> strings = new LinkedHashMap<>();
        if (value == null) {
            return strings;
        }
        for (Map.Entry<?, ?> entry : getMapProperty(value, "attributes").entrySet()) {
            if (entry.getValue() != null) {
                strings.put(String.valueOf(entry.getKey()), getStringProperty(entry.getValue()));
            }
        }
        return strings;
    }

    /**
     * Returns a new map of Google Cloud labels from a struct: keys in lower case (script keys may
     * arrive upper-cased; label keys are lower case), values as strings, a null value as "". Null
     * gives an empty map; a value that is not a struct raises a ValidationException naming
     * {@code field}.
     */
    public Map<String, String> getGCPLabelsMapProperty(Object value, String field) {
        Map<String, String> labels = new LinkedHashMap<>();
        if (value == null) {
            return labels;
        }
        for (Map.Entry<?, ?> entry : getMapProperty(value, field).entrySet()) {
            String labelValue = getStringProperty(entry.getValue());
            labels.put(String.valueOf(entry.getKey()).toLowerCase(Locale.ROOT), labelValue == null ? "" : labelValue);
        }
        return labels;
    }

    /** Returns the value as a Closure. */
    public Closure getClosureProperty(Object value) {
        if (value == null || value instanceof Closure) {
            return (Closure) value;
        }
        throw new ValidationException("A function (closure) is required, not a "
                + value.getClass().getSimpleName() + ".");
    }

    /** The value as a BigDecimal if it is a finite number or numeric string, else null. */
    private static BigDecimal toDecimal(Object value) {
        try {
            if (value instanceof BigDecimal) {
                return (BigDecimal) value;
            }
            if (value instanceof BigInteger) {
                return new BigDecimal((BigInteger) value);
            }
            if (value instanceof Byte || value instanceof Short || value instanceof Integer
                    || value instanceof Long) {
                return BigDecimal.valueOf(((Number) value).longValue());
            }
            if (value instanceof Number) {
                double d = ((Number) value).doubleValue();
                return Double.isFinite(d) ? new BigDecimal(Double.toString(d)) : null;
            }
            if (value instanceof CharSequence) {
                String text = value.toString().trim();
                return text.isEmpty() ? null : new BigDecimal(text);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    /** The value as a BigDecimal without a fraction, or a ValidationException. */
    private static BigDecimal toWholeNumber(Object value, String kind) {
        BigDecimal number = toDecimal(value);
        if (number == null) {
            throw notA(value, kind);
        }
        if (number.signum() != 0 && number.stripTrailingZeros().scale() > 0) {
            throw notA(value, kind);
        }
        return number;
    }

    private static ValidationException notA(Object value, String kind) {
        String shown = value instanceof CharSequence || value instanceof Number
                ? "'" + value + "'" : "A " + value.getClass().getSimpleName();
        return new ValidationException(shown + " is not " + kind + ".");
    }

    /** Reads an ISO-8601 instant, offset or zoned date-time, local date-time or date; null if none fits. */
    private static Instant parseInstant(String text) {
        try {
            return Instant.parse(text);
        } catch (DateTimeParseException e) {
            // Try the next form.
        }
        try {
            return OffsetDateTime.parse(text).toInstant();
        } catch (DateTimeParseException e) {
            // Try the next form.
        }
        try {
            return ZonedDateTime.parse(text).toInstant();
        } catch (DateTimeParseException e) {
            // Try the next form.
        }
        try {
            return LocalDateTime.parse(text).atZone(ZoneId.systemDefault()).toInstant();
        } catch (DateTimeParseException e) {
            // Try the next form.
        }
        try {
            return LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant();
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
