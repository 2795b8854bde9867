/*
 * Runs the single main screen: the login form, the grouped contact list, and the session menu
 * whose entries depend on whether the session is offline, connecting or connected. Login goes
 * through connect(), which subscribes this screen and a WaitScreen to EventBus login events and
 * then asks XmppSession to go online; XmppSession reports back through the UiListener methods
 * (onConnected, onDisconnected, onContactChanged and others), which rebuild the menu and the group
 * entries. Menu picks from this screen and its dialogs all arrive in onItemSelected and are told
 * apart by the identity of the shared Label objects. Data forms that arrive are queued, shown when
 * their sender's entry is fired, and answered as submit or cancel.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The program's main screen: the login form, the contact list in groups,
 * the open conversations and the menus of the session.
 */
public final class Navigator extends MenuScreen implements UiListener, EventListener {

	/**
	 * Static fields initialize in textual order, so this has to stay above otherGroupName, whose
	 * initializer already calls it.
	 */
	private static TextResources strings = TextResources.getInstance();

	/**
	 * Created lazily by getInstance(); isOnline() reads it without creating it, so it answers
	 * false before the first getInstance().
	 */
	private static Navigator instance = null;

	/**
	 * The value onConnected() stores in state; the offline (0) and connecting (1) values are
	 * written as literals.
	 */
	public static int STATE_CONNECTED = 2;

	/**
	 * Group of the contacts that are not in the roster (an UngroupedGroup).
	 */
	public static String otherGroupName = strings.getString(77);

	/**
	 * JIDs shown even while offline.
	 */
	public static Vector onlineJids = new Vector();

	/**
	 * Open conversations: JID to ConversationScreen.
	 */
	private static Hashtable openScreens = new Hashtable();

	/**
	 * 0 offline, 1 connecting, 2 connected.
	 */
	private int state = 0;

	/**
	 * Whether the kept account logs in when the screen is first shown.
	 */
	private boolean autoLogin;

	/**
	 * Both singletons are fetched once, when the screen is built.
	 */
	private XmppSession session = XmppSession.getInstance();

	private Settings settings = Settings.getInstance();

	/**
	 * JID of the conference service, once discovery found one.
	 */
	public Object conferenceService = null;

	/**
	 * Contact items in the order they were opened.
	 */
	public Stack backStack = new Stack();

	/**
	 * Read by showRoomScreen(), which makes it the conference service.
	 */
	public String pendingJid;
	public String uploadJid;
	public String uploadUrl;
	public String uploadSuffix;

	/**
	 * Gateways found by discovery: JID to name.
	 */
	public Hashtable gateways = new Hashtable();

	/**
	 * The contact list.
	 */
	ExpandableList rosterList = new ExpandableList();

	/**
	 * Built by showLoginForm() and showRoomForm(); refresh() only checks userField, since the
	 * three login fields are always created together.
	 */
	private TextInputField userField;
	private TextInputField passwordField;
	private TextInputField serverField;
	private TextInputField roomField;
	private TextInputField nickField;
	private MenuScreen roomScreen;
	private TextBox statusBox;
	/**
	 * commandAction() matches these by identity, and refresh() replaces them with new objects.
	 */
	private Command okCommand = new Command(strings.getString(38), Command.OK, 1);
	private Command cancelCommand = new Command(strings.getString(20), Command.CANCEL, 2);

	/**
	 * onItemSelected() recognizes these by identity; refresh() only changes their text, so the
	 * same objects stay valid across language changes.
	 */
	private Label loginItem = new Label(strings.getString(800));
	private Label logoutItem = new Label(strings.getString(801));
	private Label statusItem = new Label(strings.getString(805));
	private Label joinItem = new Label(strings.getString(811));
	private Label settingsItem = new Label(strings.getString(28));
	private Label languageItem = new Label(strings.getString(51));
	private Label removeItem = new Label(strings.getString(820));
	private Label acceptItem = new Label(strings.getString(818));
	private Label denyItem = new Label(strings.getString(819));
	private Label cancelItem = new Label(strings.getString(20));
	/**
	 * Rebuilt each time the status entry is picked; subscriber is set by onSubscriptionRequest()
	 * and read when accept or deny is picked.
	 */
	private ItemList statusMenu;
	private ItemList subscriptionMenu;
	private Contact subscriber;

	/**
	 * Presence types offered by the status menu, as indexes of
	 * Contact.presenceTypes: online, away, busy, offline.
	 */
	private static int[] statusTypes = { 1, 3, 2, 5 };

	/**
	 * The first call builds the screen, which also registers it as the session's UiListener and
	 * starts the 60-second refresh timer.
	 */
	public static Navigator getInstance() {
		if (instance == null) {
			instance = new Navigator();
		}
		return instance;
	}

	private Navigator() {
		// The room group name is set before anything else runs, so contact groups built later can
		// use it.
		XmppSession.setRoomGroupName(strings.getString(814));
		session.setUiListener(this);
		rosterList.setFocusable(true);
		// The first RefreshTask runs after 60 seconds and then every 60 seconds.
		StringUtil.timer.schedule(new RefreshTask(this), 60000, 60000);
		// Auto-login needs both a kept user name and a kept server (setting 0). In that case the
		// offline contact list is shown, and onShow() starts the login.
		autoLogin = settings.getSetting(Settings.USERNAME_KEY) != null && settings.getSettingAt((short) 0) != null;
		if (autoLogin) {
			showRosterList();
		} else {
			showLoginForm();
		}
	}

	/**
	 * Logs in with the kept account once the screen is shown.
	 */
	public final void onShow() {
		// The flag is cleared first, so the login happens only on the first showing.
		if (autoLogin) {
			autoLogin = false;
			// Connecting waits 100 ms on the timer thread, under the display lock, so the screen
			// is shown before the wait screen is pushed over it; finally releases the lock even if
			// connect throws.
			StringUtil.timer.schedule(new TimerTask() {
				public void run() {
					try {
						Display.lock();
						connect(false);
					} finally {
						Display.unlock();
					}
				}
			}, 100);
		}
	}

	/* ============================ screens ================================== */

	/**
	 * Shows the login form, filled with the kept account.
	 */
	private void showLoginForm() {
		setTitle(AppStrings.appName);
		// Clears whatever was on the screen, for example the contact list after a failed login;
		// the fields are then rebuilt from the kept settings each time.
		removeAll();
		userField = new TextInputField(strings.getString(802), settings.getSetting(Settings.USERNAME_KEY), 64,
				TextField.ANY);
		passwordField = new TextInputField(strings.getString(803), settings.getSetting(Settings.PASSWORD_KEY), 64,
				TextField.PASSWORD);
		serverField = new TextInputField(strings.getString(804), settings.getSettingAt((short) 0), 64, TextField.URL);
		addMenuItem(userField);
		addMenuItem(passwordField);
		addMenuItem(serverField);
		setFocusIndex(0);
		ItemList menu = new ItemList("");
		menu.addMenuItem(languageItem);
		menu.addMenuItem(loginItem);
		setActivePopup(menu);
		setDirty(true);
		refreshLayout();
	}

	/**
	 * Shows the contact list and the session menu.
	 */
	private void showRosterList() {
		// The list is put back only when it is not already the sole item, so an existing list
		// keeps its focus.
		if (getItems().size() != 1 || getItems().elementAt(0) != rosterList) {
			removeAll();
			addMenuItem(rosterList);
			setFocusIndex(0);
		}
		// Offline, the menu is login, settings, language. Connected, it is status, join (only once
		// a conference service is known), remove, settings, language, logout.
		ItemList menu = new ItemList("");
		if (state == STATE_CONNECTED) {
			menu.addMenuItem(statusItem);
			if (conferenceService != null) {
				menu.addMenuItem(joinItem);
			}
			menu.addMenuItem(removeItem);
		} else {
			menu.addMenuItem(loginItem);
		}
		menu.addMenuItem(settingsItem);
		menu.addMenuItem(languageItem);
		if (state == STATE_CONNECTED) {
			menu.addMenuItem(logoutItem);
		}
		setActivePopup(menu);
		refreshPresence();
		setDirty(true);
		refreshLayout();
	}

	/**
	 * Keeps the account of the form and logs in.
	 */
	private void login() {
		// The user name and server are trimmed but the password is not. The server goes into
		// setting 0, the same slot Keepalive reads as the domain to open its socket.
		settings.set(Settings.USERNAME_KEY, userField.getText().trim());
		settings.set(Settings.PASSWORD_KEY, passwordField.getText());
		settings.set((short) 0, serverField.getText().trim());
		connect(false);
	}

	/**
	 * Opens a new stream and logs in with the kept account.
	 * 
	 * @param reconnecting
	 *            Whether the roster and presence are brought back.
	 */
	private void connect(boolean reconnecting) {
		// State 1 is the only state in which onEvent() reacts to login failures.
		state = 1;
		session.connect(false, false);
		// Every listener is registered before goOnline() is called. This screen watches event04
		// and event09; the wait screen also watches event02.
		EventBus.subscribe(new PacketFilter(EventBus.event04, null, null), this);
		EventBus.subscribe(new PacketFilter(EventBus.event09, null, null), this);
		WaitScreen wait = new WaitScreen(strings.getString(821), this);
		EventBus.subscribe(new PacketFilter(EventBus.event02, null, null), wait);
		EventBus.subscribe(new PacketFilter(EventBus.event04, null, null), wait);
		EventBus.subscribe(new PacketFilter(EventBus.event09, null, null), wait);
		Display.getInstance().pushScreen(wait, true);
		session.goOnline(reconnecting);
	}

	/**
	 * Sends unavailable presence, closes the stream and forgets the
	 * vendor session.
	 */
	private void logout() {
		// 5 is the offline entry of statusTypes.
		session.setPresence(5, null);
		state = 0;
		SessionManager.getInstance().resetSession();
		onDisconnected();
	}

	/**
	 * Login failures: a refused login or an unreachable server.
	 */
	public final void onEvent(String event, Object data) {
		// Failure events are ignored unless a login is in progress, so they are not acted on once
		// connected or logged out.
		if (state != 1) {
			return;
		}
		try {
			Display.lock();
			state = 0;
			session.stopKeepalive();
			// event04 selects message 815; any other event (here event09) selects 816.
			Display.showAlert(AlertType.ERROR, strings.getString(822),
					strings.getString(EventBus.event04.equals(event) ? 815 : 816));
			showLoginForm();
		} finally {
			Display.unlock();
		}
	}

	/**
	 * Asks for a room and a nick on the conference service.
	 */
	private void showRoomForm() {
		// The anonymous screen forwards picks to this screen, so its Cancel and join entries are
		// handled by onItemSelected().
		roomScreen = new MenuScreen() {
			public void onItemSelected(Widget item) {
				Navigator.this.onItemSelected(item);
			}
		};
		roomScreen.setTitle(strings.getString(811));
		// The room field starts as "@" plus the service, so the user types the room name in front
		// of it; the nick defaults to the user part of the own JID.
		roomField = new TextInputField(strings.getString(812), "@" + conferenceService, 64, TextField.ANY);
		nickField = new TextInputField(strings.getString(813), Contact.getUserPart(session.jid), 64, TextField.ANY);
		roomScreen.addMenuItem(roomField);
		roomScreen.addMenuItem(nickField);
		showDialog(roomScreen, joinItem);
	}

	/**
	 * Shows a screen of fields with Cancel and an action on its soft keys.
	 */
	private void showDialog(MenuScreen screen, Label action) {
		// Cancel comes first, then the action. The action is a shared Label, so onItemSelected()
		// can tell which dialog answered.
		ItemList menu = new ItemList("");
		menu.addMenuItem(cancelItem);
		menu.addMenuItem(action);
		screen.setActivePopup(menu);
		screen.setFocusIndex(0);
		Display.getInstance().pushScreen(screen, true);
	}

	/**
	 * Joins a room with a nick: presence to room/nick.
	 */
	private void joinRoom(String room, String nick) {
		// An existing room contact is reused; a new one goes straight into the roster's contact
		// table under its JID.
		RoomContact contact = (RoomContact) session.getRoster().getContact(room);
		if (contact == null) {
			contact = new RoomContact(room, null, nick);
			session.getRoster().contacts.put(contact.jid, contact);
		}
		// The nickname is set again even for an existing room, because leaveRoom() needs the
		// latest one.
		contact.nickname = nick;
		Presence presence = new Presence();
		presence.setAttribute("to", room + "/" + nick);
		presence.addChild(XmppSession.NS_MUC, "x");
		session.sendPacket(presence);
		// Reason 3 (roster) places the room in its groups at once.
		updateContact(contact, 3);
	}

	/**
	 * Leaves a room: unavailable presence to room/nick.
	 */
	static void leaveRoom(Contact contact) {
		// Does nothing for any contact that is not a RoomContact.
		if (contact instanceof RoomContact) {
			Presence presence = new Presence("unavailable");
			presence.setAttribute("to", contact.jid + "/" + ((RoomContact) contact).nickname);
			XmppSession.getInstance().sendPacket(presence);
		}
	}

	/* ============================ selection ================================== */

	public final void onItemSelected(Widget item) {
		if (item == loginItem) {
			// The same login entry serves two menus. From the login form it keeps the typed
			// account first; from the contact list it calls connect(true).
			if (getItems().contains(userField)) {
				login();
			} else {
				connect(true);
			}
		} else if (item == logoutItem) {
			logout();
		} else if (item == settingsItem) {
			Display.getInstance().pushScreen(new SettingsScreen(), true);
		} else if (item == languageItem) {
			LanguageScreen screen = LanguageScreen.getInstance();
			screen.rebuildMenu(1);
			Display.getInstance().pushScreen(screen, true);
		} else if (item == statusItem) {
			// The menu holds labels 806 to 810: four presence types and, last, the custom status
			// text.
			statusMenu = UiUtil.createItemList(strings.getString(805), 10, 30, Display.getInstance().getWidth() - 20, new Label(strings
					.getString(806)));
			for (int i = 1; i <= statusTypes.length; i++) {
				statusMenu.addMenuItem(new Label(strings.getString(806 + i)));
			}
			showPopup(statusMenu);
		} else if (statusMenu != null && statusMenu.getItems().contains(item)) {
			removePopup(statusMenu);
			// Counts from the end of the menu, so any leading entries are skipped. With 5 entries,
			// picking the fourth gives 3 + 4 + 1 - 5 = 3, which selects statusTypes[3] = 5
			// (offline); picking the fifth gives 4, which opens the text box.
			int index = statusMenu.getItems().indexOf(item) + statusTypes.length + 1 - statusMenu.getItems().size();
			if (index < statusTypes.length) {
				setStatus(statusTypes[index], null);
			} else {
				// A native TextBox, up to 128 characters, prefilled with the kept status;
				// commandAction() receives its result.
				statusBox = new TextBox(strings.getString(810), settings.getSetting(Settings.STATUS_KEY), 128,
						TextField.ANY);
				statusBox.addCommand(okCommand);
				statusBox.addCommand(cancelCommand);
				statusBox.setCommandListener(this);
				Display.setCurrent(statusBox);
			}
		} else if (item == cancelItem) {
			// Removes whichever screen is on top, which is the dialog pushed by showDialog().
			Display.getInstance().removeScreen(Display.getInstance().getCurrentScreen());
		} else if (item == joinItem) {
			// From the room form the entry joins the room, removing the form first; from the
			// session menu it opens the form.
			if (Display.getInstance().getCurrentScreen() == roomScreen) {
				Display.getInstance().removeScreen(roomScreen);
				joinRoom(roomField.getText().trim(), nickField.getText().trim());
			} else {
				showRoomForm();
			}
		} else if (item == removeItem) {
			// Room contacts are not removed here. The roster query asks the server to set the
			// item's subscription to remove, and ContactRemover handles the reply.
			Contact contact = getFocusedContact();
			if (contact != null && !(contact instanceof RoomContact)) {
				InfoQuery iq = new InfoQuery(null, "set");
				XmlElement query = iq.addChild(XmppSession.NS_ROSTER, "query");
				query.addChild(null, XmppSession.ITEM).setAttribute("jid", contact.jid);
				// Fetches the item element added on the line above.
				query.getChild(null, XmppSession.ITEM).setAttribute(XmppSession.SUBSCRIPTION, XmppSession.REMOVE);
				session.sendIq(iq, new ContactRemover(this, contact.jid));
			}
		} else if (item == acceptItem || item == denyItem) {
			removePopup(subscriptionMenu);
			// Accepting stores the contact in the roster; denying only answers with unsubscribed
			// presence.
			if (item == acceptItem) {
				session.getRoster().storeContact(subscriber, true);
			} else {
				Presence answer = new Presence("unsubscribed");
				answer.setAttribute("to", subscriber.jid);
				session.sendPacket(answer);
			}
		} else if (item == UserItem.defaultTitle) {
			Widget leaf = rosterList.getFocusedLeaf();
			if (leaf instanceof ContactItem) {
				((ContactItem) leaf).open();
			}
		} else if (item == ContactItem.sendMessageItem) {
			removePopup(UserItem.currentView);
			// Uses the JID of the expanded resource when the resource list has one; otherwise it
			// uses the JID stored on the contact view.
			Widget resource = (UserItem.currentList != null) ? UserItem.currentList.getExpandedItem() : null;
			openChat((String) (resource != null ? resource.userData : UserItem.currentView.userData));
		} else if (item == ContactGroup.openItem) {
			removePopup((ItemList) popupList.lastElement());
			Widget leaf = rosterList.getFocusedLeaf();
			if (leaf instanceof ContactGroup) {
				rosterList.expandItem(leaf);
			}
		} else if (item == ContactGroup.rootCaption) {
			Widget leaf = rosterList.getFocusedLeaf();
			if (leaf instanceof ContactGroup) {
				((ContactGroup) leaf).createMenu();
			}
		} else if (item != null && popupList.size() > 0) {
			removePopup((ItemList) popupList.lastElement());
			if (roomsMenuItem(item) && conferenceService != null) {
				showRoomForm();
			}
		}
	}

	private static boolean roomsMenuItem(Widget item) {
		// Matches by text rather than by identity, so the comparison uses the current language's
		// string.
		return (item instanceof Label) && strings.getString(254).equals(((Label) item).text);
	}

	/**
	 * FIRE on a contact opens its conversation.
	 */
	public final void onItemChanged(Widget item) {
		// Ignored while connecting. A waiting form from the contact is shown in place of the
		// contact's own action.
		if (item instanceof ContactItem && state != 1 && !openForm(((ContactItem) item).contact)) {
			((ContactItem) item).executeAction();
		}
	}

	/**
	 * The status text box.
	 */
	public final void commandAction(Command c, Displayable d) {
		try {
			Display.lock();
			// The text box is hidden for both commands; only OK stores the text. Type -1 leaves
			// the presence type unchanged.
			Display.setCurrent(null);
			if (c == okCommand && d == statusBox) {
				setStatus(-1, statusBox.getString());
			}
		} finally {
			Display.unlock();
		}
	}

	/**
	 * Sends and keeps own presence.
	 */
	private void setStatus(int type, String status) {
		// A negative type keeps the stored show, and a null status keeps the stored text. Choosing
		// offline (5) also switches the screen to the disconnected state.
		if (type >= 0) {
			settings.set(Settings.SHOW_KEY, Contact.presenceTypes[type]);
		}
		if (status != null) {
			settings.set(Settings.STATUS_KEY, status);
		}
		session.setPresence(type, status);
		if (type == 5) {
			state = 0;
			onDisconnected();
		}
		refreshPresence();
		refreshLayout();
	}

	private Contact getFocusedContact() {
		Widget leaf = rosterList.getFocusedLeaf();
		return (leaf instanceof ContactItem) ? ((ContactItem) leaf).contact : null;
	}

	/* ============================ contact list ================================== */

	/**
	 * Shows a contact in its groups and among the recent chats.
	 * 
	 * @param contact
	 *            The contact, or null for all contacts.
	 * @param reason
	 *            0 message, 1 conversation, 2 presence, 3 roster, -1 refresh.
	 */
	public final void updateContact(Contact contact, int reason) {
		try {
			Display.lock();
			// The outer flag is saved so that nested calls, like the one per contact when contact
			// is null, repaint the list only once, at the outermost call.
			boolean wasUpdating = isUpdating();
			setUpdating(true);
			if (contact == null) {
				for (Enumeration e = session.getRoster().contacts.elements(); e.hasMoreElements();) {
					updateEntries((Contact) e.nextElement(), reason);
				}
			} else {
				updateEntries(contact, reason);
			}
			setUpdating(wasUpdating);
			if (!wasUpdating) {
				rosterList.setDirty(true);
				refreshLayout();
			}
		} finally {
			Display.unlock();
		}
	}

	private void updateEntries(Contact contact, int reason) {
		// A contact is listed only when the roster holds this exact object under its JID and it is
		// not the own account.
		boolean inRoster = session.getRoster().getContact(contact.jid) == contact
				&& !contact.jid.equals(Contact.getBareJid(session.jid));
		String[] groups = contact.getGroups();
		// Contacts with subscription "unknown" go to the other group, which is created only when a
		// roster contact needs it. Roster contacts without groups go to the default group.
		if ("unknown".equals(contact.subscription)) {
			groups = new String[] { otherGroupName };
			if (inRoster && ContactGroup.registry.get(otherGroupName) == null) {
				new UngroupedGroup(otherGroupName, rosterList, 2);
			}
		} else if (groups.length == 0) {
			groups = new String[] { ContactGroup.defaultGroupName };
		}
		Vector names = new Vector();
		for (int i = 0; i < groups.length; i++) {
			names.addElement(groups[i]);
		}
		// Loops over a snapshot, so removing entries does not disturb the loop. An entry is
		// dropped when the contact left the roster or no longer names that group, except that the
		// recent group keeps active contacts. Example: a contact moved from group A to group B
		// loses its entry in A, and the lines below add it to B.
		Enumeration e = copy(ContactGroup.registry);
		while (e.hasMoreElements()) {
			ListGroup group = (ListGroup) e.nextElement();
			if (group.getEntry(contact) != null && (!inRoster || !names.contains(group.name))
					&& !(group instanceof RecentGroup && contact.isActive())) {
				group.removeEntry(contact);
			}
		}
		if (inRoster) {
			for (int i = 0; i < groups.length; i++) {
				// open() with true creates a missing group.
				ListGroup.open(groups[i], rosterList, true).updateEntry(contact, reason);
			}
			if (contact.isActive()) {
				RecentGroup.openRecent(rosterList).updateEntry(contact, reason);
			}
		}
	}

	private static Enumeration copy(Hashtable table) {
		Vector v = new Vector();
		for (Enumeration e = table.elements(); e.hasMoreElements();) {
			v.addElement(e.nextElement());
		}
		return v.elements();
	}

	/**
	 * Only marks the list dirty; the next layout pass repaints it.
	 */
	public final void removeContactEntry(Contact contact) {
		Enumeration e = copy(ContactGroup.registry);
		while (e.hasMoreElements()) {
			((ListGroup) e.nextElement()).removeEntry(contact);
		}
		rosterList.setDirty(true);
	}

	/**
	 * The reason does not matter here; the contact leaves every group.
	 */
	public final void removeContact(Contact contact, int reason) {
		removeContactEntry(contact);
	}

	public final void refreshList() {
		updateContact(null, -1);
	}

	public final boolean isBusy() {
		return isUpdating();
	}

	public final int getState() {
		return state;
	}

	/**
	 * Shows own presence in the title.
	 * 
	 * @return Whether the title changed.
	 */
	public final boolean refreshPresence() {
		// Without a JID, the title is the app name. Otherwise it is the bare JID plus a status
		// label, and that label is offline unless connected.
		String title = AppStrings.appName;
		if (session.jid != null) {
			int type = 5;
			if (state == STATE_CONNECTED) {
				type = session.getSelfContact().getResourcePriority(session.jid);
				// Maps the own resource's value: 0 becomes 1 (online), 4 becomes 3 (away), and
				// anything else stays. Example: 2 gives index 2 of statusTypes, so label 808.
				type = (type == 0) ? 1 : (type == 4 ? 3 : type);
			}
			title = Contact.getBareJid(session.jid) + " - " + strings.getString(806 + indexOf(statusTypes, type));
		}
		if (title.equals(getTitle())) {
			return false;
		}
		setTitle(title);
		return true;
	}

	private static int indexOf(int[] array, int value) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) {
				return i;
			}
		}
		// A value that is not found falls back to the last entry, the offline label.
		return array.length - 1;
	}

	public static boolean isOnline() {
		return instance != null && instance.state == STATE_CONNECTED;
	}

	/* ============================ conversations ================================== */

	public static Hashtable getOpenScreens() {
		return openScreens;
	}

	/**
	 * The contact of the item opened last.
	 */
	public final Contact getCurrentContact() {
		// backStack holds ContactItems, and the one on top is the current contact.
		return backStack.empty() ? null : ((ContactItem) backStack.peek()).contact;
	}

	/**
	 * Opens the conversation with a JID, or brings it to the front.
	 */
	public final void openChat(String jid) {
		// A JID the roster maps to a room is reduced to the bare room JID, so each room has one
		// conversation screen.
		if (session.getRoster().getContact(jid) instanceof RoomContact) {
			jid = Contact.getBareJid(jid);
		}
		ConversationScreen screen = (ConversationScreen) openScreens.get(jid);
		if (screen == null) {
			Contact contact = session.getRoster().getContact(jid);
			screen = new ConversationScreen(contact, jid);
			// The screen is registered before it is pushed and loaded, so showNeighbour() can find
			// it right away.
			openScreens.put(jid, screen);
			Display.getInstance().pushScreen(screen, true);
			screen.loadConversation();
		} else {
			Display.getInstance().setScreen(screen);
		}
	}

	public static void showRoster() {
		Display.getInstance().setScreen(getInstance());
	}

	public static void showPrevious(ConversationScreen screen) {
		showNeighbour(screen, -1);
	}

	public static void showNext(ConversationScreen screen) {
		showNeighbour(screen, 1);
	}

	/**
	 * Switches to the open conversation before or after this one.
	 */
	private static void showNeighbour(ConversationScreen screen, int step) {
		// The order follows Hashtable enumeration, not opening order. The step wraps around: with
		// 3 screens, index 0 and step -1 give (0 - 1 + 3) % 3 = 2. Nothing happens with fewer than
		// two screens.
		Vector screens = new Vector();
		for (Enumeration e = openScreens.elements(); e.hasMoreElements();) {
			screens.addElement(e.nextElement());
		}
		int index = screens.indexOf(screen);
		if (screens.size() > 1 && index >= 0) {
			Display.getInstance().setScreen(
					(MenuScreen) screens.elementAt((index + step + screens.size()) % screens.size()));
		}
	}

	/**
	 * Whether a room without participants can be joined now.
	 */
	public static boolean canJoinRooms() {
		return isOnline();
	}

	/**
	 * Joins the focused room with its nick and opens its conversation.
	 */
	public static void joinFocusedRoom() {
		Navigator navigator = getInstance();
		Contact contact = navigator.getFocusedContact();
		if (contact instanceof RoomContact) {
			// Rejoins with the room's stored nickname, then opens its conversation.
			navigator.joinRoom(contact.jid, ((RoomContact) contact).nickname);
			navigator.openChat(contact.jid);
		}
	}

	/* ============================ discovery ================================== */

	static XmppSession getSession(Navigator navigator) {
		return navigator.session;
	}

	/**
	 * A conference service was found: group chat can be joined.
	 */
	static void showRoomScreen(Navigator navigator) {
		// The JID kept in pendingJid becomes the conference service, and the menu is rebuilt so
		// the join entry appears.
		navigator.conferenceService = navigator.pendingJid;
		navigator.showRosterList();
	}

	static void addGateway(Hashtable gateways, String name, String jid, String type, String from) {
		// Also records the gateway in the roster's jidMap as {type, name, from}.
		gateways.put(jid, name);
		XmppSession.getInstance().getRoster().jidMap.put(jid, new Object[] { type, name, from });
	}

	/* ============================ UiListener ================================== */

	/**
	 * Asks the user about a subscription request.
	 */
	public final void onSubscriptionRequest(Contact contact) {
		try {
			Display.lock();
			// Only one request is tracked at a time: a new one replaces the previous subscriber
			// before it is answered.
			subscriber = contact;
			subscriptionMenu = UiUtil.createItemList(contact.jid + " " + strings.getString(817), 10, 40,
					Display.getInstance().getWidth() - 20, acceptItem);
			subscriptionMenu.addMenuItem(denyItem);
			showPopup(subscriptionMenu);
		} finally {
			Display.unlock();
		}
	}

	public final void onContactChanged(Contact contact, int reason) {
		updateContact(contact, reason);
	}

	public final void onRefresh() {
		try {
			Display.lock();
			refreshLayout();
		} finally {
			Display.unlock();
		}
	}

	public final void onConnected() {
		try {
			Display.lock();
			// The state is set before showRosterList() so the menu shows the connected entries. A
			// service discovery items query then goes to the own server's domain, and ItemFetcher
			// handles the answer.
			state = STATE_CONNECTED;
			showRosterList();
			updateContact(null, -1);
			InfoQuery iq = new InfoQuery(Contact.getDomainPart(session.jid), "get");
			iq.addChild(XmppSession.NS_DISCO_ITEMS, "query");
			session.sendIqAndRegister(iq, new ItemFetcher(this, 0, iq.getAttribute("to"), new int[1]), 240000);
		} finally {
			Display.unlock();
		}
	}

	public final void onDisconnected() {
		try {
			Display.lock();
			state = 0;
			// Clearing the service removes the join entry; clearing resources shows every contact
			// as offline.
			conferenceService = null;
			for (Enumeration e = session.getRoster().contacts.elements(); e.hasMoreElements();) {
				((Contact) e.nextElement()).clearResources();
			}
			showRosterList();
			updateContact(null, -1);
		} finally {
			Display.unlock();
		}
	}

	public final void showAlert(AlertType type, int header, int message, String details) {
		// When details are given, they follow the message after a colon.
		Display.showAlert(type, strings.getString(header), strings.getString(message)
				+ (details != null ? ": " + details : ""));
	}

	/**
	 * A form arrived: its sender is marked pending in the list.
	 */
	public final void onPacket(IncomingPacket packet) {
		// The sender is refreshed with reason 0 even when keepForm() did not queue the packet.
		keepForm(packet);
		onContactChanged(session.getRoster().getContact(packet.getFrom()), 0);
	}

	/**
	 * These UiListener methods do nothing on this screen; requestUpdate always returns null.
	 */
	public final Object requestUpdate(FieldType update, byte status, PresenceListener callback, int priority) {
		return null;
	}

	public final void onResult(Object result) {
	}

	public final void onClose() {
	}

	public final void onError(Presence presence) {
		// The warning names the presence's sender.
		Display.showAlert(AlertType.WARNING, strings.getString(822), presence.getAttribute("from"));
	}

	/* ============================ screen ================================== */

	/**
	 * Closes the menus after another screen was used.
	 */
	public final void back() {
		clearPopups();
		// Any menu still open is closed too.
		if (activePopup != null) {
			activePopup.setOpen(false);
		}
	}

	/**
	 * Applies the strings after a language change.
	 */
	public final void refresh() {
		ContactGroup.reloadStrings();
		// The Labels change text in place, so identity checks keep working; the Commands are
		// replaced with new objects.
		loginItem.setText(strings.getString(800));
		logoutItem.setText(strings.getString(801));
		statusItem.setText(strings.getString(805));
		joinItem.setText(strings.getString(811));
		settingsItem.setText(strings.getString(28));
		languageItem.setText(strings.getString(51));
		removeItem.setText(strings.getString(820));
		acceptItem.setText(strings.getString(818));
		denyItem.setText(strings.getString(819));
		cancelItem.setText(strings.getString(20));
		submitItem.setText(strings.getString(38));
		if (activePopup != null) {
			activePopup.leftText = Theme.backLabel;
			activePopup.rightText = Theme.okLabel;
		}
		okCommand = new Command(strings.getString(38), Command.OK, 1);
		cancelCommand = new Command(strings.getString(20), Command.CANCEL, 2);
		// The login fields exist only after the login form was built once.
		if (userField != null) {
			userField.getTitleLabel().setText(strings.getString(802));
			passwordField.getTitleLabel().setText(strings.getString(803));
			serverField.getTitleLabel().setText(strings.getString(804));
		}
		refreshPresence();
		setDirty(true);
	}

	/* ============================ forms ================================== */

	/**
	 * Data forms waiting for an answer, in the order they came.
	 */
	private Vector forms = new Vector();

	/**
	 * The packet whose form is currently shown; answerForm() replies to it.
	 */
	private ReceivedPacket formPacket;
	private MenuScreen formScreen;

	/**
	 * The fields of the open form: { FormField, its widget or null }.
	 */
	private Vector formFields = new Vector();

	/**
	 * Instance initializers run before the constructor body, so this is set before refresh() or
	 * showForm() can use it.
	 */
	private Label submitItem = new Label(strings.getString(38));

	private void keepForm(IncomingPacket packet) {
		// Only packets flagged routed are queued for an answer.
		if (((ReceivedPacket) packet).routed) {
			forms.addElement(packet);
		}
	}

	/**
	 * Shows the first form from this contact that waits for an answer.
	 * 
	 * @return Whether there was one.
	 */
	private boolean openForm(Contact contact) {
		// The first queued form in arrival order whose bare sender JID equals the contact's JID is
		// shown.
		for (Enumeration e = forms.elements(); e.hasMoreElements();) {
			ReceivedPacket packet = (ReceivedPacket) e.nextElement();
			if (contact.jid.equals(Contact.getBareJid(packet.getFrom()))) {
				showForm(packet, contact.getDisplayName());
				return true;
			}
		}
		return false;
	}

	private void showForm(ReceivedPacket packet, String name) {
		formPacket = packet;
		// Any pick answers the form: submitItem submits it, and anything else (the Cancel entry)
		// cancels it.
		formScreen = new MenuScreen() {
			public void onItemSelected(Widget item) {
				answerForm(item == submitItem);
			}
		};
		XmlElement x = packet.packet.getChild(XmppSession.NS_DATA_FORMS, "x");
		XmlElement title = x.getChild(null, "title");
		// The form's own title is used when present; otherwise the contact's display name.
		formScreen.setTitle(title != null ? title.getText() : name);
		XmlElement[] fields = x.getChildren(null, "field");
		formFields.removeAllElements();
		for (int i = 0; i < fields.length; i++) {
			FormField field = new FormField(fields[i]);
			// Null values become "" so later splitting and length checks have text to work on.
			// Every field is kept, including hidden ones with no widget, so hidden values are sent
			// back unchanged.
			if (field.value == null) {
				field.value = "";
			}
			Widget widget = formWidget(field);
			formFields.addElement(new Object[] { field, widget });
			if (widget != null) {
				formScreen.addMenuItem(widget);
			}
		}
		showDialog(formScreen, submitItem);
	}

	/**
	 * The widget of a field: fixed text, a check box, a list of choices, a
	 * list of JIDs that takes new ones, a text field; none when hidden.
	 */
	private static Widget formWidget(FormField field) {
		String type = field.fieldType;
		String label = field.label != null ? field.label : "";
		// Multi-line values hold one value per line.
		Vector values = StringUtil.split(field.value, '\n');
		if ("hidden".equals(type)) {
			return null;
		} else if ("fixed".equals(type)) {
			Label text = new Label(field.value);
			text.setWrap(true, Display.getInstance().getWidth() - 20);
			return text;
		} else if ("boolean".equals(type)) {
			return new CheckItem(label, values.contains("1") || values.contains("true"));
		} else if ("jid-multi".equals(type)) {
			InputDialog jids = new InputDialog(label, true, label);
			// The length check skips the loop for an empty value, so no blank JID entry is added.
			for (int i = 0; i < values.size() && field.value.length() > 0; i++) {
				((CheckItem) jids.addItem((String) values.elementAt(i))).setChecked(true);
			}
			return jids;
		} else if (type.startsWith("list-")) {
			// Each option is a String[] pair: index 1 is shown and index 0 is the value. A
			// single-select list also gets its selected index set.
			ChoiceItem list = new ChoiceItem(label, "list-multi".equals(type));
			boolean[] flags = new boolean[field.options.size()];
			for (int i = 0; i < flags.length; i++) {
				list.addItem(((String[]) field.options.elementAt(i))[1]);
				flags[i] = values.contains(((String[]) field.options.elementAt(i))[0]);
				if (flags[i] && !list.multiSelect) {
					list.setSelectedIndex(i);
				}
			}
			list.setSelectedFlags(flags);
			return list;
		}
		// Any other type becomes a text field of up to 1024 characters, masked for text-private.
		return new TextInputField(label, field.value, 1024, "text-private".equals(type) ? TextField.PASSWORD
				: TextField.ANY);
	}

	/**
	 * The values of a field as its widget holds them, one a line.
	 */
	private static String formValue(FormField field, Widget widget) {
		// Fixed and hidden fields (a Label or no widget) return their original value.
		if (widget instanceof TextInputField) {
			return ((TextInputField) widget).getText();
		} else if (widget instanceof CheckItem) {
			return ((CheckItem) widget).checked ? "1" : "0";
		} else if (!(widget instanceof ChoiceItem)) {
			return field.value;
		}
		ChoiceItem list = (ChoiceItem) widget;
		boolean[] flags = list.getSelectedFlags();
		StringBuffer value = new StringBuffer();
		for (int i = 0; i < flags.length; i++) {
			if (flags[i]) {
				// Selected entries are joined with line feeds. An InputDialog contributes the JIDs
				// as listed; other lists contribute option values. Example: options a and b both
				// checked give "a\nb".
				value.append(value.length() > 0 ? "\n" : "").append(
						list instanceof InputDialog ? ((Label) list.model.list.getItems().elementAt(i)).text
								: ((String[]) field.options.elementAt(i))[0]);
			}
		}
		return value.toString();
	}

	/**
	 * Sends the filled form (submit) or a cancel back to its sender, who is
	 * no longer pending.
	 */
	private void answerForm(boolean submit) {
		// An iq is answered with a reply to it; a message is answered with a message to its sender
		// that keeps its type and thread.
		Display.getInstance().removeScreen(formScreen);
		XmlElement packet = formPacket.packet;
		XmlElement reply = "iq".equals(packet.name) ? (XmlElement) StringUtil.createReply(packet) : new MessageBuilder(
				formPacket.getFrom(), packet.getAttribute("type"));
		reply.addChild(packet.getChild(null, "thread"));
		XmlElement x = reply.addChild(XmppSession.NS_DATA_FORMS, "x");
		x.setAttribute("type", submit ? "submit" : "cancel");
		// Fields go out only on submit and only when they have a var. Empty lines are skipped, so
		// an empty value sends the field with no value element.
		for (int i = 0; submit && i < formFields.size(); i++) {
			Object[] pair = (Object[]) formFields.elementAt(i);
			FormField field = (FormField) pair[0];
			if (field.variable != null) {
				XmlElement values = x.addChild(null, "field");
				values.setAttribute("var", field.variable);
				Vector parts = StringUtil.split(formValue(field, (Widget) pair[1]), '\n');
				for (int j = 0; j < parts.size(); j++) {
					if (((String) parts.elementAt(j)).length() > 0) {
						values.addChildWithText(null, "value", (String) parts.elementAt(j));
					}
				}
			}
		}
		session.sendPacket(reply);
		// The packet leaves the queue and the contact's listener, and updating the contact with
		// reason 0 clears its pending mark.
		forms.removeElement(formPacket);
		Contact contact = session.getRoster().getContact(formPacket.getFrom());
		contact.removeListener(formPacket);
		updateContact(contact, 0);
	}
}
