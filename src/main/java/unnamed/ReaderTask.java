package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Opens the url of a UrlStreamTask and passes what it reads to the task's
 * listener until the end of the stream or stop().
 */
final class ReaderTask implements Runnable {

    private final UrlStreamTask task;

    ReaderTask(UrlStreamTask task) {
        this.task = task;
    }

    public void run() {
        UrlStreamTask t = task;
        Exception error = null;
        try {
            t.connection = (StreamConnection) Connector.open(t.url);
            t.inputStream = t.connection.openInputStream();
            byte[] buffer = new byte[1024];
            int count;
            while (!t.stopped && (count = t.inputStream.read(buffer)) != -1) {
                if (t.listener != null) {
                    t.listener.dataReceived(t, buffer, count);
                }
            }
        } catch (Exception e) {
            error = e;
        }
        boolean stoppedByUser = t.stopped;
        t.stop();
        if (!stoppedByUser && t.listener != null) {
            t.listener.streamClosed(t, error);
        }
    }
}
