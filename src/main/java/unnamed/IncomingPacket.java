package unnamed;

/**
 * An interactive incoming packet (data form) kept by the contact it came from.
 */
public interface IncomingPacket {

	/**
	 * @return the sender's JID.
	 */
	public String getFrom();

	/**
	 * @return the status code (see XmppSession.processIncoming).
	 */
	public int getType();

	/**
	 * @param b
	 *            Whether the packet asks for a reply.
	 */
	public void setRequiresReply(boolean b);

	/**
	 * @param b
	 *            Whether the packet is still pending (kept by the contact).
	 */
	public void setRouted(boolean b);
}
