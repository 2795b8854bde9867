package unnamed;

/**
 * Provides a thread which serially sends data over the wire.
 */
public final class SenderThread extends Thread {

	private Channel connection;
	private final Channel owner;

	public SenderThread(Channel o, Channel stats) {
		this.owner = o;
		this.connection = stats;
	}

	/**
	 * Sends queued packets until the connection is no longer active.
	 */
	public final void run() {
		byte[] out = null;

		while (true) {
			synchronized (connection.queue) {
				while (connection.queue.size() == 0) {
					try {
						// Activity is checked only when woken with the queue still empty; queued
						// data is sent first.
						connection.queue.wait();
						if (!connection.isActive()) {
							return;
						}
					} catch (InterruptedException ex) {
					}
				}

				out = (byte[]) connection.queue.firstElement();
				connection.queue.removeElementAt(0);
			}
			try {
				if (out != null) {
					try {
						connection.stream.write(out);
						connection.stream.flush();
					} catch (Exception ex) {
						// A failed write or flush disconnects the owner; the loop then goes back
						// to waiting on the queue.
						owner.disconnect();
					}
				}
			} catch (Exception ex) {

			}
		}
	}
}
