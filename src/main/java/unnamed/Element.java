package unnamed;

/**
 * Stanza pattern (see Parser.matches) and EventBus topic: an element name,
 * attribute constraints and an optional pattern for a direct child.
 */
public class Element {

	/** Element name, or the EventBus topic. */
	public String name;

	/** Pattern a direct child must match (or null). */
	public Element child;

	/** Attribute names; "xmlns" constrains the namespace. */
	public String[] attrNames;

	/** Attribute values; null means any value. */
	public String[] attrValues;

	public Element(String name, String[] attrNames, String[] attrValues) {
		this.name = name;
		this.attrNames = attrNames;
		this.attrValues = attrValues;
	}
}
