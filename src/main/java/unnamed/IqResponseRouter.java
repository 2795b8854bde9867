package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Processes result and error packets and calls the appropriate callback.
 */
final class IqResponseRouter extends PacketCallback {
	
	/**
	 * Created lazily by getInstance. register() passes this field, so getInstance must run first.
	 */
	private static IqResponseRouter instance = null;
	
	/**
	 * Callbacks waiting for a response, keyed by IQ id.
	 */
	private Hashtable pending = new Hashtable();
	
	private IqResponseRouter() {
	}
	
	public static void register() {
		// Error and result IQs both reach this router, which picks the callback by id.
		XmppStream.addHandler(new PacketFilter("iq", new String[] { "type" },
				new String[] { "error" }), instance);

		XmppStream.addHandler(new PacketFilter("iq", new String[] { "type" },
				new String[] { "result" }), instance);
	}
	
	public static IqResponseRouter getInstance() {
		if (instance == null) {
			instance = new IqResponseRouter();
		}
		return instance;
	}
	
	/**
	 * Matches an incoming error with InfoQuery that is waiting for
	 * this response and forwards the call to appropriate handler.
	 * In case the handler routine remains waiting for its response
	 * for longer than timeout expires, the callback is abandoned.
	 */
	public final void handleError(XmlElement packet) {
		dispatch(packet, false);
	}

	public final void handleResult(XmlElement packet) {
		dispatch(packet, true);
	}
	
	private void dispatch(XmlElement packet, boolean isSuccess) {
		String uid = packet.getAttribute("id");
		PacketCallback callback = null;
		synchronized (pending) {
			// Removing under the lock delivers at most one response per callback. The callback
			// itself runs outside the lock.
			callback = (PacketCallback) pending.remove(uid);
		}
		if (callback != null) {
			if (isSuccess) {
				callback.handleResult(packet);
			} else {
				callback.handleError(packet);
			}
		}
		
		// Expired callbacks are purged only when some response arrives. Keys are collected first
		// so the Hashtable is not changed while being enumerated.
		synchronized(pending) {
			// Removes abandoned callbacks
			Enumeration i = pending.keys();
			Vector abandonedJobs = new Vector();
			while (i.hasMoreElements()) {
				Object k = i.nextElement();
				if (((PacketCallback) pending.get(k)).timeout < System.currentTimeMillis()) {
					abandonedJobs.addElement(k);
				}
			}
			i = abandonedJobs.elements();
			while (i.hasMoreElements()) {
				Object k = i.nextElement();
				pending.remove(k);
			}
		}
	}
	
	/**
	 * Tracks the PacketCallback object registered for the given InfoQuery and 
	 * forwards incoming response that is paired with this query to the callback.
	 */
	public final void track(InfoQuery iq, PacketCallback callback, int timeout) {
		synchronized(pending) {
			// A negative timeout selects Settings.defaultTimeout. The value is milliseconds from
			// now, e.g. 30000 expires 30 s after tracking.
			if (timeout < 0) {
				timeout = Settings.defaultTimeout;
			}
			callback.timeout = System.currentTimeMillis() + timeout;
			// Keyed by IQ id. Tracking the same id again replaces the earlier callback.
			pending.put(iq.getAttribute("id"), callback);
		}
	}
}
