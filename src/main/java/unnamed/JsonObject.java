package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object (over org.json). Nested objects and arrays come out as
 * JsonObject / JsonArray; a missing key or JSON null gives null.
 */
public class JsonObject {

    final JSONObject object;

    public JsonObject() {
        object = new JSONObject();
    }

    public JsonObject(String source) throws JsonException {
        try {
            object = new JSONObject(source);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage());
        }
    }

    JsonObject(JSONObject object) {
        this.object = object;
    }

    /** The value of key (String, Boolean, number, JsonObject, JsonArray) or null. */
    public Object get(String key) throws JsonException {
        return wrap(object.opt(key));
    }

    public JsonObject getObject(String key) throws JsonException {
        try {
            return new JsonObject(object.getJSONObject(key));
        } catch (JSONException e) {
            throw new JsonException(e.getMessage());
        }
    }

    /** A boolean, or the string "true"/"false". */
    public boolean getBoolean(String key) throws JsonException {
        try {
            return object.getBoolean(key);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage());
        }
    }

    /**
     * Sets key (a null value removes it). A JsonObject value is shared, not
     * copied: what is put into it later shows here too.
     */
    public JsonObject put(String key, Object value) throws JsonException {
        try {
            object.put(key, value instanceof JsonObject ? ((JsonObject) value).object : value);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage());
        }
        return this;
    }

    public JsonObject put(String key, long value) throws JsonException {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage());
        }
        return this;
    }

    public String toString() {
        return object.toString();
    }

    static Object wrap(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return new JsonObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return new JsonArray((JSONArray) value);
        }
        return value;
    }
}
