package unnamed;

/**
 * One-shot stream initializer, run when the stream opens (before
 * authentication); reports EventBus.event07 when done.
 */
public final class Ping {

	public Ping() {
	}

	/**
	 * Run the initializer.
	 */
	final void run() {
		EventBus.dispatch(EventBus.event07, null);
	}
}
