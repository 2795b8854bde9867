package unnamed;

/**
 * Single-method callback for roster items. Implementations must accept a null contact.
 */
public interface ContactHandler {
	/**
	 * Note that contact may be null if user is being added to roster
	 * 
	 * @param contact
	 * @param key
	 * @param packet
	 */
	void handleItem(Contact contact, String key, XmlElement packet);
}
