package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A task that reads a stream on its own thread and reports to a listener.
 */
public abstract class StreamTask {

    protected StreamListener listener;
    protected InputStream inputStream;
    protected OutputStream outputStream;
    protected boolean stopped = true;

    protected StreamTask(StreamListener listener) {
        this.listener = listener;
    }

    /** True while the stream is open and not stopped. */
    public boolean isStarted() {
        return !stopped && inputStream != null;
    }

    public abstract void stop();
}
