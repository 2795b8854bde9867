/*
 * Drives the program like a user to show how a data form from a contact is handled. A message or
 * an iq carrying a form marks bob pending in the roster. FIRE on his entry opens a MenuScreen with
 * one widget per visible field. The test edits some widgets and checks the submitted values. It
 * then checks that a form sent in an iq is answered with a cancel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A data form bob sends marks him pending; FIRE on him opens it with a
 * widget per field; submitting sends the values back, cancelling a cancel.
 */
public class FormTest {

	@Test
	public void formFromBobIsPendingOpensAndGoesBackFilled() throws Exception {
		final Navigator navigator = Phone.toNavigator("en");
		Peer bob = Peer.bobWithAlice();
		Phone.login(navigator, "alice", "alicepw");
		Phone.waitOnline(navigator);
		// Bob must first see alice's presence, so the form message reaches an online resource of
		// hers.
		bob.await(Peer.tag("presence", new String[] { "from", "alice@localhost/Chat for Facebook Pro" }));
		bob.send("<message to='alice@localhost'><thread>t1</thread><x xmlns='jabber:x:data' type='form'>"
				+ "<title>Poll</title><field var='FORM_TYPE' type='hidden'><value>urn:poll</value></field>"
				+ "<field type='fixed'><value>Pick</value></field>"
				+ "<field var='name' type='text-single' label='Name'><value>bob</value></field>"
				+ "<field var='color' type='list-single' label='Color'><option label='Red'><value>r</value></option>"
				+ "<option label='Green'><value>g</value></option><value>r</value></field>"
				+ "<field var='ok' type='boolean' label='OK'><value>0</value></field>"
				+ "<field var='days' type='list-multi'><option><value>mo</value></option><option><value>tu</value>"
				+ "</option><option><value>we</value></option><value>mo</value><value>we</value></field>"
				+ "<field var='to' type='jid-multi'><value>a@x</value><value>b@x</value></field></x></message>");
		Phone.waitUntil("bob pending in the list", new Phone.Check() {
			public boolean ok() {
				Contact bob = XmppSession.getInstance().getRoster().getContact("bob@localhost");
				ListGroup group = (ListGroup) ContactGroup.registry.get(ContactGroup.defaultGroupName);
				// Pending means bob's Contact has listeners and has an entry in the default group.
				return bob != null && bob.hasListeners && group != null && group.getEntry(bob) != null;
			}
		});
		final Contact bobContact = XmppSession.getInstance().getRoster().getContact("bob@localhost");
		ContactItem entry = ((ListGroup) ContactGroup.registry.get(ContactGroup.defaultGroupName)).getEntry(bobContact);
		// Moves focus to bob's entry with at most 20 keys. FIRE on a group that is not expanded
		// expands it so its entries can be reached; any other leaf gets DOWN.
		for (int i = 0; i < 20 && navigator.rosterList.getFocusedLeaf() != entry; i++) {
			Widget leaf = navigator.rosterList.getFocusedLeaf();
			Phone.key(leaf instanceof ContactGroup && navigator.rosterList.getExpandedItem() != leaf ? Phone.FIRE : Phone.DOWN);
		}
		Phone.key(Phone.FIRE);

		MenuScreen form = Phone.screen();
		assertEquals("Poll", form.getTitle());
		// Seven fields give six widgets: the hidden FORM_TYPE field gets none, but its value is
		// still sent back (see the expected reply).
		Class[] widgets = { Label.class, TextInputField.class, ChoiceItem.class, CheckItem.class, ChoiceItem.class,
				InputDialog.class };
		for (int i = 0; i < widgets.length; i++) {
			assertEquals(widgets[i], form.getItems().elementAt(i).getClass());
		}
		((TextInputField) form.getItems().elementAt(1)).setText("alice");
		focus(form, 2);
		// On the color choice, FIRE opens it, DOWN moves from Red to Green and FIRE takes it, so
		// color goes back as g.
		Phone.key(Phone.FIRE);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		focus(form, 3);
		// FIRE on the boolean field toggles it from 0 to 1 and leaves the form on screen.
		Phone.key(Phone.FIRE);
		assertTrue(Phone.screen() == form);
		// a typed JID goes first in the list, checked and selected
		focus(form, 5);
		Phone.key(Phone.FIRE);
		InputPanel jids = (InputPanel) Phone.waitFor(InputPanel.class);
		Phone.key(Phone.UP);
		Phone.type("c@x");
		Phone.key(Phone.SOFT_RIGHT);
		assertTrue(jids.list.getSelectedIndex() == 0 && ((Widget) jids.list.getItems().elementAt(0)).isFocused());
		// left again with nothing typed: no JID added
		Phone.key(Phone.FIRE);
		Phone.waitFor(InputPanel.class);
		Phone.key(Phone.SOFT_RIGHT);
		// Still c@x, a@x and b@x: an empty entry adds no JID.
		assertEquals(3, jids.list.getItems().size());
		// SOFT_LEFT submits. The reply keeps thread t1, leaves out the fixed field, and lists c@x
		// before the JIDs bob sent.
		Phone.key(Phone.SOFT_LEFT);
		bob.await(Peer.tag("message", new String[] { "from", "alice@localhost/Chat for Facebook Pro" })
				+ "<thread>t1</thread>" + Peer.tag("x", new String[] { "type", "submit" })
				+ "<field var='FORM_TYPE'><value>urn:poll</value></field><field var='name'><value>alice</value>"
				+ "</field><field var='color'><value>g</value></field><field var='ok'><value>1</value></field>"
				+ "<field var='days'><value>mo</value><value>we</value></field>"
				+ "<field var='to'><value>c@x</value><value>a@x</value><value>b@x</value></field></x>");
		// Submitting returns to the navigator and clears bob's pending mark.
		assertTrue(Phone.screen() == navigator && !bobContact.hasListeners);

		bob.send("<iq type='set' id='q1' to='alice@localhost/Chat for Facebook Pro'><x xmlns='jabber:x:data' "
				+ "type='form'><field var='name'/></x></iq>");
		Phone.waitUntil("bob pending again", new Phone.Check() {
			public boolean ok() {
				return bobContact.hasListeners;
			}
		});
		// Focus is still on bob's entry, so FIRE opens the new form. SOFT_RIGHT cancels it, and
		// the cancel goes back as the result of iq q1.
		Phone.key(Phone.FIRE);
		Phone.key(Phone.SOFT_RIGHT);
		bob.await(Peer.tag("iq", new String[] { "id", "q1", "type", "result" })
				+ Peer.tag("x", new String[] { "type", "cancel" }));
	}

	/**
	 * Only presses DOWN, at most 10 times, so it can only move focus forward to index.
	 */
	private static void focus(MenuScreen form, int index) {
		for (int i = 0; i < 10 && form.focusIndex < index; i++) {
			Phone.key(Phone.DOWN);
		}
	}
}
