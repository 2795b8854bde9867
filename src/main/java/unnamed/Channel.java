package unnamed;

import java.io.OutputStream;
import java.util.Vector;

/**
 * Transport channel of a stream: send queue (drained by a SenderThread),
 * output stream and the traffic counters.
 */
public abstract class Channel {

	/** Bytes received over the current connection. */
	public static CountingInputStream inputCounter;

	/** Bytes sent over the current connection. */
	public static CountingOutputStream outputCounter;

	/** Outgoing data (byte[]) waiting for the SenderThread. */
	public final Vector queue = new Vector();

	/** Where the SenderThread writes. */
	public OutputStream stream;

	/** The stream running over this channel. */
	XmppStream parser;

	/** Started and not stopped yet. */
	private boolean running;

	/**
	 * @return whether the SenderThread should keep going.
	 */
	public boolean isActive() {
		// Same flag as isRunning().
		return running;
	}

	/**
	 * @return whether the channel is open (or opening).
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Open the channel and start the stream over it.
	 */
	public abstract void start();

	/**
	 * Close the channel on purpose (no error event).
	 */
	public abstract void stop();

	/**
	 * Release the connection's resources.
	 */
	abstract void close();

	/**
	 * Queue data for sending.
	 */
	public void send(byte[] data) {
		synchronized (queue) {
			queue.addElement(data);
			// Wakes the SenderThread waiting on the queue.
			queue.notify();
		}
	}

	/**
	 * The connection broke while writing.
	 */
	public void disconnect() {
		fail(null);
	}

	/**
	 * The connection could not be opened, broke or ended: close it and
	 * report EventBus.event09 once (not after stop()).
	 */
	final void fail(String reason) {
		// True only for the caller that still saw the channel running, so close() and event09
		// happen at most once.
		if (setRunning(false)) {
			close();
			EventBus.dispatch(EventBus.event09, reason);
		}
	}

	/**
	 * @return the previous state.
	 */
	final synchronized boolean setRunning(boolean running) {
		boolean was = this.running;
		this.running = running;
		return was;
	}
}
