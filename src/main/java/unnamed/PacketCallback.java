package unnamed;

public abstract class PacketCallback implements PacketListener {
	
	/**
	 * Time in milliseconds after which IqResponseRouter abandons this
	 * callback; set when the callback is tracked.
	 */
	public long timeout = -1;
	
	public PacketCallback() {
	}
	
	/**
	 * Any type other than "result", including a missing type, goes to handleError.
	 */
	public void handle(XmlElement packet) {
		if ("result".equals(packet.getAttribute("type"))) {
			handleResult(packet);
		} else {
			handleError(packet);
		}		
	}
	
	public abstract void handleResult(XmlElement packet);
	
	public abstract void handleError(XmlElement packet);
}
