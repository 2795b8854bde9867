package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Meant to wrap an output stream, and do a simple count of bytes as they come
 * and go.
 */
public final class CountingOutputStream extends OutputStream {

	private int bytesWritten = 0;
	private OutputStream wrapped;

	public CountingOutputStream(OutputStream stream) {
		wrapped = stream;
	}

	public final void flush() throws IOException {
		wrapped.flush();
	}

	public final void close() throws IOException {
		wrapped.close();
	}

	/**
	 * Writes a byte to the underlying output stream.
	 * 
	 * @param param
	 *            int
	 * @throws IOException
	 */
	public final void write(int param) throws IOException {
		wrapped.write(param);
		bytesWritten++;
	}

	/**
	 * Writes an array of bytes to the output stream.
	 * @param arr byte[]
	 * @throws IOException
	 */
	public final void write(byte[] arr) throws IOException {
		// Delegates to the three-argument form, so the array is written and counted once.
		write(arr, 0, arr.length);
	}
	
	/**
	 * Writes a data segment of an output stream to the underlying stream.
	 * @param arr byte[]
	 * @param off int
	 * @param len int
	 * @throws IOException
	 */
	public final void write(byte[] arr, int off, int len) throws IOException {
		wrapped.write(arr, off, len);
		// The count grows only after the wrapped write returns, so a write that throws adds
		// nothing.
		bytesWritten += len;
	}
	
	public final int getBytesWritten() {
		return bytesWritten;
	}
}
