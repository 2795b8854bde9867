package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Contact handles storage of (potentially multiple) resources and chat
 * histories related to a single JID.
 */
public class Contact extends PacketCallback {
	
	/**
	 * Presence types, ordered from most to least available
	 */
	public static String[] presenceTypes = { "chat", "online", "dnd", "away",
			"xa", "unavailable", "from", "to", "muc", "muc-offline" };

	/**
	 * Conversations of this contact, each stored as a pair of sender JID and
	 * a vector of message entries.
	 */
	Vector conversations = new Vector();

	/**
	 * Optional listeners that wish to be notified about incoming packets
	 * related with this contact.
	 */
	private Vector listeners = null;

	/**
	 * Identification of the entity capabilities announced in the last
	 * presence stanza.
	 */
	private String capsNode = null;

	/**
	 * Version from the same caps element as capsNode. The pair is the key for features cached in
	 * Settings.
	 */
	private String capsVer = null;

	/**
	 * True while at least one listener is attached.
	 */
	public boolean hasListeners = false;

	/**
	 * True while a message has been stored and not all conversations have been cleared. Active
	 * contacts sort first in compareContacts.
	 */
	protected boolean active = false;

	/**
	 * Shared by all instances. It is used only to split the current time into hour and minute for
	 * message timestamps.
	 */
	private static Calendar calendar = Calendar.getInstance();

	/**
	 * Canonical JID of this contact
	 */
	public String jid;

	/**
	 * Roster item nick or empty String if none
	 */
	public String nick;

	/**
	 * Roster item user groups.
	 */
	private String[] groups;

	/**
	 * Subscription state of this user (none, to, from, both, or unknown).
	 */
	public String subscription;

	/**
	 * All resources that are online at the moment or null if none
	 */
	Presence[] resources = null;

	/**
	 * Index of the presence type of the highest priority resource
	 */
	int priority = 5;

	public final boolean isActive() {
		return active;
	}

	/**
	 * Null nick becomes "", and a null or empty subscription becomes "none", so both fields are
	 * never null after construction.
	 */
	public Contact(String jid, String nick, String subscription, String[] groups) {
		this.jid = jid;

		// nick can be null if this contact is not from roster
		// (e.g. this is a dummy contact that temporarily holds
		// a message of newly connected resource of a whitelisted
		// contact)
		if (nick == null) {
			this.nick = "";
		} else {
			this.nick = nick;
		}

		// Subscription can be empty String if this contact is not from roster
		// (e.g. holds message of new resource of whitelisted contact)
		if (subscription == null || "".equals(subscription)) {
			this.subscription = "none";
		} else {
			this.subscription = subscription;
		}

		if (groups == null) {
			this.groups = new String[0];
		} else {
			this.groups = groups;
		}
		// Every contact is registered in at least one category: its own groups, or
		// Roster.defaultGroup when it has none. setGroups undoes exactly this registration.
		if (this.groups.length == 0) {
			SubscriberRegistry.getInstance(Roster.defaultGroup).add(
					this.jid);
		} else {
			for (int i = 0; i < this.groups.length; i++) {
				SubscriberRegistry.getInstance(this.groups[i]).add(
						this.jid);
			}
		}
	}

	/**
	 * Stores a message in the conversation with the given sender
	 * 
	 * @param from sender's full JID or null if sender is currently unknown
	 * @param message message stanza to store
	 */
	public void storeMessage(String from, MessageBuilder message) {
		// For outgoing message 'from' is null. As we are supposed to
		// reflect that we've sent a message to a certain recipient's
		// resource we use user's last highest priority resource as a
		// 'from' attribute here.
		if (from == null) {
			// resources[0] is the best ranked resource after sorting in updatePresence. With
			// nothing online, the bare jid becomes the conversation key.
			from = resources != null ? resources[0].getAttribute("from") : jid;
		}

		String type;
		if (null == (type = message.getAttribute("type")))
			type = "normal";

		// One conversation exists per distinct sender JID, so each full JID gets its own history.
		boolean isNewStore = true;
		for (Enumeration i = conversations.elements(); i.hasMoreElements();) {
			if (((String) ((Object[]) i.nextElement())[0]).equals(from))
				isNewStore = false;
		}
		if (isNewStore)
			conversations.addElement(new Object[] { from, new Vector() });
		active = true;
		addEntry(from, message, type);
	}

	/**
	 * Appends {to, text, HH:mm, type, from attribute} to the sender's conversation. That
	 * conversation must already exist, because getConversation returns null otherwise.
	 */
	protected final void addEntry(String from, MessageBuilder message,
			String type) {
		String data = message.getBody();

		if (data == null) {
			data = "";
		}

		String to = message.getAttribute("to");
		String realFrom = message.getAttribute("from");

		XmlElement node;
		if (null != (node = message.getChild(null, "error"))) {
			String code;

			if (null != (code = node.getAttribute(XmppSession.CODE))) {
				String errorText = XmppSession.getErrorText(code);
				data = data + " - Error: " + errorText;
			}
			if (null != (node = node.getChild(null, XmppSession.TEXT))) {
				data = data + ". " + node.getText();
			}
		}

		String subject = null;
		node = message.getChild(null, "subject");
		if (node != null) {
			subject = node.getText();
		}

		// For example, subject "Plan" and body "ok" give "Plan: ok".
		if (subject != null && subject.length() > 0) {
			data = subject + ": " + data;
		}

		long timeMillis = System.currentTimeMillis();
		calendar.setTime(new Date(timeMillis));
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Zero-padded 24-hour time, e.g. 9:05 becomes "09:05".
		String time = new String((hour < 10 ? "0" : "") + hour + ":"
				+ (minute < 10 ? "0" : "") + minute);

		// A message with no body, error or subject adds no entry, although storeMessage has
		// already marked the contact active.
		if (data != null && data.length() > 0) {
			getConversation(from).addElement(
					new String[] { to, data, time, type, realFrom });
		}
	}

	/**
	 * Matches the exact sender JID. Returns null when no conversation exists for it.
	 */
	public final Vector getConversation(String from) {
		for (Enumeration e = conversations.elements(); e.hasMoreElements();) {
			Object[] tmp = (Object[]) e.nextElement();
			if (((String) tmp[0]).equals(from))
				return (Vector) tmp[1];
		}
		return null;
	}

	public final Vector getConversations() {
		return conversations;
	}

	public final int getMessageCount(String from) {
		Vector conversation = getConversation(from);
		if (conversation == null)
			return 0;
		else
			return conversation.size();
	}

	/**
	 * A conversation for 'from' must exist. Afterwards the contact stays active only if another
	 * conversation still has entries.
	 */
	public final void clearConversation(String from) {
		getConversation(from).removeAllElements();
		active = false;
		for (Enumeration e = conversations.elements(); e.hasMoreElements();) {
			if (((Vector) ((Object[]) e.nextElement())[1]).size() > 0) {
				active = true;
			}
		}
	}

	public final String getDisplayName() {
		if (!"".equals(nick)) {
			return nick;
		} else {
			return jid;
		}
	}

	public boolean hasPresence() {
		if (active) {
			return true;
		} else if (resources != null) {
			return true;
		} else if (subscription == null) {
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Additional listener that listens to events related with this contact. 
	 * one listener may be attached only once. 
	 */
	public final void addListener(IncomingPacket listener) {
		if (listeners == null) {
			listeners = new Vector();
			hasListeners = true;
		}
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
			hasListeners = true;
		}
	}

	public final void removeListener(IncomingPacket listener) {
		if (listeners == null)
			return;
		listeners.removeElement(listener);
		// The vector is dropped when empty, so a null listeners field always means no listener is
		// attached.
		if (listeners.size() == 0) {
			listeners = null;
			hasListeners = false;
		}
	}

	/**
	 * Returns the resource associated with 'from'. Returns null if no resource
	 * is online. If 'from' is null or does not match any online resource the
	 * highest priority resource is used.
	 */
	public final Presence getResource(String from) {
		if (resources == null || resources.length <= 0)
			return null;
		if (from == null)
			return resources[0];
		for (int i = 0; i < resources.length; i++) {
			if (from.equals(resources[i].getAttribute("from")))
				return resources[i];
		}
		return resources[0];
	}

	public final Presence[] getResources() {
		return resources;
	}

	public final void clearResources() {
		resources = null;
	}
	
	/**
	 * Handling of incoming presence stanzas
	 */
	public void updatePresence(Presence packet) {
		// Check for the vcard data
		if (packet.getAttribute("from").indexOf("@") >= 0) {
			// Only presences whose from contains '@' may take a vCard nickname. An empty nickname
			// keeps the current nick.
			XmlElement node = packet.getChild(XmppSession.NS_VCARD_UPDATE, "x");
			if (node != null) {
				node = node.getChild(null, "nickname");
				if (node != null) {
					String nick = node.getText();
					if (nick != null && nick.length() > 0) {
						this.nick = nick;
					}
				}
			}			
		}
		
		if ("unavailable".equals(packet.getAttribute("type"))) {
			if (resources == null) {
				return;
			}
			// With one resource left, an unavailable presence from another JID is ignored.
			// Priority 5 is the index of "unavailable", which marks the contact offline.
			if (resources.length == 1) {
				// this is the only online resource and now it's
				// unavailable so return presence status indicator
				// back to "offline"
				if (resources[0].getAttribute("from").equals(packet.getAttribute("from"))) {
					resources = null;
					priority = 5;
				}
				return;
			}
			// With more than one resource, removal leaves at least one, so resources[0] below
			// stays valid.
			removeResource(packet);
		} else {
			if (resources == null)
				resources = new Presence[] { packet };
			else {
				// Contact has at least one resource available. Old
				// resources that are still online are updated 
				// by this method.
				putResource(packet);
				
				// Pairwise exchange sort: lower presenceTypes index first, then higher resource
				// priority for equal show. An unknown show maps to -1 and sorts ahead.
				// resources[0] thus holds the best resource, which storeMessage and getResource
				// rely on.
				if (resources.length > 1) {
					for (int i = 0; i < resources.length - 1; i++) {
						for (int j = i + 1; j < resources.length; j++) {
							Presence res1 = resources[i];
							Presence res2 = resources[j];
							
							int comparison = indexOfPresence(res1.getShow())
									- indexOfPresence(res2.getShow());
							if (comparison > 0) {
								resources[i] = res2;
								resources[j] = res1;
							} else if (comparison == 0) {
								if (res1.getPriority() - res2.getPriority() < 0) {
									resources[i] = res2;
									resources[j] = res1;
								}
							}
						}
					}
				}
			}
		}
		
		// Contact priority follows the highest priority resource
		priority = indexOfPresence(resources[0].getShow());

		// Send discovery request if needed
		XmlElement capsNode = packet.getChild(null, "c");
		// Node and ver are kept so that handleResult can rebuild node#ver when the reply omits
		// node.
		if (capsNode != null) {
			this.capsNode = capsNode.getAttribute("node");
			this.capsVer = capsNode.getAttribute("ver");
			
			// If capabilities are already discovered for this 
			// client version, use stored features
			XmlElement features;
			// Only cached features are consulted. Without a cache entry, handleResult stores the
			// reply and reruns updatePresence on the top resource.
			if ((features = Settings.getInstance().getCapabilities(this.capsNode, this.capsVer)) != null) {
				XmlElement identity = features.getChild(null, "identity");
				if (identity != null) {
				    String category = identity.getAttribute("type");
				    if (category != null && category.indexOf("phone") >= 0) {
					    packet.deviceType = 1;
					}
				}
			} else {
				// This contact must not be changed but we
				// (in this class) need to be notified about
				// the result
				requestCapabilities(packet, this);
			}
		}
	}

	/**
	 * Sends a disco#info query for the capabilities announced in the presence.
	 */
	private static void requestCapabilities(Presence presence, Contact callback) {
		XmlElement caps = null;
		if (presence != null) {
			caps = presence.getChild(XmppSession.NS_CAPS, "c");
		}
		// The query goes to the presence's full JID with node sent as node#ver; for example, node
		// "n" and ver "v" give "n#v".
		InfoQuery iq = new InfoQuery(presence.getAttribute("from"), "get");
		XmlElement query = iq.addChild(XmppSession.NS_DISCO_INFO, "query");
		if (caps != null) {
			query.setAttribute("node", caps.getAttribute("node") + "#"
					+ caps.getAttribute("ver"));
		}
		XmppSession.getInstance().sendIq(iq, callback);
	}

	/**
	 * Adds or updates this resource to resources vector
	 */
	protected final void putResource(Presence packet) {
		// Replaces the entry with the same from JID in place, or else prepends the packet.
		// resources must be non-null, and the caller re-sorts afterwards.
		String from = packet.getAttribute("from");

		boolean alreadyInCatalog = false;
		for (int k = 0; k < resources.length; k++) {
			if (from.equals(resources[k].getAttribute("from"))) {
				resources[k] = packet;
				alreadyInCatalog = true;
				break;
			}
		}
		if (!alreadyInCatalog) {
			Presence[] newCatalog = new Presence[resources.length + 1];
			newCatalog[0] = packet;
			for (int k = 0; k < resources.length; k++)
				newCatalog[k + 1] = resources[k];
			resources = newCatalog;
		}
	}

	/**
	 * Removes this resource from resources array
	 */
	protected final void removeResource(Presence packet) {
		// Drops the entry whose from matches. An unknown JID leaves the array unchanged. resources
		// must be non-null.
		String from = packet.getAttribute("from");

		String[] inboundPresences = new String[resources.length];
		boolean fromFound = false;
		for (int k = 0; k < resources.length; k++) {
			inboundPresences[k] = resources[k].getAttribute("from");
			if (from.equals(inboundPresences[k])) {
				fromFound = true;
			}
		}
		if (fromFound) {
			// putResource keeps from JIDs unique, so exactly one slot is freed.
			Presence[] newCatalog = new Presence[resources.length - 1];
			int newIdx = 0;
			for (int k = 0; k < resources.length; k++) {
				if (!from.equals(inboundPresences[k])) {
					newCatalog[newIdx++] = resources[k];
				}
			}
			resources = newCatalog;
		}
	}

	/**
	 * Compares two contact instances using following logic: 1) active contacts 
	 * first 2) contacts with listeners 3) presence (priority) 4) display name
	 * (alphabetically). 
	 * 
	 * @param c
	 *          Contact to compare
	 */
	public final int compareContacts(Contact c) {
		// A positive result means this contact ranks ahead of c, and a negative one means c ranks
		// ahead.
		if (c.active && !this.active) {
			return -1;
		} else if (this.active && !c.active) {
			return 1;
		} else if (c.hasListeners && !this.hasListeners) {
			return -1;
		} else if (!c.hasListeners && this.hasListeners) {
			return 1;
		}
		
		// Priorities compare in bands {0,1}, {2}, {3,4}, {5}. Values within a band tie, e.g. chat
		// (0) and online (1), and fall through to the name comparison.
		boolean cHigher = (c.priority >= 2 && this.priority <= 1)
				|| (c.priority >= 3 && this.priority <= 2)
				|| (c.priority == 5 && this.priority <= 4);
		boolean cLower = (c.priority <= 1 && this.priority >= 2)
				|| (c.priority <= 2 && this.priority >= 3)
				|| (c.priority <= 4 && this.priority == 5);

		int presence = 0;
		if (cHigher) {
			presence = 1;
		} else if (cLower) {
			presence = -1;
		}
		if (presence != 0) {
			return presence;
		}
		
		return c.getDisplayName().toLowerCase()
			.compareTo(this.getDisplayName().toLowerCase());
	}

	/**
	 * Get the priority of this contact. Prioriy equals to priority of highest 
	 * priority online resource. If all resources are offline priority is "unavailable".
	 */
	public final int getPriority() {
		return priority;
	}

	/**
	 * Returns the presenceTypes index of the matching resource, falling back to the top resource.
	 * Returns 5 ("unavailable") when nothing is online.
	 */
	public final int getResourcePriority(String resource) {
		for (int i = 0; (resources != null && i < resources.length); i++) {
			Presence res = getResource(resource);
			if (res != null) {
				return indexOfPresence(res.getShow());
			}
		}

		return 5;
	}

	/**
	 * A slash at index 0 is not a separator. For example, "a@b/r" gives "a@b".
	 */
	public static String getBareJid(String jid) {
		int slash;
		if ((slash = jid.indexOf('/')) > 0)
			return jid.substring(0, slash);
		else
			return jid;
	}

	/**
	 * For example, "a@b/r" gives "r". A JID without a resource gives null.
	 */
	public static String getResourcePart(String jid) {
		int slash;
		if ((slash = jid.indexOf('/')) > 0)
			return jid.substring(slash + 1);
		else
			return null;
	}

	public static String getUserPart(String jid) {
		int at;
		if ((at = jid.indexOf('@')) > 0)
			return jid.substring(0, at);
		else
			return null;
	}

	/**
	 * For example, "a@b/r" gives "b". A JID without '@', such as a bare domain, gives null.
	 */
	public static String getDomainPart(String jid) {
		String bareJid = getBareJid(jid);
		int at;
		if ((at = bareJid.indexOf('@')) > 0)
			return bareJid.substring(at + 1);
		else
			return null;
	}

	/**
	 * A missing show counts as "online" (1). Values not in presenceTypes return -1.
	 */
	private static int indexOfPresence(String type) {
		if (type == null)
			type = "online";
		for (int i = 0; i < presenceTypes.length; i++) {
			if (presenceTypes[i].equals(type))
				return i;
		}
		return -1;
	}

	/**
	 * A failed disco query stores nothing, so the features stay uncached.
	 */
	public final void handleError(XmlElement packet) {
	}

    public final void handleResult(XmlElement packet) {
		XmlElement query = packet.getChild(XmppSession.NS_DISCO_INFO, "query");
		String node = query.getAttribute("node");
		// When the reply omits node, the announced capsNode#capsVer is used instead.
		if (node == null && capsVer != null && capsNode != null) {
		    node = capsNode + "#" + capsVer;
		}
		if (node != null) {
		    // node must contain '#'. For example, "n#v" splits into the Settings key "n" and "v".
		    Vector grains = StringUtil.split(node, '#');
		    Settings.getInstance().setCapabilities((String) grains.elementAt(0), (String) grains.elementAt(1), query);
		    if (resources != null) {
		        // Rerunning updatePresence applies the newly stored features to the top resource.
		        updatePresence(resources[0]);
		    }
		    UiListener ui = XmppSession.getInstance().getUiListener();
		    if (ui != null) {
		        ui.onContactChanged(this, 2);
		    }
		}
    }

    /**
     * Sets roster item user groups.
     * @return boolean the new group differs from the old one or not
     */
    public final boolean setGroups(String[] groups) {
        // Lists of equal length count as unchanged when every old group appears in the new list,
        // so reordering alone is not a modification.
        boolean isModified = false;
        if (this.groups.length != groups.length) {
            isModified = true;
        } else {
            for (int i = 0; i < this.groups.length; i++) {
                String oldGroup = this.groups[i];
                boolean inNewGroups = false;
                for (int j = 0; j < groups.length; j++) {
                    if (groups[j].equals(oldGroup)) {
                        inNewGroups = true;
                        break;
                    }
                }
                if (!inNewGroups) {
                    isModified = true;
                    break;
                }
            }
        }
        // Old registrations, including the default-group one made for an empty list, are removed
        // before the new ones are added.
        if (isModified) {
            if (this.groups.length == 0) {
                SubscriberRegistry.getInstance(Roster.defaultGroup).remove(jid);
            }
            for (int i = 0; i < this.groups.length; i++) {
                SubscriberRegistry.getInstance(this.groups[i]).remove(jid);
            }
            if (groups.length == 0) {
                SubscriberRegistry.getInstance(Roster.defaultGroup).add(jid);
            }
            for (int i = 0; i < groups.length; i++) {
                SubscriberRegistry.getInstance(groups[i]).add(jid);
            }
        }
        this.groups = groups;
        
        return isModified;
    }
    
    public final String[] getGroups() {
        return groups;
    }

    /**
     * Positive when the caps ext lists "pmuc-v1" or the cached features include the MUC namespace.
     * Without a c element or cached features, the result is false.
     */
    public boolean isMultiUserChat(Presence presence) {
        if (presence == null) {
            return false;
        }
        
        // Detection based on capabilities
        
        XmlElement n = presence.getChild(XmppSession.NS_CAPS, "c");
        if (n != null && n.getAttribute("ext") != null) {
            if (n.getAttribute("ext").indexOf("pmuc-v1") >= 0) {
                return true;
            }
        }
        
        // Detection based on already discovered features
        
        XmlElement features;
        XmlElement caps = presence.getChild(XmppSession.NS_CAPS, "c");
        if (caps == null) {
            features = null;
        } else {
            features = Settings.getInstance().getCapabilities(
                    caps.getAttribute("node"), caps.getAttribute("ver"));
        }
        if (features == null) {
            return false;
        }
        XmlElement[] items = features.getChildren(null, XmppSession.FEATURE);
        for (int i = 0; i < items.length; i++) {
            if (items[i].getAttribute("var").equals(XmppSession.NS_MUC)) {
                return true;
            }
        }
        
        // ... unable to give a positive assertion.
        return false;
    }
}
