package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Static helpers: colour arithmetic, pixels, membership and the popup factory.
 */
public final class UiUtil {

	private UiUtil() {
	}

	/**
	 * Moves each channel of a colour pct percent toward white (pct &gt; 0)
	 * or toward black (pct &lt; 0).
	 */
	public static int shift(int rgb, int pct) {
		int r = 0;
		for (int s = 16; s >= 0; s -= 8) {
			int c = (rgb >> s) & 0xFF;
			// For channel 0x80: pct 50 gives 128 + 127 * 50 / 100 = 191, and pct -50 gives 64. The
			// clamps cover pct beyond ±100. Alpha is dropped.
			c += (pct > 0 ? (255 - c) : c) * pct / 100;
			if (c < 0) c = 0;
			if (c > 255) c = 255;
			r |= c << s;
		}
		return r;
	}

	/** The per-channel average of two colours. */
	public static int blend(int c1, int c2) {
		// Dropping each low bit before the shift keeps a channel from spilling into the next.
		// Alpha is dropped.
		return ((c1 & 0xFEFEFE) >> 1) + ((c2 & 0xFEFEFE) >> 1);
	}

	/** Draws one pixel in the current colour. */
	public static void plot(Graphics g, int x, int y) {
		g.drawLine(x, y, x, y);
	}

	/** True if the very object is an element of the Vector. */
	public static boolean contains(Vector v, Object o) {
		for (int i = v.size() - 1; i >= 0; i--) {
			// Identity, not equals().
			if (v.elementAt(i) == o) return true;
		}
		return false;
	}

	/**
	 * Creates a popup list; x, y and w are used when &gt; 0,
	 * the first item (if any) is added and focused.
	 * Its left soft key selects (OK), the right one closes (Back).
	 */
	public static ItemList createItemList(String title, int x, int y, int w, Widget first) {
		ItemList list = new ItemList(title);
		// Zero or negative values keep the list's own position and width.
		if (x > 0) list.posX = x;
		if (y > 0) list.posY = y;
		if (w > 0) list.preferredWidth = w;
		list.leftText = Theme.okLabel;
		list.rightText = Theme.backLabel;
		if (first != null) {
			list.addMenuItem(first);
			list.setFocusChild(first);
		}
		return list;
	}
}
