package g.a.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for json-simple's JSONObject (obfuscated name): a map; a(Map) writes a map as JSON.
 * Nested maps and lists (a_2 or any Iterable) become objects and arrays, numbers and booleans stay
 * bare, null is null, and anything else is written as an escaped string.
 */
public class c_2 extends HashMap<String, Object> {

    public static String a(Map map) {
        StringBuilder json = new StringBuilder();
        write(map, json);
        return json.toString();
    }

    private static void write(Object value, StringBuilder json) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            json.append(value);
        } else if (value instanceof Map) {
            json.append('{');
            for (Object entry : ((Map) value).entrySet()) {
                if (json.charAt(json.length() - 1) != '{') {
                    json.append(',');
                }
                write(String.valueOf(((Map.Entry) entry).getKey()), json);
                json.append(':');
                write(((Map.Entry) entry).getValue(), json);
            }
            json.append('}');
        } else if (value instanceof Iterable) {
            json.append('[');
            for (Object item : (Iterable) value) {
                if (json.charAt(json.length() - 1) != '[') {
                    json.append(',');
                }
                write(item, json);
            }
            json.append(']');
        } else {
            json.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    json.append('\\').append(c);
                } else if (c < 0x20) {
                    json.append(String.format("\\u%04x", (int) c));
                } else {
                    json.append(c);
                }
            }
            json.append('"');
        }
    }
}
