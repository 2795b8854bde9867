package unnamed;

import javax.microedition.lcdui.AlertType;

public interface UiListener {
	 abstract void showScreen(Contact cnt);
	 abstract void showScreenAt(Contact cnt, int index);
	 abstract void refresh();
	 abstract void onConnect();
	 abstract void onDisconnect();
	 abstract void showAlert(AlertType type, int type0, int type1, String item);
	 abstract void showItem(IncomingPacket d);
	 abstract Object requestUpdate(FieldType update, byte status, PresenceListener callback, int priority);
	 abstract void onResult(Object result);
	 abstract void onClose();
	 abstract void sendPresence(Contact2 presence);
}
