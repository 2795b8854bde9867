package unnamed;

import java.util.Vector;

import org.json.JSONArray;

/**
 * A JSON array (over org.json); the elements are in values, nested objects
 * and arrays as JsonObject / JsonArray, JSON null as null.
 */
public class JsonArray {

    public Vector values = new Vector();

    JsonArray(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            values.addElement(JsonObject.wrap(array.opt(i)));
        }
    }

    public Object get(int index) throws JsonException {
        if (index < 0 || index >= values.size()) {
            throw new JsonException("JsonArray[" + index + "] not found.");
        }
        return values.elementAt(index);
    }
}
