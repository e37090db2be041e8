package coldfusion.cloud.gcp.pubsub.utils;

import coldfusion.cloud.exception.ValidationException;
import coldfusion.cloud.gcp.pubsub.impl.PubSubClientImpl;
import coldfusion.cloud.gcp.pubsub.request.IAMPolicyBindingRequest;
import coldfusion.cloud.util.CloudDeserializationUtil;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.runtime.OleDateTime;
import coldfusion.runtime.Struct;
import coldfusion.util.RB;

import com.google.iam.v1.Binding;
import com.google.protobuf.Timestamp;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Utility class for Pub/Sub service operations.
 * Provides helper methods for common tasks such as string manipulation,
 * timestamp conversion, object serialization, and duration validation.
 *
 */
public class PubSubServiceUtils {
    /**
     * Shared instance used by getUpdatedLabels to convert the new labels before merging.
     */
    private static FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;

    /**
     * Checks if a string is null or empty (after trimming whitespace).
     *
     * @param value The string to check
     * @return true if the string is null or empty, false otherwise
     */
    public static boolean isNullOrEmpty(String value) {
        // Whitespace-only strings count as empty.
        return value == null || value.trim().length() == 0;
    }

    /**
     * Checks if an object is null or is an empty string.
     *
     * @param value The object to check
     * @return true if the object is null or an empty string, false otherwise
     */
    public static boolean isNullOrEmpty(Object value) {
        // Only Strings can be empty; an empty collection or map returns false.
        return value == null || ((value instanceof String) && ((String) value).trim().length() == 0);
    }

    /**
     * Converts a comma-separated string into a list of trimmed string values.
     *
     * @param input The comma-separated string to convert
     * @return A list of trimmed string values, or an empty list if input is null or empty
     */
    public static List<String> getListOfStringsFromCommaSeparatedString(String input) {
        if (isNullOrEmpty(input)) {
            // This list is immutable, unlike the one returned for non-empty input.
            return Collections.emptyList();
        }
        // split drops trailing empty pieces but keeps inner ones, e.g. "a, ,b," gives ["a", "",
        // "b"].
        return Arrays.stream(input.split(","))
                .map(String::trim)
                .collect(Collectors.toList());
    }

    /**
     * Converts a string to uppercase.
     *
     * @param input The string to convert
     * @return The uppercase string, or the original input if it's null or empty
     */
    public static String toUppercase(String input) {
        if (!isNullOrEmpty(input)) {
            // Uses the JVM default locale; blank input is returned as given, whitespace included.
            input = input.toUpperCase();
        }
        return input;
    }

    /**
     * Extracts the resource ID from a fully qualified resource name.
     *
     * @param resourceName The fully qualified resource name
     * @return The resource ID portion of the name, or null if the name is null
     */
    public static String getResourceIdFromResourceName(String resourceName) {
        String resourceId = null;
        if (Objects.nonNull(resourceName)) {
            // E.g. "projects/p/topics/t" gives "t"; a name with no "/" is returned whole.
            String[] pieces = resourceName.split("/");
            resourceId = pieces[pieces.length - 1];
        }
        return resourceId;
    }

    /**
     * Collects the ids of the given resource names into a list.
     *
     * @param resourceNames An iterable collection of resource names
     * @return A list of the resource ids, or an empty list if none are given
     */
    public static List<String> getResourceIdList(Iterable<String> resourceNames) {
        if (resourceNames == null) {
            return Collections.emptyList();
        }
        // Sequential, so ids keep the iteration order; a null name maps to a null id.
        return StreamSupport.stream(resourceNames.spliterator(), false)
                .map(PubSubServiceUtils::getResourceIdFromResourceName).collect(Collectors.toList());
    }

    /**
     * Converts a protocol buffer Timestamp to an OleDateTime object.
     *
     * @param timestamp The protocol buffer Timestamp to convert
     * @return An OleDateTime representation of the timestamp
     */
    public static OleDateTime getOleDateTimeFromTimestamp(Timestamp timestamp) {
        Instant instant = Instant.ofEpochSecond(timestamp.getSeconds(), timestamp.getNanos());
        // Date holds milliseconds, so finer nanos are dropped, e.g. 123456789 nanos becomes 123
        // ms.
        Date date = Date.from(instant);
        return new OleDateTime(date);
    }

    /**
     * Converts a Java Date object to a protocol buffer Timestamp.
     *
     * @param date The Date object to convert
     * @return A protocol buffer Timestamp representation of the date
     */
    public static Timestamp getTimestampFromOleDateTime(Date date) {
        // Instant keeps nanos non-negative, as Timestamp requires: 1500 ms gives seconds 1, nanos
        // 500000000, and -1 ms gives seconds -1, nanos 999000000.
        Instant instant = date.toInstant();
        return Timestamp.newBuilder()
                .setSeconds(instant.getEpochSecond())
                .setNanos(instant.getNano())
                .build();
    }

    /**
     * Serializes an object to a Struct using Gson.
     *
     * @param object The object to serialize
     * @return A Struct representation of the object, or an empty Struct if the object is null
     */
    public static Struct deserialize(Object object) {
        // Null input yields an empty Struct, never null.
        Struct response = new Struct();
        if(Objects.nonNull(object)) {
            response = CloudDeserializationUtil.INSTANCE.beanToStructUsingGson(object);
        }
        return response;
    }

    /**
     * Extracts IAM policy bindings from a list of IAMPolicyBindingRequest objects.
     *
     * @param bindings The list of IAM policy binding requests
     * @return A list of Binding objects extracted from the requests
     */
    public static List<Binding> getPolicyBindings(List<IAMPolicyBindingRequest> bindings) {
        // A null list yields an empty list; the result is always a new mutable list.
        List<Binding> newBindings = new ArrayList<>();
        if (Objects.nonNull(bindings)) {
            for (IAMPolicyBindingRequest binding : bindings) {
                Binding newBinding = binding.getBindingBuilder().build();
                newBindings.add(newBinding);
            }
        }
        return newBindings;
    }

    /**
     * Merges two maps of labels, with new labels overriding existing ones.
     *
     * @param existingLabels The existing label map
     * @param newLabels The new label map to merge with the existing one
     * @return A new map containing the merged labels
     */
    public static Map<String, String> getUpdatedLabels(Map<String, String> existingLabels, Map<String, String> newLabels) {
        // The existing map is copied and never modified; on duplicate keys the new label wins.
        Map<String, String> clonedLabels = new HashMap<>(existingLabels);
        newLabels = cast.getGCPLabelsMapProperty(newLabels, "labels");
        clonedLabels.putAll(newLabels);
        return clonedLabels;
    }

    /**
     * Validates that a duration value falls within an allowed range.
     *
     * @param duration The duration value to validate
     * @param minRange The minimum allowed value
     * @param maxRange The maximum allowed value
     * @param fieldName The name of the field being validated
     * @param value The string representation of the field being validated
     * @param lowerBound The string representation of the minimum bound
     * @param upperBound The string representation of the maximum bound
     * @throws ValidationException if the duration is outside the allowed range
     */
    public static void validateDurationRange(long duration, long minRange, long maxRange, String fieldName, String value,
                                             String lowerBound, String upperBound) {
        // Both bounds are inclusive.
        if (duration < minRange || duration > maxRange) {
            throw new ValidationException(RB.getString(PubSubClientImpl.class, "DURATION_INVALID_RANGE", fieldName, value, lowerBound, upperBound));
        }
    }

    /**
     * Validates that a duration value is greater than or equal to a minimum value.
     *
     * @param duration The duration value to validate
     * @param minRange The minimum allowed value
     * @param fieldName The name of the field being validated
     * @param value The string representation of the field being validated
     * @param lowerBound The string representation of the minimum bound
     * @throws ValidationException if the duration is less than the minimum allowed value
     */
    public static void validateDurationLowerRange(long duration, long minRange, String fieldName, String value,
                                                  String lowerBound) {
        // The bound is inclusive, and there is no upper limit.
        if (duration < minRange) {
            throw new ValidationException(RB.getString(PubSubClientImpl.class, "DURATION_INVALID_LOWER_RANGE", fieldName, value, lowerBound));
        }
    }

    /**
     * Makes a negative hashcode non-negative by inverting all of its bits.
     *
     * @param hashCode The signed hashcode value
     * @return The hashcode itself if non-negative, otherwise its bitwise complement
     */
    public static int getHashcode(int hashCode) {
        if (hashCode < 0) {
            // Same as ~hashCode, i.e. -hashCode - 1: -1 gives 0, -5 gives 4, Integer.MIN_VALUE
            // gives Integer.MAX_VALUE. Unlike Math.abs this cannot overflow, but -1 and 0 both
            // give 0.
            hashCode = hashCode ^ 0xFFFFFFFF;
        }
        return hashCode;
    }

}
