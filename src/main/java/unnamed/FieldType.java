package unnamed;

/**
 * The data form field types (XEP-0004).
 */
public final class FieldType {

    public static final String[] TYPES = { "boolean", "fixed", "hidden", "jid-multi", "jid-single",
            "list-multi", "list-single", "text-multi", "text-private", "text-single" };

    private FieldType() {
    }
}
