package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;

/**
 * Static helpers for texts, digests, images and the shared timer.
 */
public final class StringUtil {

    /** The one timer shared by the application's scheduled tasks. */
    public static Timer timer = new Timer();

    private StringUtil() {
    }

    /**
     * Builds the iq result answering a request: addressed to the sender,
     * with the request's id.
     */
    public static InfoQuery createReply(XmlElement request) {
        InfoQuery iq = new InfoQuery(request.getAttribute("from"), "result");
        // A request without id gives a reply without id, since a null value removes the attribute.
        iq.setAttribute("id", request.getAttribute("id"));
        return iq;
    }

    /**
     * Digest of the UTF-8 bytes of data; algorithm "sha1" or "md5".
     */
    public static byte[] digest(String data, String algorithm) {
        Digest digest;
        // The name is matched case-insensitively. Anything but sha1 or md5 throws.
        String alg = algorithm.toLowerCase();
        if (alg.equals("sha1")) {
            digest = new SHA1Digest();
        } else if (alg.equals("md5")) {
            digest = new MD5Digest();
        } else {
            throw new IllegalArgumentException("unknown digest " + algorithm);
        }
        byte[] in = toBytes(data);
        digest.update(in, 0, in.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    /**
     * Splits s at every separator; empty parts are kept.
     */
    public static Vector split(String s, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int pos;
        // "a,,b" gives "a", "", "b". "" gives one empty part, and a trailing separator gives a
        // trailing empty part.
        while ((pos = s.indexOf(separator, start)) != -1) {
            parts.addElement(s.substring(start, pos));
            start = pos + 1;
        }
        parts.addElement(s.substring(start));
        return parts;
    }

    /** Decodes UTF-8 bytes. */
    public static String toText(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    /** Encodes a text as UTF-8 bytes. */
    public static byte[] toBytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    /** True when s holds something other than blanks. */
    public static boolean isNotEmpty(String s) {
        return s != null && s.trim().length() > 0;
    }

    /**
     * Scales an image to width x height (nearest neighbour, keeps alpha).
     */
    public static Image scaleImage(Image source, int width, int height) {
        if (source == null) {
            return null;
        }
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        if (srcWidth == width && srcHeight == height) {
            // The same size returns the source itself, not a copy.
            return source;
        }
        int[] in = new int[srcWidth * srcHeight];
        source.getRGB(in, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Integer division keeps indexes in range. From 100 to 50 wide, x maps to x * 100 / 50
            // = 2x.
            int row = (y * srcHeight / height) * srcWidth;
            for (int x = 0; x < width; x++) {
                out[y * width + x] = in[row + x * srcWidth / width];
            }
        }
        return Image.createRGBImage(out, width, height, true);
    }

    /**
     * Finds the links in a text: words starting with http://, https:// or
     * www. (these get "http://" in front). Trailing punctuation is dropped.
     */
    public static Vector extractUrls(String text) {
        Vector urls = new Vector();
        int length = text.length();
        int pos = 0;
        while (pos < length) {
            // Every char up to ' ', control characters included, counts as a space.
            while (pos < length && text.charAt(pos) <= ' ') {
                pos++;
            }
            int end = pos;
            while (end < length && text.charAt(end) > ' ') {
                end++;
            }
            String word = text.substring(pos, end);
            String lower = word.toLowerCase();
            String prefix = "";
            int schemeLength = 7;
            int start = lower.indexOf("http://");
            if (start == -1 && (start = lower.indexOf("https://")) != -1) {
                schemeLength = 8;
            }
            if (start == -1 && (start = lower.indexOf("www.")) != -1) {
                prefix = "http://";
                schemeLength = 4;
            }
            if (start != -1) {
                int stop = word.length();
                while (stop > start && ".,;:!?)]}>'\"".indexOf(word.charAt(stop - 1)) != -1) {
                    stop--;
                }
                String url = word.substring(start, stop);
                if (url.length() > schemeLength) {
                    urls.addElement(prefix + url);
                }
            }
            pos = end;
        }
        return urls;
    }

    /** The device locale, e.g. "en-US" (null when the device has none). */
    public static String getLocale() {
        return System.getProperty("microedition.locale");
    }
}
