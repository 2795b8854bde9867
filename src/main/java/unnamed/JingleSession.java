/*
 * Drives one side of a Jingle file transfer as a small state machine held in the state field,
 * which handle, handleResult and handleError all read and advance. handle answers an incoming
 * request and, in the early states, starts streaming the payload; sendChunk sends each piece as an
 * in-band data IQ and passes this object as the response callback, so every acknowledgement
 * re-enters handleResult. handleResult either sends the next chunk or finishes with a
 * session-terminate, and handleError returns the session to idle.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;
import org.bouncycastle.util.encoders.Base64;

/**
 * Jingle file transfer session handler.
 */
public final class JingleSession extends PacketCallback implements PacketListener {

	// Status codes

	private final static int state_idle = 0;

	private final static int state_file_start_offer = 1;

	private final static int state_file_offer_sent = 2;

	private final static int state_file_request_received = 3;

	private final static int state_file_accepted = 4;

	private static String acceptAction = "session-accept";

	private static String terminateAction = "session-terminate";

	private static String jingleTag = "jingle";

	private static String declineReason = "decline";

	private static String sessionIdAttr = "sid";

	private static String sequenceAttr = "seq";
	
	/**
	 * Offset into the payload where the next chunk starts; handle resets it to zero before the
	 * first chunk.
	 */
	private int bytesSent;

	/**
	 * Sequence value for the next data chunk, kept in the range 0 to 65535.
	 */
	private int sequence;

	private int state;

	/**
	 * Returns true iff the entity has given jingle file transfer
	 * 
	 * @param discoItems
	 * @return true iff jingle file transfer services are available
	 */
	public static boolean isJingleSupported(XmlElement discoItems) {
		if (discoItems == null)
			return false;
		// All four namespaces must appear among the feature vars; for example, a peer that lists
		// Jingle but not Jingle IBB gives false.
		XmlElement[] items = discoItems.getChildren(null, XmppSession.FEATURE);
		Vector vars = new Vector(items.length);
		for (int i = 0; i < items.length; i++) {
			vars.addElement(items[i].getAttribute("var"));
		}
		if (vars.contains(XmppSession.NS_SI_FILE_TRANSFER)
				&& vars.contains(XmppSession.NS_JINGLE)
				&& vars.contains(XmppSession.NS_FILE_TRANSFER)
				&& vars.contains(XmppSession.NS_JINGLE_IBB))
			return true;
		else
			return false;
	}

	private void sendChunk() {
		InfoQuery iq = new InfoQuery(null, "set");
		XmlElement data = iq.addChild(XmppSession.NS_IBB, XmppSession.DATA);
		data.setAttribute(sessionIdAttr, null);
		data.setAttribute(sequenceAttr, "" + sequence);

		// Sequence number wraps around at 16 bits
		sequence++;
		// For example, after the chunk with seq 65535 goes out, sequence becomes 0 rather than
		// 65536.
		if (sequence == 65536)
			sequence = 0;
		int chunkLength = Math.min(this.bytesSent, ((Object[]) null).length);
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		try {
			Base64.encode(null, this.bytesSent,
				chunkLength - this.bytesSent, s);
		} catch (IOException e) {
		}
		String chunk = new String(s.toByteArray());
		this.bytesSent = chunkLength;
		data.setText(chunk);
		((XmppSession) null).sendIq(iq, this);
	}

	/**
	 * Answers an incoming request and starts sending chunks when idle
	 */
	public final void handle(XmlElement message) {
		// The reply is built before the switch, so each listed state answers the request.
		InfoQuery iq = StringUtil.createReply(message);
		switch (state) {
		case state_idle:
		case state_file_start_offer:
		case state_file_offer_sent:
			XmppSession.getInstance().getRoster().getContact(message.getAttribute("from"));
			((XmppSession) null).sendPacket(iq);
			bytesSent = 0;
			// The offset is reset before the first chunk so that it starts at zero, and the state
			// becomes offer_sent so that the result for this chunk continues the chunk loop in
			// handleResult.
			sendChunk();
			state = state_file_offer_sent;
			break;
		case state_file_request_received:
			((XmppSession) null).sendPacket(iq);
			state = state_idle;
			break;
		case state_file_accepted:
			((XmppSession) null).sendPacket(iq);
			state = state_idle;
			break;
		default:
		}
	}

	/**
	 * Forwarding of various packets sent by receiver
	 */
	public final void handleResult(XmlElement message) {
		switch (state) {
		case state_idle: {
			boolean accepted;
			// A decline element under the jingle child marks a refusal, and any other result
			// counts as acceptance.
			if (null != message.getChildPath(new String[] { XmppSession.NS_JINGLE, null },
					new String[] { jingleTag, declineReason })) {
				XmppSession.getInstance().getRoster().getContact(message.getAttribute("from"));
				accepted = false;
			} else {
				accepted = true;
			}
			if (accepted) {
				JingleSession s = this;
				// On acceptance, the session registers for incoming set IQs whose jingle child
				// carries the session-accept action, so the peer's accept reaches handle.
				PacketFilter parentCard = new PacketFilter("iq", new String[] { "type" },
						new String[] { "set" });
				parentCard.child = new PacketFilter(jingleTag, new String[] { "xmlns",
						XmppSession.ACTION, sessionIdAttr }, new String[] { XmppSession.NS_JINGLE,
						acceptAction, null });
				XmppStream.addHandler(parentCard, s);
			}
			// The state moves to start_offer whether the offer was accepted or declined.
			state = state_file_start_offer;
			break;
		}
		case state_file_offer_sent:
			state = state_file_offer_sent;
			// Each chunk's result arrives here because sendChunk registers this object as the
			// callback. Chunks keep going while payload remains, then a session-terminate with
			// reason success closes the transfer and the state returns to idle.
			if (bytesSent < ((Object[]) null).length) {
				sendChunk();
			} else {
				InfoQuery msgIq = new InfoQuery(message.getAttribute("from"), "set");
				XmlElement iqSend = msgIq.addChild(XmppSession.NS_JINGLE, jingleTag);
				iqSend.setAttribute(XmppSession.ACTION, terminateAction);
				iqSend.setAttribute(sessionIdAttr, null);
				XmlElement reason = iqSend.addChild(null, "reason");
				reason.addChild(null, "success");
				((XmppSession) null).sendPacket(msgIq);
				XmppSession.getInstance().getRoster().getContact(message.getAttribute("from"));
				state = state_idle;
			}
			break;
		case state_file_request_received:
			XmppSession.getInstance().getRoster().getContact(message.getAttribute("from"));
			state = state_file_accepted;
			break;
		default:
		}
	}

	/**
	 * An error in any listed state ends the session by going back to idle, while the accepted
	 * state falls to default and stays as it is.
	 */
	public final void handleError(XmlElement packet) {
		switch (state) {
		case state_idle:
			((ContactHandler) null).handleItem(XmppSession.getInstance().getRoster()
					.getContact(packet.getAttribute("from")), null, packet);
			state = state_idle;
			break;
		case state_file_start_offer:
			XmppSession.getInstance().getRoster().getContact(packet.getAttribute("from"));
			state = state_idle;
			break;
		case state_file_offer_sent:
			state = state_idle;
			break;
		case state_file_request_received:
			state = state_idle;
			XmppSession.getInstance().getRoster().getContact(packet.getAttribute("from"));
			break;
		default:
		}
	}
}
