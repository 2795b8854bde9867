package unnamed;

import java.util.Vector;

/**
 * Maintains a singleton event registry, in which clients can publish either on
 * types determines at compile-time or in a dynamic fashion.
 */
public final class EventBus {

	private static Vector subscriptions = new Vector(10);

	// system defaults.

	public static String event01 = "_01";
	public static String event02 = "_02";

	public static String event04 = "_04";
	
	public static String event07 = "_07";

	public static String event08 = "_08";
	public static String event09 = "_09";
	public static String event10 = "_10";
	public static String event11 = "_11";
	public static String event12 = "_12";
	public static String event13 = "_13";
	public static String event14 = "_14";
	public static String event15 = "_15";
	public static String event16 = "_16";
	
	private static String tempTopicPrefix = "_17";

	private static int tempTopicCount = 0;

	/**
	 * Subscribe a listener to events for a particular topic. When the topic is
	 * published to, he manager will allow all registered listeners for that
	 * topic to receive events in a thread-safe fashion.
	 * 
	 * @param topic
	 *            The topic to listen on.
	 * @param hndlr
	 *            The event handler to use.
	 */
	public static Registration subscribe(PacketFilter topic,
			EventListener hndlr) {
		return addSubscription(topic, hndlr, false);
	}

	/**
	 * Subscribes a single handler to an event topic. Upon notification, it 
	 * subscription is removed.
	 * @param h Event handler to use.
	 */
	public static Registration subscribeOnce(EventListener h) {
		// Each call takes a new topic name, the prefix plus the counter, e.g. "_17" and 3 give
		// "_173"; publishTo is the way to reach it.
		return addSubscription(new PacketFilter(
				tempTopicPrefix + tempTopicCount++, null, null), h,
				true);
	}

	/**
	 * Publishes to a topic that is specific to this session, in order to trigger its
	 * listeners only.
	 * 
	 * @param req
	 *            The pending request with a set subscription ID.
	 * @param event
	 *            The event to publish to the topic.
	 */
	public static void publishTo(Registration req,
			Object event) {
		// Dispatches by name, so any other subscription with the same name, or the wildcard, is
		// also notified.
		dispatch(((Subscription) req.subscription).key.name, event);
	}

	private static Registration addSubscription(PacketFilter topic,
			EventListener hndlr, boolean once) {

		Subscription s = new Subscription(topic, hndlr, once);
		synchronized (subscriptions) {
			subscriptions.addElement(s);
		}
		return new Registration(s, subscriptions);
	}

	/**
	 * Dispatches an event to listeners that receive it.
	 * 
	 * @param topic
	 *            The topic to dispatch to.
	 * @param event
	 *            The object to dispatch.
	 */
	public static void dispatch(String topic, Object event) {
		// Handlers run on a copy taken under the lock, so they may subscribe or unsubscribe
		// without disturbing this loop.
		Subscription[] subs = null;
		synchronized (subscriptions) {
			subs = new Subscription[subscriptions.size()];

			subscriptions.copyInto(subs);
		}
		for (int i = 0; i < subs.length; i++) {
			Subscription s = subs[i];

			String name = s.key.name;

			boolean matches = false;

			// is a wildcard topic
			if (name.equals("_*")) {
				matches = true;
			} else if (topic.equals(name)) {
				matches = true;
			}

			// A subscription named "_*" receives every topic.
			if (matches) {
				((EventListener) s.handler).onEvent(
						topic, event);
				// A one-shot subscription is removed only after its handler returns; if the
				// handler throws, it stays registered.
				if (s.once) {
					synchronized (subscriptions) {
						subscriptions.removeElement(s);
					}
				}
			}
		}
	}
	
	/**
	 * Cancels the subscription behind a pending request.
	 * 
	 * @param req
	 */
	public static void unsubscribe(Registration req) {
		req.cancel();
	}
	
	/**
	 * Clears all events.
	 */
	public static void clearAll() {
		subscriptions.removeAllElements();
	}
}
