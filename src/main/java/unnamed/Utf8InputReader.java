/*
 * Reader that decodes UTF-8 bytes one code point per read() call; the char-array read methods
 * always throw. Code points above 0xFFFF come back as one int, not as a surrogate pair.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

// stream to read UTF8 strings
public final class Utf8InputReader extends Reader {
  private InputStream in;

  public Utf8InputReader(InputStream in) {
    this.in = in;
  }

  public final void close() throws IOException {
    in.close();
  }

  public final int read(char[] cbuf, int off, int len) throws IOException {
    throw new IOException("Unsupported method");
  }

  public final int read(char[] cbuf) throws IOException {
    throw new IOException("Unsupported method");
  }
  


  private int readUnsignedByte() throws IOException {
    return 0xFF & in.read();
  }

  public final int read() throws IOException {
    int x;
    if ((x = in.read()) == -1)
      return -1;
    if (x == 0xFF)
      throw new IOException("Invalid byte received on text stream: " + x);

    // The lead byte decides how many continuation bytes follow, each giving 6 bits: 0xC3 0xA9
    // gives y=3, q=41, so 3*64+41=233.
    if (x > 0x7f) {
      byte w = 0;
      byte z = 0;
      byte y = 0;
      byte q = 0;

      // first byte
      if (x >= 0xc2 && x <= 0xdf) {
        y = (byte) (0x1f & x);
        q = (byte) (0x3f & readUnsignedByte());
      }
      else
      if (x >= 0xe0 && x <= 0xef) {
        z = (byte) (0x0f & x);
        y = (byte) (0x3f & readUnsignedByte());
        q = (byte) (0x3f & readUnsignedByte());
      }
      else
      if (x >= 0xf0 && x <= 0xf4) {
        w = (byte) (0x07 & x);
        z = (byte) (0x3f & readUnsignedByte());
        y = (byte) (0x3f & readUnsignedByte());
        q = (byte) (0x3f & readUnsignedByte());
      }
      x = (w << 18) + (z << 12) + (y << 6) + q;
    }
    return x;
  }
}
