/*
 * Logs in as alice after a setup session has subscribed her to the vendor component. It then waits
 * until discovery has found the conference service and the list shows the component as a gateway
 * entry, and finally joins a room through the menu.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * After login the server's items are discovered: the conference service
 * opens the way to a room, the vendor component is a gateway shown with its
 * transport icon.
 */
public class DiscoveryTest {

	@Test
	public void findsTheConferenceServiceAndTheGatewayAndJoinsARoom() throws Exception {
		final Navigator navigator = Phone.toNavigator("en");
		// A separate setup resource subscribes alice to the component before the app logs in.
		Peer alice = new Peer("alice", "alicepw", "setup");
		alice.send("<iq type='get' id='r'><query xmlns='jabber:iq:roster'/></iq><presence/>"
				+ "<presence to='jabber.vendor.example' type='subscribe'/>");
		// Waits for the component's subscribed reply before the setup session closes.
		alice.await(Peer.tag("presence", new String[] { "from", "jabber.vendor.example", "type", "subscribed" }));
		alice.close();
		Phone.login(navigator, "alice", "alicepw");
		Phone.waitUntil("the conference service and the gateway", new Phone.Check() {
			public boolean ok() {
				Contact gateway = XmppSession.getInstance().getRoster().getContact("jabber.vendor.example");
				ListGroup group = (ListGroup) ContactGroup.registry.get(ContactGroup.defaultGroupName);
				ContactItem entry = group == null || gateway == null ? null : group.getEntry(gateway);
				// The last check requires the entry's presence icon to be the entry's own icon,
				// which for a gateway is its transport icon.
				return "conference.localhost".equals(navigator.conferenceService) && entry instanceof GatewayContactItem
						&& gateway.getResources() != null && entry.presenceIconItem.icon == entry.getIcon();
			}
		});
		assertTrue(navigator.gateways.containsKey("jabber.vendor.example"));

		Phone.menu(Phone.text(811));
		((TextInputField) Phone.screen().getItems().elementAt(0)).setText("lounge@conference.localhost");
		Phone.key(Phone.SOFT_LEFT);
		Phone.waitUntil("alice in the room", new Phone.Check() {
			public boolean ok() {
				Contact room = XmppSession.getInstance().getRoster().getContact("lounge@conference.localhost");
				// The from of the room's first resource must carry alice as its resource part.
				return Phone.screen() == navigator && room instanceof RoomContact && room.getResources() != null
						&& "alice".equals(Contact.getResourcePart(room.getResources()[0].getAttribute("from")));
			}
		});
	}
}
