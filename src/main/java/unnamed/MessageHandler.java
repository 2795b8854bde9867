package unnamed;

/**
 * Process incoming messages.
 * 
 */
final class MessageHandler implements PacketListener {

    /**
     * Always overwritten by the constructor.
     */
    private boolean acceptErrors = false;

    /**
     * Parent session.
     */
    private final XmppSession session;

    /**
     * Bind to parent.
     * 
     * @param session
     *            The pending session.
     * @param acceptErrors
     *            Whether to allow error replies.
     */
    public MessageHandler(XmppSession session, boolean acceptErrors) {
	super();
	this.session = session;
	this.acceptErrors = acceptErrors;
    }

    /**
     * Handle an incoming message. Errors included.
     * 
     * @param node
     *            The message parse tree, including namespaces.
     */
    public final void handle(XmlElement node) {
	// basic parsing
	String type = node.getAttribute("type");
	// A message without a type is treated as normal.
	if (null == type) {
	    type = "normal";
	}
	// Two instances are registered: one for body messages with this flag false, and one for error
	// messages with it true. This check stops an error with a body from being stored twice.
	if (!acceptErrors && type.equals("error"))
	    return;
	// ignore groupchat invitations
	XmlElement xChild = node.getChild(XmppSession.NS_MUC_USER, "x");
	// Groupchat messages carrying a MUC invite are dropped here.
	if (xChild != null && type.equals("groupchat") && xChild.getChild(null, "invite") != null)
	    return;
	MessageBuilder message = new MessageBuilder(node);
	String from = message.getAttribute("from");
	if (null == from)
	    return;
	Contact contact = session.roster.getContact(from);
	if (contact == null) {
	    // create new contact
	    XmlElement[] groups = node.getChildren(null, "group");
	    // An unknown sender becomes a contact keyed by bare JID. Groups, name and subscription are
	    // read from the message element itself, so they are empty or null when the message carries
	    // none.
	    String[] groupList = new String[groups.length];
	    for (int i = 0; i < groupList.length; i++) {
		groupList[i] = groups[i].getText();
	    }
	    contact = new Contact(Contact.getBareJid(from), 
		    node.getAttribute("name"), 
		    node.getAttribute(XmppSession.SUBSCRIPTION),
		    groupList);
	    session.roster.contacts.put(Contact.getBareJid(contact.jid), contact);
	}
	// The full JID is passed so the sending resource stays with the message.
	contact.storeMessage(from, message);
	if (null != XmppSession.uiListenerOf(session)) {
	    // Change code 0 marks a message; PresenceHandler uses 2.
	    XmppSession.uiListenerOf(session).onContactChanged(contact, 0);
	}
	session.refreshUi();
    }

}
