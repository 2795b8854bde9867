package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Abstract XML stream with the static registry of stanza handlers.
 */
public abstract class XmppStream {

	/** Registrations: Object[] { PacketFilter pattern, PacketListener handler }. */
	private static final Vector handlers = new Vector();

	/** The JID after resource binding. */
	public String boundJid;

	/** The transport, linked by KeepaliveFactory. */
	Channel channel;

	/** Stream initializers (StreamInitializer), run once the stream is opened. */
	protected final Vector initializers = new Vector();

	/**
	 * A new stream starts without handlers and event subscriptions, so that a
	 * reconnect does not deliver twice.
	 */
	public XmppStream() {
		// The same lock guards the size-and-copy in dispatch, so a dispatch sees the list either
		// before or after the clear, never half cleared.
		synchronized (handlers) {
			handlers.removeAllElements();
		}
		EventBus.clearAll();
	}

	/**
	 * Register a handler for the stanzas matching a pattern.
	 * 
	 * @return the handle to cancel the registration with.
	 */
	public static Registration addHandler(PacketFilter pattern, PacketListener handler) {
		// Each call makes a new array, so registering the same pair twice gives two entries and
		// the handler runs twice per matching stanza.
		Object[] registration = new Object[] { pattern, handler };
		synchronized (handlers) {
			handlers.addElement(registration);
		}
		return new Registration(registration, handlers);
	}

	/**
	 * Add a stream initializer.
	 */
	public void addInitializer(StreamInitializer initializer) {
		initializers.addElement(initializer);
	}

	/**
	 * Remove a stream initializer.
	 */
	public void removeInitializer(StreamInitializer initializer) {
		initializers.removeElement(initializer);
	}

	/**
	 * Send a stanza over the channel.
	 */
	public void send(XmlElement packet) {
		if (channel != null) {
			channel.send(packet.build());
		}
	}

	/**
	 * Set the credentials used when the channel opens.
	 * 
	 * @param fullJid
	 *            user@domain/resource
	 * @param password
	 *            The password.
	 */
	public abstract void login(String fullJid, String password);

	/**
	 * Run the stream over an opened channel; called on the reader thread.
	 * 
	 * @return why the stream ended (null for a regular end).
	 */
	abstract String process(InputStream in) throws IOException, XmlPullParserException;

	/**
	 * Hand a stanza to every matching handler.
	 */
	static void dispatch(XmlElement stanza) {
		Object[] registrations;
		synchronized (handlers) {
			// Handlers run on a snapshot taken under the lock, so they may add or cancel
			// registrations without disturbing this loop; one cancelled mid-dispatch can still get
			// this stanza.
			registrations = new Object[handlers.size()];
			handlers.copyInto(registrations);
		}
		for (int i = 0; i < registrations.length; i++) {
			Object[] r = (Object[]) registrations[i];
			if (matches((PacketFilter) r[0], stanza)) {
				// A RuntimeException from one handler is printed and the remaining handlers still
				// get the stanza; any other Throwable ends the dispatch.
				try {
					((PacketListener) r[1]).handle(stanza);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A stanza matches when the names are equal, every attribute constraint
	 * holds ("xmlns" constrains the namespace, a null value allows any) and,
	 * if the pattern has a child, some direct child matches it.
	 */
	static boolean matches(PacketFilter pattern, XmlElement stanza) {
		if (!pattern.name.equals(stanza.name)) {
			return false;
		}
		// Null attrNames means there are no attribute constraints.
		for (int i = 0; pattern.attrNames != null && i < pattern.attrNames.length; i++) {
			String want = pattern.attrValues[i];
			// "xmlns" is compared with the element's namespace, not looked up as an attribute.
			String have = "xmlns".equals(pattern.attrNames[i]) ? stanza.uri : stanza.getAttribute(pattern.attrNames[i]);
			if (want != null && !want.equals(have)) {
				return false;
			}
		}
		if (pattern.child == null) {
			return true;
		}
		// Only direct children are tried, but the child pattern is matched recursively, so each
		// nested pattern level reaches one level deeper.
		XmlElement[] children = stanza.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (matches(pattern.child, children[i])) {
				return true;
			}
		}
		return false;
	}
}
