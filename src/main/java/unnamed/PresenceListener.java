package unnamed;

/**
 * Any instance of this class can receive and handle asynchronous packet events.
 */
public interface PresenceListener {
    
    /**
     * Signals to UI level that state of XMPP stream has changed
     */
    public void onStateChanged(int newState);
    
    /**
     * Informs UI level that an instant message was received
     */
    public void onMessage(XmlElement packet);
    
    /**
     * Checks if incoming presence stanza can be forwarded to this listener
     * instance or not.
     * 
     * @param type type to be checked
     * @return boolean true if the type passes the check
     */
    public boolean isAllowed(int type);
}
