/*
 * Callback that, once the server replies, removes one contact, found by jid, from the session
 * roster, the contact list and the recent group.
 */
package unnamed;

final class ContactRemover extends PacketCallback
{

    private int state;
    private final Navigator owner;
    private final String jid;

    public ContactRemover(Navigator app, String jid)
    {
        owner = app;
        this.jid = jid;
        state = 0;
    }

    public final void handleResult(XmlElement reply)
    {
        removeContact(reply);
    }

    public final void handleError(XmlElement error)
    {
        removeContact(error);
    }

    /**
     * Result and error both lead here, so the contact is removed locally whatever the server
     * answered; all of it runs under the display lock.
     */
    private void removeContact(XmlElement packet)
    {
        try
        {
            Display.lock();
            Contact contact = Navigator.getSession(owner).
                    getRoster().getContact(jid);
            Navigator.getSession(owner).getRoster().removeContact(contact);
            owner.removeContactEntry(contact);
            RecentGroup group = RecentGroup.openRecent(owner.rosterList);
            group.updateEntry(contact, 3);
        }
        catch (Exception exception)
        {
        }
        finally
        {
            Display.unlock();
        }
    }
}
