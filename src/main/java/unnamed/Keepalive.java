package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Socket channel: plain socket on port 5222, or ssl:// on port 5223 when
 * XmppSession.useTls is set. Runs the stream on its own reader thread and
 * pings the server every interval.
 */
public final class Keepalive extends Channel implements Runnable {

	/** Milliseconds between server pings. */
	public int interval = 30000;

	private StreamConnection connection;

	private InputStream input;

	private TimerTask pingTask;

	Keepalive(XmppStream parser) {
		this.parser = parser;
	}

	/**
	 * Open the connection on a new thread.
	 */
	public final void start() {
		// A thread starts only when setRunning(true) returns false. Packets still queued from an
		// earlier stream are dropped first.
		if (!setRunning(true)) {
			synchronized (queue) {
				queue.removeAllElements();
			}
			new Thread(this).start();
		}
	}

	/**
	 * Connect, then read the stream until it ends.
	 */
	public final void run() {
		// Setting 0 is the server kept by the login form, and it is dialed directly.
		String domain = Settings.getInstance().getSettingAt((short) 0);
		String reason = null;
		try {
			StreamConnection c = (StreamConnection) Connector.open(XmppSession.useTls ? "ssl://" + domain + ":5223"
					: "socket://" + domain + ":5222");
			// The streams are published together under the lock that close() takes.
			synchronized (this) {
				connection = c;
				input = inputCounter = new CountingInputStream(c.openInputStream());
				stream = outputCounter = new CountingOutputStream(c.openOutputStream());
			}
			// stop() may have run while the connection was opening, so the new connection is
			// closed again.
			if (!isRunning()) {
				close();
				return;
			}
			new SenderThread(this, this).start();
			pingTask = new ServerPingTask(this);
			StringUtil.timer.schedule(pingTask, interval, interval);
			// process blocks until the stream ends. Its result, or the error text, goes to fail.
			reason = parser.process(input);
		} catch (Throwable e) {
			reason = e.toString();
		}
		fail(reason);
	}

	/**
	 * Close the stream and the connection.
	 */
	public final void stop() {
		if (setRunning(false)) {
			// The closing tag is queued before the wait, so the sender can still write it.
			send("</stream:stream>".getBytes());
			// give the SenderThread a moment to write what is queued
			synchronized (queue) {
				// Waits at most 10 × 100 ms for the queue to drain, and not at all once the stream
				// is gone.
				for (int i = 0; i < 10 && queue.size() > 0 && stream != null; i++) {
					try {
						queue.wait(100);
					} catch (InterruptedException e) {
					}
				}
			}
			close();
		}
	}

	final synchronized void close() {
		if (pingTask != null) {
			pingTask.cancel();
			pingTask = null;
		}
		try {
			if (input != null) {
				input.close();
			}
			if (stream != null) {
				stream.close();
			}
			if (connection != null) {
				connection.close();
			}
		} catch (IOException e) {
		}
		input = null;
		stream = null;
		connection = null;
		synchronized (queue) {
			queue.removeAllElements();
			// Wakes one thread waiting on the queue after it was emptied.
			queue.notify();
		}
	}
}
