package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A text source that a LineLayout wraps: it gives the text and measures ranges of it.
 */
public interface TextSource {
	/** The whole text to be wrapped. */
	String getText();

	/** Width in pixels of <code>len</code> characters of the text starting at <code>offset</code>. */
	int measureText(String text, Font f, int offset, int len);
}
