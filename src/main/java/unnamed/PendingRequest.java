package unnamed;

import java.util.Vector;

/**
 * Handle of a registration (an EventBus Subscription or a Parser handler);
 * cancel() removes it from the registry that holds it.
 */
public final class PendingRequest {

	/** The registration. */
	public Object subscription;

	/** The registry holding it. */
	private final Vector owner;

	public PendingRequest(Object registration, Vector owner) {
		this.subscription = registration;
		this.owner = owner;
	}

	/**
	 * Remove the registration.
	 */
	public void cancel() {
		synchronized (owner) {
			owner.removeElement(subscription);
		}
	}
}
