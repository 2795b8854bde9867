package unnamed;

/**
 * Stanza pattern (see XmppStream.matches) and EventBus topic: an element name,
 * attribute constraints and an optional pattern for a direct child.
 */
public class PacketFilter {

	/** Element name, or the EventBus topic. */
	public String name;

	/** Pattern a direct child must match (or null). */
	public PacketFilter child;

	/** Attribute names; "xmlns" constrains the namespace. */
	public String[] attrNames;

	/** Attribute values; null means any value. */
	public String[] attrValues;

	/**
	 * The arrays are stored as given, not copied, so later changes to them change the pattern.
	 * child starts as null.
	 */
	public PacketFilter(String name, String[] attrNames, String[] attrValues) {
		this.name = name;
		this.attrNames = attrNames;
		this.attrValues = attrValues;
	}
}
