package unnamed;

/**
 * Builds the channel of a stream.
 */
public final class KeepaliveFactory {

	private KeepaliveFactory() {
	}

	/**
	 * @return the socket channel for the configured server (plain or TLS, see
	 *         XmppSession.useTls), linked with the stream both ways.
	 */
	public static Channel create(XmppStream stream) {
		Keepalive channel = new Keepalive(stream);
		// The stream gets its channel before the channel is returned or started.
		stream.channel = channel;
		return channel;
	}
}
