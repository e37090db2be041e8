package coldfusion.cloud.util;

import coldfusion.runtime.Array;
import coldfusion.runtime.OleDateTime;
import coldfusion.runtime.Struct;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.util.JsonFormat;

import java.util.Date;
import java.util.Map;

/**
 * Stand-in for the host's shared cloud module CloudDeserializationUtil: turns Java objects into
 * script structs.
 */
public enum CloudDeserializationUtil {
    INSTANCE;

    /** Writes an int as an Integer primitive (Gson's own int adapter would make it a Long). */
    private final JsonSerializer<Integer> integer = (value, type, context) -> new JsonPrimitive(value);

    /** Gson for plain beans: transient and static fields left out, dates as ISO-8601 strings. */
    private final Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(Date.class,
                    (JsonSerializer<Date>) (date, type, context) -> new JsonPrimitive(new OleDateTime(date).toString()))
            .registerTypeAdapter(Integer.class, integer)
            .registerTypeAdapter(int.class, integer)
            .serializeSpecialFloatingPointValues()
            .disableHtmlEscaping()
            .create();

    /** Protobuf's JSON mapping: lowerCamelCase names, fields left at their default included. */
    private final JsonFormat.Printer printer = JsonFormat.printer().alwaysPrintFieldsWithNoPresence();

    /**
     * Returns {@code bean} (not null) as a Struct. A protobuf message goes through
     * protobuf's JSON mapping (so durations and timestamps become strings such as "600s", bytes
     * such as Policy.etag base64, enums their names); any other object goes through Gson
     * (transient fields left out, dates as ISO-8601 strings). In the result JSON objects are
     * Structs, arrays are {@link Array}s, whole numbers Integer or Long, other numbers Double.
     *
     * @throws IllegalArgumentException when the object does not convert to a JSON object
     */
    public Struct beanToStructUsingGson(Object bean) {
        JsonElement json;
        if (bean instanceof MessageOrBuilder) {
            try {
                json = JsonParser.parseString(printer.print((MessageOrBuilder) bean));
            } catch (InvalidProtocolBufferException e) {
                throw new IllegalArgumentException("Cannot convert " + bean.getClass().getName() + " to a struct", e);
            }
        } else {
            json = gson.toJsonTree(bean);
        }
        if (!json.isJsonObject()) {
            throw new IllegalArgumentException("A " + bean.getClass().getName() + " does not convert to a struct");
        }
        return toStruct(json.getAsJsonObject());
    }

    private static Struct toStruct(JsonObject object) {
        Struct struct = new Struct();
        for (Map.Entry<String, JsonElement> member : object.entrySet()) {
            struct.put(member.getKey(), toValue(member.getValue()));
        }
        return struct;
    }

    private static Object toValue(JsonElement element) {
        if (element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return toStruct(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            Array array = new Array();
            for (JsonElement item : element.getAsJsonArray()) {
                array.add(toValue(item));
            }
            return array;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            return toNumber(primitive.getAsNumber());
        }
        return primitive.getAsString();
    }

    /** Integer, Short and Byte give Integer; Long stays Long; other whole numbers Integer or Long; the rest Double. */
    private static Number toNumber(Number number) {
        if (number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return number.intValue();
        }
        if (number instanceof Long) {
            return number;
        }
        if (!(number instanceof Double) && !(number instanceof Float)) {
            String text = number.toString();
            if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
                try {
                    long value = Long.parseLong(text);
                    if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                        return (int) value;
                    }
                    return value;
                } catch (NumberFormatException e) {
                    // Beyond long: kept as a Double below.
                }
            }
        }
        return number.doubleValue();
    }
}
