package unnamed;

/**
 * Receives what a StreamTask reads.
 */
public interface StreamListener {

    /** length bytes of data have been read. */
    void dataReceived(StreamTask task, byte[] data, int length);

    /** Reading ended: error is null at the end of the stream. */
    void streamClosed(StreamTask task, Exception error);
}
