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
		Message iq = XmlParser.parse(("<iq xmlns='jabber:client' type='get' id='1'>"
				+ "<query xmlns='jabber:iq:version'/></iq>").getBytes());
		Element pattern = new Element("iq", new String[] { "type", "id" }, new String[] { "get", null });
		assertTrue(Parser.matches(pattern, iq));
		pattern.child = new Element("query", new String[] { "xmlns" }, new String[] { "jabber:iq:version" });
		assertTrue(Parser.matches(pattern, iq));
		pattern.child = new Element("query", new String[] { "xmlns" }, new String[] { "jabber:iq:roster" });
		assertFalse(Parser.matches(pattern, iq));
		assertFalse(Parser.matches(new Element("iq", new String[] { "type" }, new String[] { "set" }), iq));
		assertFalse(Parser.matches(new Element("message", null, null), iq));
	}

	@Test
	public void everyMatchingHandlerGetsTheStanzaUntilANewStream() {
		final Vector got = new Vector();
		MenuHandler any = new MenuHandler() {
			public void handle(Message packet) {
				got.addElement("any");
			}
		};
		MenuHandler chat = new MenuHandler() {
			public void handle(Message packet) {
				got.addElement("chat");
			}
		};
		new BasicStream();
		Parser.addHandler(new Element("message", null, null), any);
		PendingRequest chats = Parser.addHandler(new Element("message", new String[] { "type" },
				new String[] { "chat" }), chat);
		Message message = XmlParser.parse("<message xmlns='jabber:client' type='chat'/>".getBytes());
		Parser.dispatch(message);
		assertEquals("[any, chat]", got.toString());
		chats.cancel();
		Parser.dispatch(message);
		assertEquals("[any, chat, any]", got.toString());
		new BasicStream();
		Parser.dispatch(message);
		assertEquals(3, got.size());
	}

	@Test
	public void oneShotSubscriptionsFireOnceEachOnTheirOwn() {
		final Vector got = new Vector();
		PendingRequest[] once = new PendingRequest[2];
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
		EventBus.publishTo(once[0], null);
		EventBus.publishTo(once[1], null);
		assertEquals("[once0, once1]", got.toString());
	}
}
