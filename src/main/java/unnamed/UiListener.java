/*
 * Callbacks through which non-UI code tells the user interface about contact changes, subscription
 * requests, connection changes, packets, results and errors. showAlert takes an integer header and
 * message with free-text details, and requestUpdate returns an Object to its caller.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

public interface UiListener {
	 abstract void onSubscriptionRequest(Contact cnt);
	 abstract void onContactChanged(Contact cnt, int reason);
	 abstract void onRefresh();
	 abstract void onConnected();
	 abstract void onDisconnected();
	 abstract void showAlert(AlertType type, int header, int message, String details);
	 abstract void onPacket(IncomingPacket d);
	 abstract Object requestUpdate(FieldType update, byte status, PresenceListener callback, int priority);
	 abstract void onResult(Object result);
	 abstract void onClose();
	 abstract void onError(Presence presence);
}
