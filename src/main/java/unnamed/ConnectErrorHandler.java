package unnamed;

import javax.microedition.lcdui.AlertType;

/**
 * Handles a lost connection.
 * 
 */
final class ConnectErrorHandler implements EventListener {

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
    ConnectErrorHandler(XmppSession session) {
	super();
	this.session = session;
    }

    /**
     * Handle connection error events.
     * 
     * @param event
     *            Event type.
     * @param data
     *            n/a
     */
    public final void onEvent(String event, Object data) {
	// The task is null until checkConnection has scheduled one. Cancelling it stops roster polling
	// once the link is gone.
	if (null != XmppSession.reconnectTaskOf(session))
	    XmppSession.reconnectTaskOf(session).cancel();
	session.stopKeepalive();
	if (XmppSession.uiListenerOf(session) != null) {
	    XmppSession.uiListenerOf(session).onDisconnected();
	}
	session.showAlert(AlertType.ERROR, 3, 3, null);
	// This is the registration onEvent stored when it created this handler, so later error events
	// no longer reach it.
	EventBus.unsubscribe(XmppSession.subscriptionOf(session));
    }

}
