/*
 * Logs in over an XMPP client stream and then passes incoming stanzas on. process opens the stream
 * and runs each registered StreamInitializer. It then authenticates with SASL PLAIN, restarts the
 * stream, binds a resource and opens a session if the server requires one. After announcing
 * event02 it dispatches stanzas until the stream ends or reports an error. login must be called
 * before process runs, because process reads the stored JID and password.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.util.encoders.Base64;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XMPP client stream over a socket channel: SASL PLAIN, resource binding,
 * optional session, then every stanza goes to the handler registry.
 */
public class BasicStream extends XmppStream {

	private static final String NS_STREAMS = "http://etherx.jabber.org/streams";

	private static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";

	private static final String NS_BIND = "urn:ietf:params:xml:ns:xmpp-bind";

	private static final String NS_SESSION = "urn:ietf:params:xml:ns:xmpp-session";

	/** user@domain/resource */
	private String jid = "";

	private String password;

	public BasicStream() {
		super();
	}

	/**
	 * Record the credentials; the stream logs in when the channel opens.
	 */
	public void login(String fullJid, String password) {
		this.jid = fullJid;
		this.password = password;
	}

	/**
	 * Returns null when the stream ends. Otherwise it returns a failure reason; PLAIN and
	 * authentication failures also stop the channel and dispatch event04 through refuse.
	 */
	final String process(InputStream in) throws IOException, XmlPullParserException {
		// For "user@host/res", at is 4 and slash is 9, so the domain is "host" and the resource is
		// "res". Without a slash, the domain runs to the end of the JID and no resource is
		// requested.
		int at = jid.indexOf('@');
		int slash = jid.indexOf('/', at + 1);
		String domain = jid.substring(at + 1, slash < 0 ? jid.length() : slash);
		String resource = slash < 0 ? null : jid.substring(slash + 1);

		XmlParser parser = open(in, domain);
		XmlElement features = read(parser);
		if (features == null) {
			return null;
		}
		// The initializers run from an array copy, so changes to the Vector during a run do not
		// affect the loop.
		Object[] steps = new Object[initializers.size()];
		initializers.copyInto(steps);
		for (int i = 0; i < steps.length; i++) {
			((StreamInitializer) steps[i]).run();
		}

		// SASL PLAIN: \0 user \0 password
		XmlElement list = features.getChild(NS_SASL, "mechanisms");
		// Without a mechanisms list the array is empty, plain stays false and the login is
		// refused.
		XmlElement[] mechanisms = list != null ? list.getChildren(NS_SASL, "mechanism") : new XmlElement[0];
		boolean plain = false;
		for (int i = 0; i < mechanisms.length; i++) {
			plain |= "PLAIN".equals(mechanisms[i].getText());
		}
		if (!plain) {
			return refuse("PLAIN not offered");
		}
		// The user name is the text before '@', or empty when the JID has none.
		byte[] user = utf8(jid.substring(0, at < 0 ? 0 : at));
		byte[] pass = utf8(password != null ? password : "");
		// For user "bob" and password "pw" the token is 7 bytes: 0, b, o, b, 0, p, w. The zero
		// bytes come from the array's default values.
		byte[] token = new byte[user.length + pass.length + 2];
		System.arraycopy(user, 0, token, 1, user.length);
		System.arraycopy(pass, 0, token, user.length + 2, pass.length);
		XmlElement auth = new XmlElement(NS_SASL, "auth");
		auth.setAttribute("mechanism", "PLAIN");
		auth.setText(new String(Base64.encode(token)));
		send(auth);
		XmlElement answer = read(parser);
		if (answer == null) {
			return null;
		}
		// Any answer other than success is a failure. Its first child, the failure condition,
		// gives the reason, or the answer's own name is used.
		if (!"success".equals(answer.name)) {
			XmlElement[] reason = answer.getChildren();
			return refuse(reason.length > 0 ? reason[0].name : answer.name);
		}

		// restart, bind, session
		parser = open(in, domain);
		features = read(parser);
		if (features == null) {
			return null;
		}
		InfoQuery iq = new InfoQuery(null, "set");
		XmlElement bind = iq.addChild(NS_BIND, "bind");
		if (resource != null) {
			bind.addChildWithText(null, "resource", resource);
		}
		XmlElement reply = request(parser, iq);
		// The bound JID is the jid element inside bind, both in the bind namespace.
		XmlElement bound = reply == null ? null : reply.getChildPath(new String[] { NS_BIND, NS_BIND }, new String[] { "bind",
				"jid" });
		if (bound == null) {
			return "bind failed";
		}
		boundJid = bound.getText();
		XmlElement session = features.getChild(NS_SESSION, "session");
		// A session is requested only when the feature is advertised without an optional child.
		if (session != null && session.getChild(null, "optional") == null) {
			iq = new InfoQuery(null, "set");
			iq.addChild(NS_SESSION, "session");
			if (request(parser, iq) == null) {
				return "session failed";
			}
		}
		EventBus.dispatch(EventBus.event02, null);

		XmlElement stanza;
		while ((stanza = read(parser)) != null) {
			// A stream error ends the loop, and the name of its first child is returned as the
			// condition.
			if (NS_STREAMS.equals(stanza.uri) && "error".equals(stanza.name)) {
				XmlElement[] condition = stanza.getChildren();
				return condition.length > 0 ? condition[0].name : "stream error";
			}
			dispatch(stanza);
		}
		return null;
	}

	/**
	 * Send the stream header and read the server's.
	 */
	private XmlParser open(InputStream in, String domain) throws IOException, XmlPullParserException {
		channel.send(utf8("<?xml version='1.0'?><stream:stream to='" + domain
				+ "' xmlns='jabber:client' xmlns:stream='" + NS_STREAMS + "' version='1.0'>"));
		XmlParser parser = new XmlParser();
		// Namespace processing lets require and the uri comparisons match on namespaces rather
		// than prefixes.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, "UTF-8");
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, NS_STREAMS, "stream");
		return parser;
	}

	/**
	 * Read the next depth-1 element.
	 * 
	 * @return the element, or null when the stream ended.
	 */
	private static XmlElement read(XmlParser parser) throws IOException, XmlPullParserException {
		// Text between stanzas is skipped. An end tag at this depth is the server closing the
		// stream.
		while (true) {
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				return GroupEntry.readTree(parser);
			case XmlPullParser.END_TAG:
			case XmlPullParser.END_DOCUMENT:
				return null;
			default:
				// whitespace keepalives
			}
		}
	}

	/**
	 * Send an iq and wait for its answer (other stanzas are dropped).
	 * 
	 * @return the result, or null on an error reply or the end of the stream.
	 */
	private XmlElement request(XmlParser parser, InfoQuery iq) throws IOException, XmlPullParserException {
		send(iq);
		XmlElement reply;
		while ((reply = read(parser)) != null) {
			// Only an iq whose id matches is taken. An error reply gives null, the same as the end
			// of the stream.
			if ("iq".equals(reply.name) && iq.getAttribute("id").equals(reply.getAttribute("id"))) {
				return "result".equals(reply.getAttribute("type")) ? reply : null;
			}
		}
		return null;
	}

	/**
	 * Authentication failed: close and report EventBus.event04.
	 */
	private String refuse(String reason) {
		channel.stop();
		EventBus.dispatch(EventBus.event04, reason);
		return reason;
	}

	private static byte[] utf8(String s) {
		try {
			// Encodes as UTF-8, and uses the platform default encoding if UTF-8 is not supported
			// (UnsupportedEncodingException is an IOException).
			return s.getBytes("UTF-8");
		} catch (IOException e) {
			return s.getBytes();
		}
	}
}
