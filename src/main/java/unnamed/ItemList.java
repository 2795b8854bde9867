package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A vertical list of items: a popup menu, and the body of every MenuScreen.
 * A popup is drawn inside a frame of <code>frameWidth</code> pixels at
 * (posX, posY) and is only as tall as its items.
 */
public class ItemList extends Widget implements FocusGroup {

	/** The collapsed-group arrow. */
	public static Image arrowImage = Display.loadImage("/menuarrow.png");

	public Vector items;
	/**
	 * -1 means no item is focused.
	 */
	public int focusIndex;
	public int firstVisible = 0;
	/**
	 * -1 until the first paint puts an item fully in view.
	 */
	public int lastVisible = -1;
	/** Set when anything was painted. */
	public boolean changed = false;
	public boolean scrollNeeded = false;
	/** Frame thickness in pixels (0 for screens). */
	public int frameWidth;
	/** Absolute origin of the popup. */
	public int posX = 0;
	public int posY = 0;
	/** True while the popup is open. */
	public boolean showing = false;
	/** The sub-popup currently open from this one. */
	public ItemList screen = null;
	/** The popup this one was opened from. */
	public ItemList parentMenu = null;
	/**
	 * Soft-key captions while this popup is open. The screen's soft-key menu
	 * shows them swapped (rightText on the left, selecting key), other popups
	 * as named; the defaults suit the soft-key menu, see UiUtil.createItemList.
	 */
	public String leftText = Theme.backLabel;
	public String rightText = Theme.okLabel;

	/**
	 * The focus of the last paint. The list scrolls to the focus only when the focus differs from
	 * this.
	 */
	private int paintedFocus = -1;

	public ItemList(String title) {
		items = new Vector();
		focusIndex = -1;
		focusable = true;
		frameWidth = 1;
		preferredWidth = 0;
		// A MenuScreen shows its title elsewhere, so only popups get a caption row.
		if (title != null && title.length() > 0 && !(this instanceof MenuScreen)) {
			Label caption = new Label(title);
			caption.alignment = Graphics.HCENTER;
			caption.font = Theme.barFont;
			caption.setBackground(Theme.barBackground);
			caption.setForeground(Theme.barForeground);
			addMenuItem(caption);
			// addMenuItem makes every entry focusable, so the caption's flag has to be cleared
			// after it is added.
			caption.setFocusable(false);
		}
	}

	private Widget item(int i) {
		return (Widget) items.elementAt(i);
	}

	/** Adds an entry; every entry of a popup can be chosen. */
	public int addMenuItem(Widget item) {
		items.addElement(item);
		item.setFocusable(true);
		item.setContainer(container);
		item.setOwner(this);
		item.setDirty(true);
		dirty = true;
		return items.size() - 1;
	}

	public Widget removeMenuItemAt(int pos) {
		Widget w = item(pos);
		items.removeElementAt(pos);
		// focusIndex is left as it is here; removeMenuItem moves it. Removing the focused first
		// item leaves no item focused.
		if (pos == focusIndex) {
			// the focus goes to the item above, where focusIndex will point
			w.setFocused(false);
			if (pos > 0) item(pos - 1).setFocused(true);
		}
		// The removed widget must not stay in the container's dirty list.
		if (container != null) container.removeDirtyItem(w);
		dirty = true;
		return w;
	}

	public boolean removeMenuItem(Widget item) {
		int pos = indexOfItem(item);
		if (pos < 0) return false;
		removeMenuItemAt(pos);
		// A focus on or below the removed item moves up one place. Removing the focused item at 0
		// gives -1.
		if (focusIndex >= pos) focusIndex--;
		return true;
	}

	public void removeAll() {
		resetSelection();
		// Each item leaves the container's dirty list before the Vector is emptied.
		for (int i = items.size() - 1; i >= 0; i--) {
			if (container != null) container.removeDirtyItem(item(i));
		}
		items.removeAllElements();
		firstVisible = 0;
		lastVisible = -1;
		dirty = true;
	}

	public void resetSelection() {
		if (focusIndex >= 0 && focusIndex < items.size()) item(focusIndex).setFocused(false);
		focusIndex = -1;
		dirty = true;
	}

	public Widget setMenuItem(int pos, Widget item) {
		Widget old = item(pos);
		items.setElementAt(item, pos);
		if (pos == focusIndex) {
			old.setFocused(false);
			item.setFocused(true);
		}
		if (container != null) container.removeDirtyItem(old);
		item.setContainer(container);
		item.setOwner(this);
		item.setDirty(true);
		return old;
	}

	/** Moves the focus to the item at the index (-1: none). */
	public void setFocusIndex(int index) {
		if (focusIndex >= 0 && focusIndex < items.size() && focusIndex != index) {
			item(focusIndex).setFocused(false);
		}
		focusIndex = index;
		if (index >= 0 && index < items.size() && !item(index).isFocused()) {
			item(index).setFocused(true);
		}
	}

	public int indexOfItem(Widget item) {
		return items.indexOf(item);
	}

	/**
	 * Steps from start while the item is not focusable and the end of the
	 * list has not been reached; returns the index reached (-1 if empty).
	 */
	public int findFocusable(int start, boolean forward) {
		int n = items.size();
		if (n == 0) return -1;
		// start is clamped into the list. When the end is reached without a focusable item, the
		// result may still be unfocusable, so callers check it.
		int i = start < 0 ? 0 : (start >= n ? n - 1 : start);
		while (!item(i).isFocusable() && (forward ? i < n - 1 : i > 0)) {
			i += forward ? 1 : -1;
		}
		return i;
	}

	public Vector getItems() {
		return items;
	}

	/**
	 * Key handling of an open popup. UP/DOWN move the focus (wrapping);
	 * FIRE or -7 return the focused item (its focused leaf, as the entry under a
	 * resource of an ExpandableList), opening its own popup if it has one.
	 * @return the chosen item, or null
	 */
	public Widget getItemForKey(int key, int gameAction) {
		Widget item = getSelectedItem();
		// The focused item handles the key first, as a text field does.
		if (item != null && item.handleKey(key)) {
			dirty = true;
			return null;
		}
		int n = items.size();
		if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
			int step = gameAction == Canvas.DOWN ? 1 : -1;
			// With no focus, UP starts from n, so its first step lands on n-1; DOWN starts from -1
			// and lands on 0.
			int i = focusIndex < 0 && step < 0 ? n : focusIndex;
			// At most n steps, so each item is tried once. If none is focusable, the focus stays
			// where it was.
			for (int k = 0; k < n; k++) {
				// Adding n keeps the index non-negative when stepping up from 0.
				i = (i + step + n) % n;
				if (item(i).isFocusable()) {
					setFocusIndex(i);
					break;
				}
			}
			return null;
		}
		// Key code -7 selects just like FIRE.
		if (item != null && (key == -7 || gameAction == Canvas.FIRE)) {
			ItemList sub = item.getPopup();
			if (sub != null) {
				// The sub-popup remembers this one, and this one remembers the sub-popup, before
				// it is shown.
				sub.parentMenu = this;
				screen = sub;
				if (container != null) container.showPopup(sub);
			}
			return item.getFocusedLeaf();
		}
		return null;
	}

	/** Opens or closes the popup; an opened popup focuses its first focusable item. */
	public void setOpen(boolean open) {
		if (open && focusIndex < 0) {
			int i = findFocusable(0, true);
			// findFocusable returns an index even when no item is focusable, hence the second
			// check.
			if (i >= 0 && item(i).isFocusable()) setFocusIndex(i);
		}
		if (showing != open) {
			showing = open;
			setDirty(true);
		}
	}

	public void setX(int x) {
		posX = x;
	}

	public void setY(int y) {
		posY = y;
	}

	/** The focused item, or null. */
	public Widget getSelectedItem() {
		return focusIndex >= 0 && focusIndex < items.size() ? item(focusIndex) : null;
	}

	public Vector getChildren() {
		return items;
	}

	public void setFocusChild(Widget child) {
		int i = indexOfItem(child);
		if (i >= 0) setFocusIndex(i);
		if (owner != null) owner.setFocusChild(this);
	}

	public boolean containsChild(Widget child) {
		for (int i = 0; i < items.size(); i++) {
			Widget w = item(i);
			if (w == child) return true;
			if (w instanceof FocusGroup && ((FocusGroup) w).containsChild(child)) return true;
		}
		return false;
	}

	/**
	 * Paints the visible items from firstVisible, scrolling to a newly
	 * focused item, with a scroll bar when they don't fit and a frame
	 * of frameWidth pixels.
	 */
	protected void paintContent(Graphics g, int width, int height) {
		if (width <= 0) {
			// Width 0 means the display width less posX on both sides: 240 wide with posX 10 gives
			// 220.
			width = preferredWidth = Display.getInstance().getWidth() - (posX << 1);
		}
		int b = frameWidth;
		int n = items.size();
		// measured where each item starts, so that an item taking the rest of the view gets the rest
		int total = 0;
		int[] heights = new int[n];
		for (int i = 0; i < n; i++) {
			heights[i] = item(i).getPreferredHeight(g);
			g.translate(0, heights[i]);
			total += heights[i];
		}
		// Undoes the per-item translations of the measuring loop.
		g.translate(0, -total);
		int inner = height - 2 * b;
		if (b > 0 && total < inner) inner = total; // a popup is only as tall as its items
		boolean repaint = dirty;
		boolean scroll = total > inner && n > 0;
		if (scroll != scrollNeeded) {
			scrollNeeded = scroll;
			repaint = true;
		}
		// 7 pixels are kept for the scroll bar when the items don't fit.
		int itemWidth = width - 2 * b - (scroll ? 7 : 0);

		int first = firstVisible;
		// Clamps the start after items were removed.
		if (firstVisible >= n) firstVisible = n > 0 ? n - 1 : 0;
		if (focusIndex != paintedFocus && focusIndex >= 0 && focusIndex < n) {
			// the focus moved: scroll it into view
			if (focusIndex < firstVisible) firstVisible = focusIndex;
			int sum = 0;
			for (int i = firstVisible; i <= focusIndex; i++) sum += heights[i];
			// Drops items from the top until the focused one fits. It never drops the focused item
			// itself, even when that item is taller than the view.
			while (sum > inner && firstVisible < focusIndex) {
				sum -= heights[firstVisible++];
			}
		}
		paintedFocus = focusIndex;
		// no empty space below the last item while scrolled down
		int rest = 0;
		for (int i = firstVisible; i < n; i++) rest += heights[i];
		while (firstVisible > 0 && rest + heights[firstVisible - 1] <= inner) {
			rest += heights[--firstVisible];
		}
		if (firstVisible != first) repaint = true;

		g.clipRect(0, 0, width, inner + 2 * b);
		int y = 0;
		lastVisible = firstVisible - 1;
		// Painting stops at the first item starting below the view. lastVisible is the last item
		// that fits entirely.
		for (int i = firstVisible; i < n && y < inner; i++) {
			Widget w = item(i);
			int ih = heights[i];
			if (repaint) w.setDirty(true);
			if (w.isDirty()) {
				g.translate(b, b + y);
				w.paint(g, itemWidth, ih);
				g.translate(-b, -b - y);
				repaint = true; // the items below follow
			}
			y += ih;
			if (y <= inner) lastVisible = i;
		}
		// When nothing was dirty, the fill, bar and frame stay as they were painted.
		if (!repaint) return;
		changed = true;
		if (y < inner) {
			g.setColor(backgroundColor >= 0 ? backgroundColor : Theme.background);
			g.fillRect(b, b + y, itemWidth, inner - y);
		}
		if (scroll) {
			int tx = g.getTranslateX();
			int ty = g.getTranslateY();
			g.translate(b, b);
			MenuContainer.drawScrollBar(g, width - 2 * b, inner, total, firstVisible, lastVisible, n);
			// Puts the translation back to what it was before the scroll bar, whatever
			// drawScrollBar left.
			g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
		}
		if (b > 0) {
			g.setColor(Theme.COLOR_BORDER_MAIN);
			for (int k = 0; k < b; k++) {
				// The frame is b nested one-pixel rectangles, each one pixel further in.
				g.drawRect(k, k, width - 1 - 2 * k, inner + 2 * b - 1 - 2 * k);
			}
		}
	}

	/** The height of all items plus the frame. */
	public int getPreferredHeight(Graphics g) {
		// The frame counts on both sides.
		int h = 2 * frameWidth;
		for (int i = 0; i < items.size(); i++) h += item(i).getPreferredHeight(g);
		return h;
	}

	public void setDirty(boolean value) {
		dirty = value;
		// The flag reaches every item, so a dirty list repaints all of them.
		for (int i = 0; i < items.size(); i++) item(i).setDirty(value);
	}

	public boolean isDirty() {
		if (dirty) return true;
		for (int i = 0; i < items.size(); i++) {
			if (item(i).isDirty()) return true;
		}
		return false;
	}

	public void setContainer(MenuScreen c) {
		super.setContainer(c);
		for (int i = 0; i < items.size(); i++) item(i).setContainer(c);
	}

	public Widget getFocusedLeaf() {
		Widget w = getSelectedItem();
		return w != null ? w.getFocusedLeaf() : this;
	}
}
