package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Word wrapper: splits the text of a TextSource into lines that fit a width.
 * Lines break at line feeds and spaces; a word wider than the line is split.
 */
public class LineLayout {
	private final TextSource source;
	private Vector lines = new Vector();
	public int lineCount = 0; // number of lines of the last wrap
	public boolean wrapped = false; // true once wrap() ran since the last reset()

	public LineLayout(TextSource source) {
		this.source = source;
	}

	/** Wraps the source text with font f into lines of at most width pixels. */
	public void wrap(Font f, int width) {
		lines.removeAllElements();
		String text = source.getText();
		int n = (text == null) ? 0 : text.length();
		int start = 0;
		// A trailing line feed adds no empty line: "a\n" wraps to one line, and "a\n\nb" to "a",
		// "" and "b".
		while (start < n) {
			int end = start; // end of the paragraph
			while (end < n && text.charAt(end) != '\n' && text.charAt(end) != '\r') end++;
			wrapParagraph(text, f, width, start, end);
			// "\r\n" counts as one break; a lone "\r" or "\n" also breaks the line.
			if (end < n && text.charAt(end) == '\r' && end + 1 < n && text.charAt(end + 1) == '\n') end++;
			start = end + 1;
		}
		lineCount = lines.size();
		wrapped = true;
	}

	/** Adds the lines of text[start,end), which holds no line feed. */
	private void wrapParagraph(String text, Font f, int width, int start, int end) {
		if (start == end) {
			lines.addElement("");
			return;
		}
		while (start < end) {
			// longest prefix that fits, by binary search
			int low = 0, high = end - start;
			while (low < high) {
				// mid rounds up, so low always grows and the search ends. low becomes the largest
				// number of characters that fits.
				int mid = (low + high + 1) / 2;
				if (source.measureText(text, f, start, mid) <= width) low = mid;
				else high = mid - 1;
			}
			if (low == end - start) {
				lines.addElement(text.substring(start, end));
				return;
			}
			// break at the last space within the fitting part (or right after it)
			int brk = start + low;
			while (brk > start && text.charAt(brk) != ' ') brk--;
			if (brk > start) {
				lines.addElement(text.substring(start, brk));
				start = brk + 1;
			} else {
				// no space: split the word
				int len = (low > 0) ? low : 1;
				lines.addElement(text.substring(start, start + len));
				start += len;
			}
		}
	}

	/** The i-th line, or "" when i is out of range. */
	public String getLine(int i) {
		if (i < 0 || i >= lines.size()) return "";
		return (String) lines.elementAt(i);
	}

	/** Forgets the lines; the next wrap() recomputes them. */
	public void reset() {
		lines.removeAllElements();
		lineCount = 0;
		wrapped = false;
	}
}
