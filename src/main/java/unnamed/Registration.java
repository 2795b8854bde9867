package unnamed;

import java.util.Vector;

/**
 * Handle of a registration (an EventBus Subscription or an XmppStream handler);
 * cancel() removes it from the registry that holds it.
 */
public final class Registration {

	/** The registration. */
	public Object subscription;

	/** The registry holding it. */
	private final Vector owner;

	public Registration(Object registration, Vector owner) {
		this.subscription = registration;
		this.owner = owner;
	}

	/**
	 * Remove the registration.
	 */
	public void cancel() {
		// removeElement finds nothing once the entry is gone, so cancelling twice leaves the
		// registry unchanged.
		synchronized (owner) {
			owner.removeElement(subscription);
		}
	}
}
