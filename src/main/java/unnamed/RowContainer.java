package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Container that just hosts a series of children from top to bottom.
 */
public final class RowContainer extends Container {
	
	/**
	 * Creates a new row container.
	 * @param numChildren int
	 * @param height int
	 */
	public RowContainer(int numChildren, int height) {
		super(numChildren);
		// Up and down move between children, matching the top-to-bottom layout.
		prevDirection = Canvas.UP;
		nextDirection = Canvas.DOWN;
		
		// -1 means the height is taken from the first graphics seen in getPreferredHeight.
		preferredHeight = height;
	}
	
	/**
	 * Assigns the child at the specified index.
	 * @param child Widget
	 * @param index int
	 * @param size int
	 * @param mode int
	 */
	public final void setElement(Widget child, int index, int size, int mode) {
		children[index] = child;
		child.layoutSize = size;
		child.weightMode = mode;
		child.setContainer(container);
		child.setOwner(this);
	}

	protected final int getChildSize(int child) {
		return children[child].layoutSize;
	}
	
	protected final int getAvailableSize(Graphics g, int pad) {
		return getPreferredHeight(g);
	}

	protected final void paintChild(int index, Graphics g, int pad, int start,
			int size) {
		children[index].paint(g, pad, size);
	}
	
	protected final void paintLastChild(int index, Graphics g, int pad,
			int start, int availSize) {
		// The last child gets what remains, e.g. a preferred height of 200 and an availSize of 150
		// give 50.
		paintChild(index, g, pad, start, getPreferredHeight(g) - availSize);
	}
	
	protected final void advanceGraphics(Graphics g, int advance) {
		// Children stack vertically, so each advance moves the origin down.
		g.translate(0, advance);	
	}

	/** 
	 * @see unnamed.Container#getPreferredHeight(Graphics)
	 */
	public final int getPreferredHeight(Graphics graphics) {
		// A null graphics returns -1 without caching anything.
		if (graphics == null) {
			return -1;
		}
		if (preferredHeight == -1) {
			// Cached once as the clip's bottom edge, e.g. clip y 20 and height 280 give 300; later
			// clip changes are ignored.
			preferredHeight = graphics.getClipHeight() + graphics.getClipY();
		}
		return preferredHeight;
	}
}
