/*
 * Stand-in for the host server's JSONUtils: serialises script values to JSON with Gson.
 * Components become objects of their properties; maps, lists (script arrays), strings, numbers,
 * booleans and dates (ISO-8601 strings) are written as JSON values; other objects go through
 * Gson's reflection.
 */
package coldfusion.runtime;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.util.Date;
import java.util.Map;

/** JSON serialisation of script values. */
public final class JSONUtils {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private JSONUtils() {
    }

    /**
     * Serialises {@code value} to a JSON string.
     *
     * @param value               the value; a component is written as an object of its properties
     * @param queryFormat         how queries are laid out ("struct", "row" or "column"); there are
     *                            no query values here, so it has no effect
     * @param useSecureJSONPrefix whether to put the secure-JSON prefix in front; the one caller
     *                            passes false, so none is put here
     * @param useCustomSerializer whether the host's custom serialiser may be used; no effect here
     * @param serializeCFC        whether components are serialised; no effect here (they always are)
     * @return the JSON text
     */
    public static String serializeJSON(Object value, String queryFormat, boolean useSecureJSONPrefix,
                                       boolean useCustomSerializer, boolean serializeCFC) {
        return GSON.toJson(toJsonTree(value));
    }

    private static JsonElement toJsonTree(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof TemplateProxy) {
            return toJsonTree(((TemplateProxy) value).getProperties());
        }
        if (value instanceof Map) {
            JsonObject object = new JsonObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.add(String.valueOf(entry.getKey()), toJsonTree(entry.getValue()));
            }
            return object;
        }
        if (value instanceof Iterable) {
            JsonArray array = new JsonArray();
            for (Object element : (Iterable<?>) value) {
                array.add(toJsonTree(element));
            }
            return array;
        }
        if (value instanceof String) {
            return new JsonPrimitive((String) value);
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Date) {
            return new JsonPrimitive(Instant.ofEpochMilli(((Date) value).getTime()).toString());
        }
        return GSON.toJsonTree(value);
    }
}
