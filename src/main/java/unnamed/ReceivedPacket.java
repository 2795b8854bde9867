package unnamed;

/**
 * An incoming message or iq carrying a jabber:x:data form.
 */
public final class ReceivedPacket implements IncomingPacket {

	/** The stanza. */
	public final XmlElement packet;

	/** Whether the packet asks for a reply. */
	public boolean requiresReply;

	/** Whether the packet is still pending (kept by the contact). */
	public boolean routed;

	public ReceivedPacket(XmlElement packet) {
		this.packet = packet;
	}

	public final String getFrom() {
		return packet.getAttribute("from");
	}

	/**
	 * @return 0x18 for an error stanza, else by form type: form 0x11, result
	 *         0x13, submit 0x14, cancel 0x17; 0 otherwise.
	 */
	public final int getType() {
		// Checked before the form, so an error stanza that carries a form still reports 0x18.
		if ("error".equals(packet.getAttribute("type"))) {
			return 0x18;
		}
		// Only an x element in the data forms namespace counts. Without one the type is null and
		// the result is 0.
		XmlElement x = packet.getChild(XmppSession.NS_DATA_FORMS, "x");
		String type = x != null ? x.getAttribute("type") : null;
		if ("form".equals(type)) {
			return 0x11;
		} else if ("result".equals(type)) {
			return 0x13;
		} else if ("submit".equals(type)) {
			return 0x14;
		} else if ("cancel".equals(type)) {
			return 0x17;
		}
		return 0;
	}

	public final void setRequiresReply(boolean b) {
		requiresReply = b;
	}

	public final void setRouted(boolean b) {
		routed = b;
	}
}
