/*
 * Wraps another InputStream, forwards every call to it, and keeps a running total of the bytes
 * handed back by the read methods, which getBytesRead reports.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Similar to CountingOutputStream, but for reading.
 */
public final class CountingInputStream extends InputStream {

	/** Bytes read. */
	private int bytesRead = 0;
    /**
     * Set once in the constructor; every read, skip, mark and close call goes to this stream.
     */
    private InputStream wrapped;

    /**
     * Creates a wrapper stream.
     * @param stream to wrap.
     */
    public CountingInputStream(InputStream stream) {
    	wrapped = stream;
    }
    
    public final int read(byte[] arr) throws IOException {
    	// Routes through the three-argument read so the counting is done in one place.
    	return read(arr, 0, arr.length);
    }
    
    public final int read(byte[] arr, int start, int end) throws IOException {
    	int actualRead = 0;
    	// Only a positive result is added, so -1 at end of stream or a zero-length read leaves the
    	// count alone; for example, results of 5 and then -1 raise it by 5.
    	if ((actualRead = wrapped.read(arr, start, end)) > 0) {
    		bytesRead += actualRead;
    	}
    	
    	return actualRead;
    }

    /**
     * @see InputStream#skip(long)
     */
    public final long skip(long amt) throws IOException {
        // Bytes skipped here are not added to bytesRead.
        return wrapped.skip(amt);
    }

    /**
     * @see InputStream#available()
     */
    public final int available() throws IOException {
        return wrapped.available();
    }

    /**
     * @see InputStream#read()
     */
    public final int read() throws IOException {
        int x = wrapped.read();
        // -1 marks end of stream, so only a real byte (0 to 255) adds one.
        if (x >= 0) {
        	bytesRead++;
        }
        return x;
    }

    /**
     * @see InputStream#close()
     */
    public final void close() throws IOException {
        wrapped.close();
    }

    /**
     * @see InputStream#mark(int)
     */
    public final void mark(int readlimit) {
        wrapped.mark(readlimit);
    }

    /**
     * @see InputStream#reset()
     */
    public final void reset() throws IOException {
        // bytesRead is not rewound, so bytes read again after a reset are counted again.
        wrapped.reset();
    }

    /**
     * @see InputStream#markSupported()
     */
    public final boolean markSupported() {
        return wrapped.markSupported();
    }
    
    public final int getBytesRead() {
    	return bytesRead;
    }
}
