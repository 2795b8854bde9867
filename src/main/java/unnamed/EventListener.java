package unnamed;

/**
 * Receives EventBus events.
 */
public interface EventListener {

	/**
	 * @param event
	 *            The topic the event was dispatched to.
	 * @param data
	 *            Event data (may be null).
	 */
	public void onEvent(String event, Object data);
}
