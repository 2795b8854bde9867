package unnamed;

import java.util.TimerTask;

/**
 * Requests the roster once no presence has arrived for a ping interval.
 * 
 */
final class ReconnectTask extends TimerTask {

    /**
     * Parent session.
     */
    private final XmppSession session;

    /**
     * Bind to parent.
     * 
     * @param session
     *            The pending session.
     */
    ReconnectTask(XmppSession session) {
	super();
	this.session = session;
    }

    /**
     * Check if session is still alive.
     * 
     * @see java.util.TimerTask#run()
     */
    public final void run() {
	// Fires once a whole interval has passed with no presence: lastActivity 10000 and interval
	// 5000 trigger after 15000 ms.
	if (XmppSession.lastActivityOf(session) + XmppSession.pingIntervalOf(session) < System.currentTimeMillis()) {
	    session.roster.request(false);
	    // One roster request per schedule; checkConnection must schedule a new task for another.
	    cancel();
	}
    }

}
