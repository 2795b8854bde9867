/*
 * Wraps another OutputStream held in the public out field, passing single bytes, flush and close
 * straight to it and sending array writes through the single-byte write.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Delegates all abstract methods to the underlying stream
 *
 */
public class DelegatingOutputStream extends OutputStream {

    /**
     * Public and not final, so callers can swap the target stream after construction.
     */
    public OutputStream out;

    public DelegatingOutputStream(OutputStream out) {
        this.out = out;
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * Each byte goes through write(int), so a subclass that overrides only that method still sees
     * every byte; an out-of-range start or length throws ArrayIndexOutOfBoundsException part-way,
     * after the earlier bytes were already written.
     */
    public void write(byte[] bts, int start, int length) throws IOException 
    {
        for (int i = 0; i < length; i++)
        {
            write(bts[start + i]);
        }
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        out.close();
    }
}
