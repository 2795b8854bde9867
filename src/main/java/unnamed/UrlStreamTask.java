package unnamed;

import java.io.IOException;

import javax.microedition.io.StreamConnection;

/**
 *
 * A StreamTask that produces its data from
 * a url connection
 *
 */
public final class UrlStreamTask extends StreamTask {

    protected String url;
    protected StreamConnection connection;

    public UrlStreamTask(String url, StreamListener listener) {
        super(listener);
        this.url = url;
        this.listener = listener;
        outputStream = null;
        inputStream = null;
    }

    /**
     * Starts reading on a separate thread.
     * This method returns immediately.
     */
    public final void start() {
        // Reset before the thread starts, so stopped reflects the new run.
        this.stopped = false;

        new Thread(new ReaderTask(this)).start();
    }

    public final void stop() {
        if (!isStarted()) {
            return;
        }
        this.stopped = true;
        // Closes output, input, then connection. The first exception, including one from a null
        // stream, skips the remaining closes and is ignored.
        try {
            if (outputStream != null) outputStream.close();
            inputStream.close();
            connection.close();
        } catch (IOException exc) {
        } catch (Exception exc) {
        }
    }
}
