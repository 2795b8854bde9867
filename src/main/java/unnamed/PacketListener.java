package unnamed;

/**
 * Receives the incoming stanzas that match the pattern it was registered
 * with (XmppStream.addHandler).
 */
public interface PacketListener {

	/**
	 * Handle a matching stanza; runs on the stream's reader thread.
	 */
	public void handle(XmlElement packet);
}
