package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;
import org.bouncycastle.util.encoders.Base64;

/**
 * XMPP session.
 * 
 */
public final class XmppSession implements EventListener {
    private Settings settings = Settings.create();
    /**
     * Order here does not affect the caps hash, which sorts into its own list. Adding or removing
     * an entry changes both the disco reply and the advertised hash.
     */
    private String[] features = { MIDP_PLATFORM_NS, NS_CAPS, NS_COMMANDS, NS_DISCO_INFO, NS_IBB, NS_MUC, NS_PUBSUB_EVENT,
	    NS_ROSTERX, NS_SI_FILE_TRANSFER, NS_VERSION, NS_DATA_FORMS, NS_JINGLE, NS_FILE_TRANSFER, NS_JINGLE_IBB };

    /**
     * Default user agent.
     */
    public static final String USER_AGENT = "J2ME/" + System.getProperty("microedition.platform");

    /**
     * Instance.
     */
    private static XmppSession instance;

    /**
     * Roster.
     */
    public Roster roster;

    /**
     * Own contact.
     */
    private Contact selfContact;

    /**
     * Full JID.
     */
    public String jid;

    /**
     * Enabled flag.
     */
    public static boolean enabled = true;

    /**
     * Connect with TLS (ssl:// on port 5223) instead of a plain socket on 5222.
     */
    public static boolean useTls = false;

    /**
     * JID fragments whose subscription requests are accepted automatically.
     */
    public Vector watchedJids = new Vector();

    /**
     * UI listener.
     */
    private UiListener uiListener;

    /**
     * Whether checkConnection() skips the reconnect timer.
     */
    private boolean silent = false;

    /**
     * Stream initializer installed on the stream.
     */
    private StreamInitializer initializer;

    /**
     * Cache.
     */
    public Hashtable cache = new Hashtable();

    /**
     * Whether we're reconnecting.
     */
    private boolean reconnecting;

    /* ============================ dynamic presence icons ================================== */
    /**
     * Presence icons.
     */
    private Image[] icons;

    /**
     * Presence icons for phones.
     */
    private Image[] phoneIcons;

    /**
     * Get the appropriate icon.
     * 
     * @param contact
     *            The contact to fetch the icon for.
     * @param resource
     *            Optional resource (or null).
     * @param id
     *            The presence ID.
     * @return null if not found.
     */
    public final Image getPresenceIcon(Contact contact, String resource, int id) {
	Presence presence = null;
	if (null != contact) {
	    if (contact instanceof RoomContact) {
		// Room contacts use slot 6 when they have resources and slot 7 otherwise, whatever id is
		// passed.
		return (null != contact.resources) ? icons[6] : icons[7];
	    }
	    if (null != resource) {
		presence = contact.getResource(resource);
	    } else {
		presence = contact.getResource(null);
	    }
	}
	// An id outside the array gives null. Device type 0, or no known presence, uses the plain
	// icon; 1 uses the phone icon; any other type gives null. Phone slots 6 and 7 are never
	// loaded.
	if (id >= 0 && id < icons.length) {
	    if (presence == null || presence.deviceType == 0)
		return icons[id];
	    if (presence.deviceType == 1)
		return phoneIcons[id];
	}
	return null;
    }

    /* ============================ traffic counters ================================== */

    /**
     * Get traffic counters.
     * 
     * @return [in, out]
     */
    public static int[] getTrafficCounters() {
	// Counters stay null until a channel exists, so both report 0 before the first connection.
	CountingInputStream inputCounter = Channel.inputCounter;
	int in = (null != inputCounter ? inputCounter.getBytesRead() : 0);
	CountingOutputStream outputCounter = Channel.outputCounter;
	int out = (null != outputCounter ? outputCounter.getBytesWritten() : 0);
	return new int[] { in, out };
    }

    /* ============================ instantiate ================================== */

    /**
     * Initialize extensions.
     */
    private XmppSession() {
	roster = new Roster(this);
	String[] types = Contact.presenceTypes;
	this.icons = new Image[types.length];
	this.phoneIcons = new Image[types.length];
	// Slots 0 and 1 share the types[1] image, and slots 3 and 4 share types[3]. types needs at
	// least 10 entries because slots 6 and 7 load types[8] and types[9]. Phone icons exist only
	// for slots 0 to 5.
	icons[0] = Display.loadImage("/presence_" + types[1] + ".png");
	phoneIcons[0] = Display.loadImage("/presence_" + types[1] + "_phone.png");
	icons[1] = Display.loadImage("/presence_" + types[1] + ".png");
	phoneIcons[1] = Display.loadImage("/presence_" + types[1] + "_phone.png");
	icons[2] = Display.loadImage("/presence_" + types[2] + ".png");
	phoneIcons[2] = Display.loadImage("/presence_" + types[2] + "_phone.png");
	icons[3] = Display.loadImage("/presence_" + types[3] + ".png");
	phoneIcons[3] = Display.loadImage("/presence_" + types[3] + "_phone.png");
	icons[4] = Display.loadImage("/presence_" + types[3] + ".png");
	phoneIcons[4] = Display.loadImage("/presence_" + types[3] + "_phone.png");
	icons[5] = Display.loadImage("/presence_" + types[5] + ".png");
	phoneIcons[5] = Display.loadImage("/presence_" + types[5] + "_phone.png");
	icons[6] = Display.loadImage("/presence_" + types[8] + ".png");
	icons[7] = Display.loadImage("/presence_" + types[9] + ".png");
    }

    /**
     * @return The one and only session data object.
     */
    public static XmppSession getInstance() {
	// Created lazily on first use; every later call returns the same session.
	if (null == instance) {
	    instance = new XmppSession();
	}
	return instance;
    }

    public static void reset() {
    }

    /* ============================ packet sending ================================== */

    /**
     * Send a packet.
     * 
     * @param packet
     *            The packet to be sent.
     */
    public final void sendPacket(XmlElement packet) {
	// stream is null until connect(), so sending earlier throws a NullPointerException.
	stream.send(packet);
    }

    /**
     * Send an IQ.
     * 
     * @param iq
     *            The IQ to be sent.
     */
    public final void sendIq(InfoQuery iq, PacketCallback callback) {
	sendIqAndRegister(iq, callback, -1);
    }

    /**
     * Send an IQ to be registered.
     * 
     * @param iq
     *            The IQ to be sent.
     */
    public final void sendIqAndRegister(InfoQuery iq, PacketCallback callback, int timeout) {
	// The callback is registered before sending so a fast reply already finds it. With a null
	// callback nothing is tracked.
	if (null != callback) {
	    IqResponseRouter.getInstance().track(iq, callback, timeout);
	}
	sendPacket(iq);
    }

    /* ============================ event handlers ================================== */
    private Registration subscription;

    /**
     * Get self-contact.
     * 
     * @return The contact info object.
     */
    public final Contact getSelfContact() {
	return selfContact;
    }

    protected XmppStream stream = null;

    private Channel keepalive = null;

    /**
     * Create a non-connected stream.
     * 
     * @param withInitializer
     *            Whether to install a stream initializer.
     * @param silent
     *            Whether checkConnection() should skip the reconnect timer.
     * @return The new input stream.
     */
    public final XmppStream connect(boolean withInitializer, boolean silent) {
	// Read later by checkConnection.
	this.silent = silent;
	// Roster state is reset before the new stream is built.
	roster.reset();
	stream = new BasicStream();
	// The factory result is used both as a Channel and as a Keepalive; its interval is 30000 ms.
	keepalive = KeepaliveFactory.create(stream);
	((Keepalive) keepalive).interval = 30000;
	// The event07 subscription exists only so onEvent can remove this initializer again.
	if (withInitializer) {
	    EventBus.subscribe(new PacketFilter(EventBus.event07, null, null), this);
	    initializer = new StreamInitializer();
	    stream.addInitializer(initializer);
	}
	return stream;
    }

    /**
     * Log in the stream.
     * 
     * @param reconnecting
     *            Whether we're reconnecting after an error.
     */
    public final void goOnline(boolean reconnecting) {
	// Read by onEvent to decide whether to run checkConnection after binding.
	this.reconnecting = reconnecting;
	String resource = settings.getSetting(Settings.RESOURCE_KEY, AppStrings.appName);
	stream.login(settings.getSetting(Settings.USERNAME_KEY) + "@" + settings.getSettingAt((short) 0) + "/"
		+ resource, settings.getSetting(Settings.PASSWORD_KEY));
	// The event02 event that follows login runs the binding branch of onEvent.
	EventBus.subscribe(new PacketFilter(EventBus.event02, null, null), this);
	// Started only when not already running, so a reconnect does not start it twice.
	if (!keepalive.isRunning()) {
	    keepalive.start();
	}
    }

    public final void stopKeepalive() {
	// keepalive is null until connect(), so this must not run before it.
	if (keepalive.isRunning()) {
	    keepalive.stop();
	}
    }

    /**
     * Bind the stream after logging in.
     * 
     * @see unnamed.EventListener#onEvent(java.lang.String, java.lang.Object)
     */
    public final void onEvent(String event, Object data) {
	// Runs after login: registers handlers, builds the initial presence and sends the startup
	// requests.
	if (EventBus.event02.equals(event)) {
	    // default message handler
	    PacketFilter prototype = new PacketFilter("message", null, null);
	    prototype.child = new PacketFilter("body", null, null);
	    // Body messages and error messages go to separate handlers. The first drops errors, so an
	    // error with a body is stored once, by the second.
	    XmppStream.addHandler(prototype, new MessageHandler(this, false));
	    prototype = new PacketFilter("message", new String[] { "type" }, new String[] { "error" });
	    XmppStream.addHandler(prototype, new MessageHandler(this, true));

	    // presence updates and subscription requests
	    prototype = new PacketFilter("presence", null, null);
	    XmppStream.addHandler(prototype, new PresenceHandler(this));

	    // useful iq replies
	    prototype = new PacketFilter("iq", new String[] { "type" }, new String[] { "get" });
	    prototype.child = new PacketFilter("query", new String[] { "xmlns" }, new String[] { XmppSession.NS_DISCO_INFO });
	    XmppStream.addHandler(prototype, new DiscoInfoHandler(this));
	    prototype = new PacketFilter("iq", new String[] { "type" }, new String[] { "get" });
	    prototype.child = new PacketFilter(XmppSession.UUID, new String[] { "xmlns" }, new String[] { XmppSession.NS_UUID });
	    XmppStream.addHandler(prototype, new UuidHandler(this));
	    prototype = new PacketFilter("iq", new String[] { "type" }, new String[] { "get" });
	    prototype.child = new PacketFilter("query", new String[] { "xmlns" }, new String[] { XmppSession.NS_VERSION });
	    XmppStream.addHandler(prototype, new VersionReplyHandler(this));

	    // interactive elements
	    IncomingPacketHandler eventHandler = new IncomingPacketHandler(this);
	    // One handler instance serves data forms in both messages and iqs.
	    prototype = new PacketFilter("message", null, null);
	    prototype.child = new PacketFilter("x", new String[] { "xmlns" }, new String[] { NS_DATA_FORMS });
	    XmppStream.addHandler(prototype, eventHandler);
	    prototype = new PacketFilter("iq", null, null);
	    prototype.child = new PacketFilter("x", new String[] { "xmlns" }, new String[] { NS_DATA_FORMS });
	    XmppStream.addHandler(prototype, eventHandler);

	    // IQ response handling
	    IqResponseRouter.getInstance();
	    IqResponseRouter.register();

	    // populate roster
	    roster.clear();
	    // boundJid is the full JID from the stream; the self contact is keyed by its bare form.
	    jid = stream.boundJid;
	    this.selfContact = new Contact(Contact.getBareJid(jid), null, null, null);
	    Presence presence = new Presence();
	    presence.setAttribute("from", jid);
	    presence.setAttribute(XmppSession.NS_XML, "lang", Settings.LANG_CODE);
	    presence.markAvailable();
	    String initialPresence = settings.getSetting(Settings.SHOW_KEY);
	    // "online", or no setting, sends no show element.
	    if (null != initialPresence && !"online".equals(initialPresence)) {
		presence.setShow(initialPresence);
	    }
	    String status = settings.getSetting(Settings.STATUS_KEY);
	    // A non-numeric priority setting throws NumberFormatException here and aborts the rest of
	    // the binding.
	    int priority = Integer.parseInt(settings.getSetting(Settings.PRIORITY_KEY, "0"));
	    presence.setPriority(priority);
	    presence.setStatus(status);
	    XmlElement caps = presence.addChild(NS_CAPS, "c");
	    caps.setAttribute("node", NS_VENDOR_CAPS);
	    caps.setAttribute("hash", "sha-1");
	    // ver must equal the hash DiscoInfoHandler checks, or a lookup of node#ver gets an empty
	    // reply.
	    caps.setAttribute("ver", computeCapsHash());
	    // Stored on the self contact before sending so setPresence can later copy its show, status
	    // and caps.
	    selfContact.updatePresence(presence);
	    // Kept so ConnectErrorHandler can unsubscribe itself.
	    subscription = EventBus.subscribe(new PacketFilter(EventBus.event09, null, null), new ConnectErrorHandler(this));
	    roster.setJid(Contact.getBareJid(jid));
	    roster.requestNick();
	    roster.requestRoster();
	    roster.requestBookmarks();
	    // Nick, roster and bookmarks are requested before the initial presence goes out.
	    sendPacket(presence);

	    // request config from server
	    InfoQuery iq = new InfoQuery(Contact.getDomainPart("fim@jabber.vendor.example"), "get");
	    iq.addChild(XmppSession.NS_PUBSUB, XmppSession.ELEMENT_PUBSUB).addChild(null, XmppSession.ITEMS).setAttribute(
		    XmppSession.NODE, XmppSession.FIM_CONFIG);
	    sendIqAndRegister(iq, new GatewayHandler(this, 1), 240000);
	    // "-1" means no UUID yet, so the gateway's app-named resource, in lower case, is asked to
	    // run uuid_gen. Only when a UUID is already stored does a reconnect trigger
	    // checkConnection.
	    if (settings.getSetting(Settings.UUID_KEY, "-1").equals("-1")) {

		if (settings.getSetting(Settings.UUID_KEY, "-1").equals("-1")) {
		    iq = new InfoQuery("fim@jabber.vendor.example" + "/" + AppStrings.appName.toLowerCase(), "set");
		    XmlElement command = iq.addChild(XmppSession.NS_COMMANDS, XmppSession.COMMAND);
		    command.setAttribute("node", "uuid_gen");
		    command.setAttribute(XmppSession.ACTION, "execute");
		    sendIqAndRegister(iq, new GatewayHandler(this, 0), 240000);
		}
	    } else {
		if (reconnecting) {
		    checkConnection();
		}
	    }
	    // The UI is told only after all startup requests are queued.
	    if (uiListener != null) {
		uiListener.onConnected();
	    }
	} else if (EventBus.event07.equals(event)) {
	    // The initializer is removed once the stream signals event07.
	    stream.removeInitializer(initializer);
	}
    }

    private TimerTask reconnectTask = null;

    /**
     * Initiate error recovery.
     */
    public final void checkConnection() {
	// Only when not silent and the roster version is the literal string "null" is presence resent
	// and polling started. Otherwise the roster is requested directly with true.
	if (!silent && "null".equals(this.roster.version)) {
	    setPresence(-1, null);
	    // initiate reconnector
	    lastActivity = System.currentTimeMillis();
	    reconnectTask = new ReconnectTask(this);
	    // Runs every pingInterval ms, first after one interval; ReconnectTask cancels itself after
	    // one roster request.
	    StringUtil.timer.schedule(reconnectTask, pingInterval, pingInterval);
	} else {
	    roster.request(true);
	}
    }

    /**
     * Used as both the delay and the period of ReconnectTask, in ms.
     */
    private int pingInterval = 5000;
    /**
     * Updated on every presence by PresenceHandler.
     */
    private long lastActivity;

    /**
     * Compute entity capabilities hash.
     * 
     * @return The SHA-1 hash.
     */
    private String computeCapsHash() {
	// XEP-0115 verification string: identity "category/type/lang/name<", then each feature
	// followed by "<" in sorted order.
	Vector source = new Vector();
	source.addElement("client/");
	source.addElement("phone/");
	source.addElement(Settings.LANG_CODE + "/");
	// The name includes the version setting and USER_AGENT, so a version or platform change alters
	// the hash.
	source.addElement(AppStrings.appName + " " + settings.getSetting(Settings.VERSION_KEY) + " " + USER_AGENT + "<");
	// features sorted (XEP-0115), each followed by "<"
	int first = source.size();
	for (int i = 0; i < features.length; i++) {
	    // Insertion sort over (feature, "<") pairs, stepping by 2 past pairs that sort lower.
	    // String.compareTo orders by UTF-16 code units, which matches byte order for ASCII
	    // namespaces. Inserting "b" then "a" gives [a, <, b, <].
	    int at = first;
	    while (at < source.size() && ((String) source.elementAt(at)).compareTo(features[i]) < 0) {
		at += 2;
	    }
	    // "<" goes in first, then the feature at the same index, so the feature ends up before its
	    // "<".
	    source.insertElementAt("<", at);
	    source.insertElementAt(features[i], at);
	}
	Enumeration enumeration = source.elements();
	String allInfo = "";
	while (enumeration.hasMoreElements()) {
	    allInfo += enumeration.nextElement();
	}
	// SHA-1 gives 20 bytes, which Base64 turns into 28 characters including padding.
	byte[] in = StringUtil.digest(allInfo, "sha1");
	return new String(Base64.encode(in));
    }

    /**
     * Tell the UI that something's changed.
     */
    public final void refreshUi() {
	if (null != uiListener) {
	    uiListener.onRefresh();
	}
    }

    /* ============================ helper methods ================================== */

    /**
     * Change the user's presence.
     * 
     * @param type
     *            Index into Contact.presenceTypes or -1 to leave unchanged.
     * @param status
     *            The status message (if null the old one is used).
     */
    public final void setPresence(int type, String status) {
	// Needs onEvent to have bound first: selfContact is null before that, and a self contact with
	// no presence for jid makes this a no-op.
	Presence self = selfContact.getResource(jid);
	if (null == self)
	    return;
	Presence presence = new Presence();
	presence.setAttribute(XmppSession.NS_XML, "lang", Settings.LANG_CODE);
	presence.setAttribute("from", self.getAttribute("from"));
	// Type 1 sends no show element, 5 sends unavailable, and other valid indexes send
	// Contact.presenceTypes[type] as show. -1 keeps the previous show.
	if (type >= 0 && 1 != type) {
	    if (5 == type) {
		presence.setAttribute("type", "unavailable");
	    } else {
		presence.setShow(Contact.presenceTypes[type]);
	    }
	} else if (type < 0 && null != self.getShow()) {
	    presence.setShow(self.getShow());
	}
	// null keeps the previous status.
	if (null != status) {
	    presence.setStatus(status);
	} else {
	    presence.setStatus(self.getStatus());
	}
	// Caps and extensions are copied from the previous self presence so the advertised hash
	// survives status changes.
	presence.addChild(self.getChild(null, "c"));
	presence.addChild(self.getExtensions());
	selfContact.updatePresence(presence);
	sendPacket(presence);
	// Going unavailable also stops the keepalive.
	if ("unavailable".equals(presence.getAttribute("type"))) {
	    stopKeepalive();
	}
    }

    /**
     * Post an alert over the current display.
     * 
     * @param type
     *            The alert type.
     * @param header
     *            The header.
     * @param message
     *            The text.
     * @param details
     *            Optional details.
     */
    public final void showAlert(AlertType type, int header, int message, String details) {
	// The pair header 3 with message 3 never reaches the UI; ConnectErrorHandler sends exactly
	// that pair.
	if (null != uiListener && !(3 == header && 3 == message)) {
	    uiListener.showAlert(type, header, message, details);
	}
    }

    /**
     * Process incoming packets.
     * 
     * @param incoming
     *            The incoming packet.
     */
    public final void processIncoming(IncomingPacket incoming) {
	// An unknown sender gets a contact keyed by bare JID. The packet is added as a listener first
	// and detached below for some types.
	Contact contact = roster.getContact(incoming.getFrom());
	if (contact == null) {
	    contact = new Contact(Contact.getBareJid(incoming.getFrom()), null, null, null);
	    roster.contacts.put(Contact.getBareJid(contact.jid), contact);
	}
	contact.addListener(incoming);
	int type = incoming.getType();
	boolean replied = false;
	boolean removed = false;
	// types with bit 0x10 set form the first group
	if ((type & 0x10) == 16) {
	    // The listener is detached for 20, 23, 24, 34, 35 and 38.
	    switch (type) {
	    case 17:
		replied = true;
		break;
	    case 19:
		replied = true;
		break;
	    case 20:
		replied = true;
		removed = true;
		contact.removeListener(incoming);
		break;
	    case 22:
		replied = true;
		removed = true;
		break;
	    case 23:
		removed = true;
		contact.removeListener(incoming);
		break;
	    case 24:
		replied = false;
		removed = true;
		contact.removeListener(incoming);
		break;
	    default:
		break;
	    }
	} else {
	    switch (type) {
	    case 33:
		replied = true;
		break;
	    case 34:
		removed = true;
		contact.removeListener(incoming);
		break;
	    case 35:
		removed = true;
		contact.removeListener(incoming);
		break;
	    case 36:
		replied = true;
		break;
	    case 37:
		replied = true;
		removed = true;
		break;
	    case 38:
		removed = true;
		contact.removeListener(incoming);
		break;
	    default:
		break;
	    }
	}
	incoming.setRequiresReply(replied);
	// Routed is always the inverse of removed.
	incoming.setRouted(!removed);
    }

    /**
     * Get roster reference.
     * 
     * @return The roster.
     */
    public final Roster getRoster() {
	return this.roster;
    }

    /**
     * Set new UI callback.
     * 
     * @param wnd
     *            The new listener for packet updates.
     */
    public final void setUiListener(UiListener wnd) {
	this.uiListener = wnd;
    }

    /**
     * Get current UI callback.
     * 
     * @return wnd The packet listener.
     */
    public final UiListener getUiListener() {
	return this.uiListener;
    }

    /* ============================ client info ================================== */
    /**
     * Discovery information namespace.
     */
    public static String NS_DISCO_INFO = "http://jabber.org/protocol/disco#info";

    /**
     * Item discovery namespace.
     */
    public static String NS_DISCO_ITEMS = "http://jabber.org/protocol/disco#items";

    /**
     * Ad-hoc commands namespace.
     */
    public static String NS_COMMANDS = "http://jabber.org/protocol/commands";

    /**
     * Capabilities namespace.
     */
    public static String NS_CAPS = "http://jabber.org/protocol/caps";

    /**
     * Server extension capabilities namespace.
     */
    public static String NS_VENDOR_CAPS = "http://vendor.example/protocol/caps";

    /**
     * Server configuration namespace.
     */
    public static String NS_VENDOR_CONFIG = "xmpp:msonar:cfg";

    /**
     * Bookmarks namespace.
     */
    public static String NS_BOOKMARKS = "storage:bookmarks";

    /**
     * Inband bytestream namespace.
     */
    public static String NS_IBB = "http://jabber.org/protocol/ibb";

    /**
     * Multi-user chat namespace.
     */
    public static String NS_MUC = "http://jabber.org/protocol/muc";

    /**
     * Private storage namespace.
     */
    public static String NS_PRIVATE = "jabber:iq:private";

    /**
     * Version query namespace.
     */
    public static String NS_VERSION = "jabber:iq:version";

    /**
     * Pubsub node namespace.
     */
    public static String NS_PUBSUB = "http://jabber.org/protocol/pubsub";

    /**
     * Pubsub events namespace.
     */
    public static String NS_PUBSUB_EVENT = "http://jabber.org/protocol/pubsub#event";

    /**
     * Roster item exchange namespace.
     */
    public static String NS_ROSTERX = "http://jabber.org/protocol/rosterx";

    /**
     * MUC extensions namespace.
     */
    public static String NS_MUC_USER = "http://jabber.org/protocol/muc#user";

    /**
     * Nick namespace.
     */
    public static String NS_NICK = "http://jabber.org/protocol/nick";

    /**
     * Roster versioning namespace.
     */
    public static String NS_ROSTERVER = "urn:xmpp:features:rosterver";

    /**
     * IM storage namespace.
     */
    public static String NS_FIM_STORAGE = "storage:fim";

    /**
     * Avatar notification namespace.
     */
    public static String NS_VCARD_UPDATE = "vcard-temp:x:update";

    /**
     * Custom UUID namespace.
     */
    public static String NS_UUID = "urn:msonar:uuid:0";

    /**
     * Media element namespace.
     */
    public static String NS_MEDIA_ELEMENT = "urn:xmpp:media-element";

    /**
     * Standard XML namespace.
     */
    public static String NS_XML = "http://www.w3.org/XML/1998/namespace";

    /* ============================ nodes ================================== */

    public static String STORAGE = "storage";

    /* ============================ client features ================================== */
    private static String MIDP_PLATFORM_NS = "http://vendor.example/midp#platform";

    /**
     * Data forms namespace
     */
    public static String NS_DATA_FORMS = "jabber:x:data";

    /**
     * Roster management namespace.
     */
    public static String NS_ROSTER = "jabber:iq:roster";

    public static String NS_REGISTER = "jabber:iq:register";

    /**
     * Jingle namespace.
     */
    public static String NS_JINGLE = "urn:xmpp:jingle:1";

    /**
     * File Transfer via NS_JINGLE
     */
    public static String NS_FILE_TRANSFER = "urn:xmpp:jingle:apps:file-transfer:1";

    /**
     * SI for File Transfer
     */
    public static String NS_SI_FILE_TRANSFER = "http://jabber.org/protocol/si/profile/file-transfer";

    /**
     * File Transfer via IBB
     */
    public static String NS_JINGLE_IBB = "urn:xmpp:jingle:transports:ibb:0";

    public static String NS_VCARD = "vcard-temp";

    public static String ELEMENT_VCARD = "vCard";
    public static String ELEMENT_BINVAL = "BINVAL";
    public static String ELEMENT_PHOTO = "PHOTO";

    public static String CONFERENCE = "conference";

    public static String SECTION = "section";

    public static String ELEMENT_PUBSUB = "pubsub";

    public static String ITEMS = "items";

    public static String ITEM = "item";

    public static String NODE = "node";

    public static String FIM_CONFIG = "fim_config";

    public static String EVENT = "event";

    public static String COMMAND = "command";

    public static String ACTION = "action";

    public static String DATA = "data";

    public static String UUID = "uuid";

    public static String FEATURE = "feature";

    public static String URI = "uri";

    public static String MEDIA = "media";

    public static String TEXT = "text";

    public static String CODE = "code";

    public static String REMOVE = "remove";

    public static String SUBSCRIPTION = "subscription";

    /**
     * Map error codes to text.
     */
    private static String[][] ERROR_TEXTS = { { "400", "Bad request" }, { "401", "Not authorized" },
	    { "403", "Forbidden" }, { "404", "Item not found" }, { "405", "Operation not allowed" },
	    { "406", "Not acceptable" }, { "408", "Request timeout" }, { "407", "Registration required" },
	    { "409", "Conflict" }, { "500", "Internal server error" }, { "501", "Feature not implemented" },
	    { "502", "Remote server error" }, { "503", "Service unavailable" }, { "504", "Remote server timeout" },
	    { "510", "Disconnected" } };

    /**
     * Get readable description of an error code.
     * 
     * @param code
     *            The error code.
     * @return The description, or empty ("") for unknown codes.
     */
    public static String getErrorText(String code) {
	// Linear scan; an unknown or null code yields "".
	for (int i = 0; i < ERROR_TEXTS.length; i++) {
	    String[] pair = ERROR_TEXTS[i];
	    if (pair[0].equals(code))
		return pair[1];
	}
	return "";
    }

    /**
     * Set the default group of room contacts.
     * 
     * @param groupName
     *            The value to store.
     */
    public static void setRoomGroupName(String groupName) {
	// Static, so it changes the default group for every room contact.
	RoomContact.defaultGroup = groupName;
    }

    /**
     * For debugging.
     */
    public final String toString() {
	return "proxy connector";
    }

    /* ============================ handler access ================================== */

    static Settings settingsOf(XmppSession session) {
	// These static accessors give the handlers package access to private session state.
	return session.settings;
    }

    static TimerTask reconnectTaskOf(XmppSession session) {
	return session.reconnectTask;
    }

    static UiListener uiListenerOf(XmppSession session) {
	return session.uiListener;
    }

    static Registration subscriptionOf(XmppSession session) {
	return session.subscription;
    }

    static long lastActivityOf(XmppSession session) {
	return session.lastActivity;
    }

    static int pingIntervalOf(XmppSession session) {
	return session.pingInterval;
    }

    static long setLastActivity(XmppSession session, long lastActivity) {
	session.lastActivity = lastActivity;
	return lastActivity;
    }

    static String capsHashOf(XmppSession session) {
	// Recomputed on each call, so every disco#info request hashes again.
	return session.computeCapsHash();
    }

    static String[] featuresOf(XmppSession session) {
	return session.features;
    }

    static boolean isReconnecting(XmppSession session) {
	return session.reconnecting;
    }
}
