package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Abstract XML stream with the static registry of stanza handlers.
 */
public abstract class Parser {

	/** Registrations: Object[] { Element pattern, MenuHandler handler }. */
	private static final Vector handlers = new Vector();

	/** The JID after resource binding. */
	public String boundJid;

	/** The transport, linked by KeepaliveFactory. */
	ActivityStats channel;

	/** Stream initializers (Ping), run once the stream is opened. */
	protected final Vector initializers = new Vector();

	/**
	 * A new stream starts without handlers and event subscriptions, so that a
	 * reconnect does not deliver twice.
	 */
	public Parser() {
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
	public static PendingRequest addHandler(Element pattern, MenuHandler handler) {
		Object[] registration = new Object[] { pattern, handler };
		synchronized (handlers) {
			handlers.addElement(registration);
		}
		return new PendingRequest(registration, handlers);
	}

	/**
	 * Add a stream initializer.
	 */
	public void addHandler(Ping initializer) {
		initializers.addElement(initializer);
	}

	/**
	 * Remove a stream initializer.
	 */
	public void removeHandler(Ping initializer) {
		initializers.removeElement(initializer);
	}

	/**
	 * Send a stanza over the channel.
	 */
	public void send(Message packet) {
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
	static void dispatch(Message stanza) {
		Object[] registrations;
		synchronized (handlers) {
			registrations = new Object[handlers.size()];
			handlers.copyInto(registrations);
		}
		for (int i = 0; i < registrations.length; i++) {
			Object[] r = (Object[]) registrations[i];
			if (matches((Element) r[0], stanza)) {
				try {
					((MenuHandler) r[1]).handle(stanza);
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
	static boolean matches(Element pattern, Message stanza) {
		if (!pattern.name.equals(stanza.name)) {
			return false;
		}
		for (int i = 0; pattern.attrNames != null && i < pattern.attrNames.length; i++) {
			String want = pattern.attrValues[i];
			String have = "xmlns".equals(pattern.attrNames[i]) ? stanza.uri : stanza.getAttribute(pattern.attrNames[i]);
			if (want != null && !want.equals(have)) {
				return false;
			}
		}
		if (pattern.child == null) {
			return true;
		}
		Message[] children = stanza.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (matches(pattern.child, children[i])) {
				return true;
			}
		}
		return false;
	}
}
