package unnamed;

public abstract class PacketCallback implements MenuHandler {
	
	/**
	 * Time in milliseconds after which IqResponseRouter abandons this
	 * callback; set when the callback is tracked.
	 */
	public long timeout = -1;
	
	public PacketCallback() {
	}
	
	public void handle(Message packet) {
		if ("result".equals(packet.getAttribute("type"))) {
			handleResult(packet);
		} else {
			handleError(packet);
		}		
	}
	
	public abstract void handleResult(Message packet);
	
	public abstract void handleError(Message packet);
}
