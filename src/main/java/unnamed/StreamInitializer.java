package unnamed;

/**
 * One-shot stream initializer, run when the stream opens (before
 * authentication); reports EventBus.event07 when done.
 */
public final class StreamInitializer {

	public StreamInitializer() {
	}

	/**
	 * Run the initializer.
	 */
	final void run() {
		// Dispatches with a null payload; nothing else is done.
		EventBus.dispatch(EventBus.event07, null);
	}
}
