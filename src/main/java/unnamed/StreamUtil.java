/*
 * Static helpers for streams: they write and read big-endian 16- and 24-bit numbers and byte
 * arrays that carry a length prefix, check or write a two-byte version, and compare keys as
 * decoded text. The readers throw EOFException as soon as the stream runs out, so a record cut
 * short fails instead of returning zeros. prf derives output bytes from a secret, a label and a
 * seed: hmacHash expands each half of the secret with HMAC-MD5 and HMAC-SHA1, and the two results
 * are XORed.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

// class StreamUtil - static helpers to read & write numbers and byte arrays on streams,
// compare keys and derive keyed data


public final class StreamUtil {

  public static int compare(byte[] bytes1, byte[] bytes2) {
    try {
      // Keys are ordered by the UTF-16 code units of their decoded strings, not by raw bytes; the
      // result's sign is all that callers use.
      return (new String(bytes1, "utf-8").compareTo(new String(bytes2, "utf-8")));
    }
    catch (UnsupportedEncodingException e) {
      // do nothing
    }
    return 0;
  }

  private StreamUtil(byte unused) {}

  /**
   * The map argument is ignored; an instance keeps no state.
   */
  StreamUtil(RecordStoreMap map) {
    this((byte) 0);
  }

  public StreamUtil() {}
  
  public static byte[] toBytes(String s) {
    // Only the low 8 bits of each char are kept, so 'A' becomes 0x41 and any char above 0xFF loses
    // its high byte.
    char[] chars = s.toCharArray();
    byte[] bytes = new byte[chars.length];
    for (int i = 0; i != bytes.length; i++)
      bytes[i] = (byte) chars[i];    
    return bytes;
  }
  
  
  public static void writeShort(int data, OutputStream os) throws IOException {
    // OutputStream.write keeps only the low 8 bits, so 258 is written as 0x01, 0x02; values above
    // 65535 lose their high bits.
    os.write(data >> 8);
    os.write(data);
  }
  

  public static void writeMedium(int data, OutputStream os) throws IOException {
    os.write(data >> 16);
    os.write(data >> 8);
    os.write(data);
  }
  
  
  public static void writeBytes(byte[] data, OutputStream os) throws IOException {
    writeShort(data.length, os);
    os.write(data);
  }
  
  
  
  public static short readByte(InputStream is) throws IOException {
    int x = is.read();
    // The value comes back as 0..255, held in a short so it cannot turn negative.
    if (x == -1)
      throw new EOFException();
    return (short) x;
  }

  public static int readShort(InputStream is) throws IOException {
    int h = is.read();
    int l = is.read();
    // If either read returned -1, the OR of the two bytes is negative.
    if ((h | l) < 0)
      throw new EOFException();
    return (h << 8) | l;
  }
  
  public static int readMedium(InputStream is) throws IOException {
    int h = is.read();
    int m = is.read();
    int l = is.read();
    if ((h | m | l) < 0)
      throw new EOFException();
    return (h << 16) | (m << 8) | l;
  }

  
  
  public static void readFully(byte[] buff, InputStream is) throws IOException {
    int readed = 0;
    // A single read may return fewer bytes than asked for, so it loops until the buffer is full.
    while (readed != buff.length) {
      int available;
      if ((available = is.read(buff, readed, buff.length - readed)) == -1)
        throw new EOFException();
      readed += available;
    }
  }
  
  
  public static byte[] readTinyBytes(InputStream is) throws IOException {
    // The length is a single unsigned byte, so at most 255 bytes can be read.
    byte[] buff = new byte[readByte(is)];
    readFully(buff, is);
    return buff;
  }

  public static byte[] readBytes(InputStream is) throws IOException {
    byte[] buff = new byte[readShort(is)];
    readFully(buff, is);
    return buff;
  }
  
  /*
   * Checks version of communication stream/protocol and reports an error
   * through the handler if a different version is encountered
   */
  public static void checkVersion(InputStream is, ProtocolErrorHandler eh)
      throws IOException {
    int major = is.read();
    int minor = is.read();
    // End of stream gives -1 here, which is also treated as a mismatch; the method reports through
    // the handler and does not throw itself.
    if (major != 3 || minor != 1)
      eh.reportError((short) 2, (short) 70);
  }
  
  /*
   * Writes version of communication stream/protocol
   */
  public static void writeVersion(OutputStream os) throws IOException {
    os.write(3);
    os.write(1);
  }
  
  private static void hmacHash(Digest digest, byte[] key, byte[] source, byte[] dest) {
    HMac mac = new HMac(digest);
    KeyParameter macKey = new KeyParameter(key);
    byte[] iv = source;
    int blockSize = digest.getDigestSize();
    // Rounds up: a 48-byte dest with the 16-byte MD5 digest needs 3 blocks, and the last block is
    // cut to fit.
    int blocks = (dest.length + blockSize - 1) / blockSize;
    byte[] tmp = new byte[mac.getMacSize()];
    byte[] tmp2 = new byte[mac.getMacSize()];
    for (int i = 0; i < blocks; i++) {
      mac.init(macKey);
      mac.update(iv, 0, iv.length);
      mac.doFinal(tmp, 0);
      // Each round MACs the previous MAC value (the source in the first round), then MACs that
      // value followed by source to make one output block.
      iv = tmp;
      mac.init(macKey);
      mac.update(iv, 0, iv.length);
      mac.update(source, 0, source.length);
      mac.doFinal(tmp2, 0);
      System.arraycopy(tmp2, 0, dest, blockSize * i, Math.min(blockSize, dest.length - blockSize * i));
    }
  }
  
  public static void prf(byte[] secret, byte[] label, byte[] seed, byte[] dest) {   
    // Rounds up, so for an odd length the middle byte goes into both halves: a 5-byte secret gives
    // bytes 0..2 and 2..4.
    int halfLength = (secret.length + 1) / 2;
    byte[] firstHalf = new byte[halfLength];
    byte[] secondHalf = new byte[halfLength];
    System.arraycopy(secret, 0, firstHalf, 0, halfLength);
    System.arraycopy(secret, secret.length - halfLength, secondHalf, 0, halfLength);
    byte[] labelAndSeed = new byte[label.length + seed.length];
    System.arraycopy(label, 0, labelAndSeed, 0, label.length);
    System.arraycopy(seed, 0, labelAndSeed, label.length, seed.length);
    byte[] md5Output = new byte[dest.length];
    hmacHash(new MD5Digest(), firstHalf, labelAndSeed, md5Output);
    hmacHash(new SHA1Digest(), secondHalf, labelAndSeed, dest);
    for (int i = 0; i < dest.length; i++)
      dest[i] ^= md5Output[i];
  }

}
