package unnamed;

import java.util.Vector;

public final class RoomContact extends Contact {
    
	public static String defaultGroup = "";
	
    public String subject = "";

    public String nickname = null;

    public String roomId;

    public RoomContact(String room, String name, String nickname) {
        // The room JID is registered under RoomContact.defaultGroup, not Roster.defaultGroup.
        super(room, name, "both", new String[] {defaultGroup});
        this.nickname = nickname;
        // The room conversation exists from construction, so addEntry always finds it under the
        // room JID.
        conversations.addElement(new Object[] { this.jid, new Vector() });
    }

    public final void storeMessage(String from, MessageBuilder message) {
        // Messages are always stored under the room JID.
        from = this.jid;

        String type;
        if (null == (type = message.getAttribute("type")))
            type = "normal";
        this.active = true;
        addEntry(from, message, type);
    }

    public final boolean hasPresence() {
        return true;
    }

    public final void updatePresence(Presence packet) {

        // Unavailable packet means that current user has exited
        if ("unavailable".equals(packet.getAttribute("type"))) {
            // Index of "unavailable" in presenceTypes.
            final int userStatus = 5;
            // from must be room/nick. Its resource part is compared with this user's nickname.
            String sender = Contact.getResourcePart(packet.getAttribute("from"));
            // compare "from" handle to current user's nickname
            if (sender.compareTo(nickname) == 0) {
                priority = userStatus;
                // remove all participants
                resources = null;
            } else {
                // remove leaving participant from matrix
                removeResource(packet);
            }
            return; 
        }
        
        // Add or update participant
        if (resources == null) {
            resources = new Presence[] { packet };
        } else {
            putResource(packet);
        }
        // Any available participant presence sets priority 1 ("online"), whatever its show.
        priority = 1;
    }

    public final boolean isMultiUserChat(Presence packet) {
        return false;
    }

}
