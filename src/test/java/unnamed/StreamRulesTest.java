/*
 * Exercises XmppStream's static handler registry and EventBus one-shot subscriptions. PacketFilter
 * patterns are checked on their own with matches; dispatch then feeds a parsed stanza to every
 * registered handler whose filter matches. Constructing a BasicStream is used as the reset point
 * that clears all handlers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The rules of the stanza registry: pattern matching, dispatch to every
 * matching handler, a new stream starting without handlers.
 */
public class StreamRulesTest {

	@Test
	public void patternsMatchByNameAttributesNamespaceAndChild() {
		XmlElement iq = XmlParser.parse(("<iq xmlns='jabber:client' type='get' id='1'>"
				+ "<query xmlns='jabber:iq:version'/></iq>").getBytes());
		PacketFilter pattern = new PacketFilter("iq", new String[] { "type", "id" }, new String[] { "get", null });
		// The filter's null value for "id" still matches this stanza, whose id is "1", while
		// "type" must equal "get".
		assertTrue(XmppStream.matches(pattern, iq));
		pattern.child = new PacketFilter("query", new String[] { "xmlns" }, new String[] { "jabber:iq:version" });
		assertTrue(XmppStream.matches(pattern, iq));
		// A child filter with a different xmlns makes the whole pattern fail, even though the
		// element name and the parent attributes still match.
		pattern.child = new PacketFilter("query", new String[] { "xmlns" }, new String[] { "jabber:iq:roster" });
		assertFalse(XmppStream.matches(pattern, iq));
		assertFalse(XmppStream.matches(new PacketFilter("iq", new String[] { "type" }, new String[] { "set" }), iq));
		// A null attribute array checks only the element name, and "message" differs from "iq".
		assertFalse(XmppStream.matches(new PacketFilter("message", null, null), iq));
	}

	@Test
	public void everyMatchingHandlerGetsTheStanzaUntilANewStream() {
		final Vector got = new Vector();
		PacketListener any = new PacketListener() {
			public void handle(XmlElement packet) {
				got.addElement("any");
			}
		};
		PacketListener chat = new PacketListener() {
			public void handle(XmlElement packet) {
				got.addElement("chat");
			}
		};
		// A new BasicStream starts from an empty registry, so the handlers added below are the
		// only ones present.
		new BasicStream();
		XmppStream.addHandler(new PacketFilter("message", null, null), any);
		Registration chats = XmppStream.addHandler(new PacketFilter("message", new String[] { "type" },
				new String[] { "chat" }), chat);
		XmlElement message = XmlParser.parse("<message xmlns='jabber:client' type='chat'/>".getBytes());
		XmppStream.dispatch(message);
		// Both handlers match a chat message, and they run in the order they were added.
		assertEquals("[any, chat]", got.toString());
		// Cancelling the Registration removes only the chat handler, so the next dispatch reaches
		// only the catch-all one.
		chats.cancel();
		XmppStream.dispatch(message);
		assertEquals("[any, chat, any]", got.toString());
		new BasicStream();
		XmppStream.dispatch(message);
		// After another BasicStream is built, no handler remains, so the list stays at three
		// entries.
		assertEquals(3, got.size());
	}

	@Test
	public void oneShotSubscriptionsFireOnceEachOnTheirOwn() {
		final Vector got = new Vector();
		Registration[] once = new Registration[2];
		for (int i = 0; i < once.length; i++) {
			final String name = "once" + i;
			once[i] = EventBus.subscribeOnce(new EventListener() {
				public void onEvent(String event, Object data) {
					got.addElement(name);
				}
			});
		}
		EventBus.publishTo(once[0], null);
		assertEquals("[once0]", got.toString());
		// once[0] has already fired, so publishing to it again adds nothing, and once[1] still
		// fires on its own.
		EventBus.publishTo(once[0], null);
		EventBus.publishTo(once[1], null);
		assertEquals("[once0, once1]", got.toString());
	}
}
