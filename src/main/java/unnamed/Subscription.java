package unnamed;

import java.util.Hashtable;

/**
 * Represents a subscription within the EventBus.
 */
public final class Subscription {

	/**
	 * Subscription key.
	 */
	public PacketFilter key;
	/**
	 * Subscription event handler.
	 */
	public Object handler;

	/**
	 * Indicates the subscription is for one notification only, and upon such
	 * notification should be removed.
	 */
	public boolean once = false;

	public Subscription(PacketFilter key, Object handler,
			boolean once) {
		this.key = key;
		this.handler = handler;
		this.once = once;
	}

	public Subscription() {
		super();
	}

	/**
	 * Reads a map from an XML key-value structure.
	 * 
	 * @param m
	 *            The archive to read from.
	 * @param mapName
	 *            Name of the array within the archive.
	 * @param atomic
	 *            Indicates whether or not the entries within the array are
	 *            scalar values (string, integer, etc.) or nested elements in
	 *            themselves.
	 * @return A Hashtable containing the array contents.
	 */
	public static Hashtable readMap(XmlElement m,
			String mapName, boolean atomic) {

		XmlElement[] a = m.getChildren(XmppSession.NS_VENDOR_CONFIG,
				mapName);
		Hashtable ht = new Hashtable();

		// A null or empty child array yields an empty table.
		for (int i = 0; a != null && a.length > 0 && i < a.length; i++) {
			XmlElement item = a[i];

			Object value;
			if (atomic) {
				value = readValue(item);
			} else {
				// A nested entry is a map whose "i" children are read as typed values.
				value = readMap(item, "i", true);
			}

			// Entries that share a name overwrite earlier ones.
			ht.put(item.getAttribute("name"), value);
		}
		return ht;
	}

	/**
	 * Reads a typed property value.
	 * 
	 * @param a
	 *            The element whose "type" attribute defines the property type
	 * @return The value, or null for an unknown type
	 */
	private static Object readValue(XmlElement a) {

		String type = a.getAttribute("type");
		if (type.equals("str")) {
			return a.getText();
		} else if (type.equals("int")) {
			// Integer.parseInt throws NumberFormatException on non-numeric text.
			return new Integer(Integer.parseInt(a.getText()));
		} else if (type.equals("map")) {
			// Maps and arrays recurse, so nesting depth follows the document.
			XmlElement[] items = a.getChildren(
					XmppSession.NS_VENDOR_CONFIG, "i");

			Hashtable ht = new Hashtable(items.length);
			for (int i = 0; i < items.length; i++) {
				XmlElement item = items[i];

				String name = item.getAttribute("name");
				ht.put(name, readValue(item));
			}
			return ht;
		} else if (type.equals("array")) {

			XmlElement[] items = a.getChildren(
					XmppSession.NS_VENDOR_CONFIG, "i");
			Object[] arr = new Object[items.length];

			for (int i = 0; i < items.length; i++) {
				XmlElement item = items[i];
				arr[i] = readValue(item);
			}

			return arr;
		}
		// Hashtable rejects null values, so an unknown type nested in a map or list entry throws
		// NullPointerException in put.
		return null;
	}

}
