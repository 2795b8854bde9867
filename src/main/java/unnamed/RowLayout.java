package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Container that hosts a series of children from left to right.
 */
public class RowLayout extends Container {

	/**
	 * Creates a new row layout.
	 * @param numChildren int
	 */
	public RowLayout(int numChildren) {
		super(numChildren);
		// Children sit side by side, so previous and next map to the LEFT and RIGHT keys.
		prevDirection = Canvas.LEFT;
		nextDirection = Canvas.RIGHT;
	}

	/**
	 * Assigns the child at the specified index.
	 * @param child Widget
	 * @param index int
	 * @param size int width (WRAP) or share in percent (FILL)
	 * @param mode int Widget.WRAP or Widget.FILL
	 */
	public void setElement(Widget child, int index, int size, int mode) {
		children[index] = child;
		child.layoutSize = size;
		child.weightMode = mode;
		// The child gets this layout's container, while this layout becomes its owner.
		child.setContainer(container);
		child.setOwner(this);
	}

	protected void advanceGraphics(Graphics g, int advance) {
		// Each child is drawn after the origin has moved right past the width already used.
		g.translate(advance, 0);
	}

	protected void paintChild(int index, Graphics g, int width, int height, int availableSize) {
		children[index].paint(g, availableSize, height);
	}

	protected void paintLastChild(int index, Graphics g, int width, int height, int usedSize) {
		// The last child takes whatever width remains. For example, a width of 240 with 180 used
		// leaves 60.
		children[index].paint(g, width - usedSize, height);
	}

	protected int getAvailableSize(Graphics g, int width) {
		return width;
	}

	protected int getChildSize(int index) {
		// This is pixels for WRAP or a percentage for FILL, as passed to setElement.
		return children[index].layoutSize;
	}

	/**
	 * The preferred height if one is set, otherwise that of the tallest child.
	 */
	public int getPreferredHeight(Graphics g) {
		// A positive preferredHeight wins. Otherwise empty slots are skipped, and a row with no
		// children returns 0.
		if (preferredHeight > 0) return preferredHeight;
		int max = 0;
		for (int i = 0; i < children.length; ++i) {
			if (children[i] != null) {
				int h = children[i].getPreferredHeight(g);
				if (h > max) max = h;
			}
		}
		return max;
	}
}
