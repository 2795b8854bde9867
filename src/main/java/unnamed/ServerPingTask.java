package unnamed;

import java.util.TimerTask;

/**
 * Sends a disco items query to the server.
 * 
 */
final class ServerPingTask extends TimerTask {

    /**
     * Parent stream reference.
     */
    private final Keepalive connection;

    /**
     * Bind to parent.
     * 
     * @param connection
     *            The parent stream.
     */
    ServerPingTask(Keepalive connection) {
	super();
	this.connection = connection;
    }

    /**
     * Send a disco items query.
     * 
     * @see java.util.TimerTask#run()
     */
    public final void run() {
	// Setting 0 is the domain that goOnline puts after "@", so the query goes to the user's own
	// server.
	XmlElement ping = new InfoQuery(Settings.getInstance().getSettingAt((short) 0), "get");
	ping.addChild(XmppSession.NS_DISCO_ITEMS, "query");
	// Sent as raw XML on the keepalive connection; the reply is not tracked.
	connection.send(ping.build());
    }

}
