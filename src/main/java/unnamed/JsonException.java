package unnamed;

/**
 * A JSON text could not be parsed, or a value is missing or of another type.
 */
public class JsonException extends RuntimeException {

    public JsonException() {
        super();
    }

    public JsonException(String message) {
        super(message);
    }
}
