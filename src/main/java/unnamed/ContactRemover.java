package unnamed;

final class ContactRemover extends PacketCallback
{

    private int state;
    private final Navigator owner;

    public ContactRemover(Navigator app)
    {
        owner = app;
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

    private void removeContact(XmlElement packet)
    {
        try
        {
            Display.lock();
            String from = packet.getAttribute("from");
            Contact contact = Navigator.getSession(owner).
                    getRoster().findContact(from);
            Navigator.getSession(owner).getRoster().removeContact(contact);
            owner.removeContactEntry(contact);
            RecentGroup group = RecentGroup.getInstance(owner.backStack);
            group.addEntry(contact);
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
