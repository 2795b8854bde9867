package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuContainer extends Widget implements FocusGroup {
    
    Vector items;
    private int lastVisible;
    /**
     * -1 means no fixed height.
     */
    int fixedHeight;
    /**
     * Index of the topmost painted item; changed by scrolling in paintContent and handleKey.
     */
    int firstVisible;
    /**
     * -1 means no selection. handleKey briefly uses items.size() as a past-the-end marker when
     * wrapping upward.
     */
    protected int selected;
    private boolean showArrows = false;
    private Image arrowImage = Display.loadImage("/menuarrow.png");
    
    /**
     * Computed once per instance at construction; later changes to Theme.background do not reach
     * it.
     */
    private int arrowColor = UiUtil.shift(Theme.background, -10);
    
    boolean scrollNeeded = false;
    private boolean wrap = false;


    /**
     * this() runs first, so items exists and selected and fixedHeight start at -1.
     */
    public MenuContainer(boolean wrap, boolean arrows) {
        this();
        this.wrap = wrap;
        this.showArrows = arrows;
    }

    public MenuContainer() {
        selected = -1;
        fixedHeight = -1;
        items = new Vector();
    }

    public void setContainer(MenuScreen container_) {
        this.container = container_;
        Enumeration en = items.elements();
        while (en.hasMoreElements()) {
            Widget w = (Widget) en.nextElement();
             w.setContainer(container_);
        }
    }
    
    /**
     * Paints the visible items of this menu container, scrolling so that
     * the selected item stays visible, and a scroll bar when the items
     * don't fit into the given height.
     */
    protected void paintContent(Graphics g, int width, int height) {
        int totalHeight = totalHeight(g);
        boolean prevScrollNeeded = scrollNeeded;
        scrollNeeded = false;
        
        if (totalHeight > height) {
            // Reserves the 7-pixel scroll bar column on the right while items are painted. It is
            // given back before the bar is drawn because drawScrollBar places the bar at width -
            // 7.
            width -= 7;
            scrollNeeded = true;
        }
        
        if (prevScrollNeeded != scrollNeeded) {
            /**
             * Scroll bar has changed, all items need to be repainted
             */
            this.setDirty(true);
        }
        
        int originalX = g.getTranslateX();
        int originalY = g.getTranslateY();
        
        boolean recalculate = true;
        
        /**
         * This outer loop is here to enable a lazy algorithm.<br/>
         * The scanning loop stops as soon as the drawing fills up the
         * visible area. Later on, the loop is finalized with a set of
         * conditions and changes to variables; if the view had to scroll,
         * the items are drawn again.
         */        
        while (recalculate) {
            recalculate = false;
            int drawnHeightSum = 0;
            int i = 0;
            Enumeration iter = this.items.elements();
            int drawCount = 0;
            int itemCount = items.size();
            
            /**
             * Draw visible items:
             */
            
            while (iter.hasMoreElements() && (drawnHeightSum < height)) {
                Widget item = (Widget) iter.nextElement();
                /**
                 * Only draw the items that are inside the visible
                 * area.
                 */
                if ((i >= this.firstVisible) && (i < itemCount)) {
                    int itemHeight = item.getPreferredHeight(g);

                    if (drawCount == 1) {
                        /**
                         * Once an item has been repainted, all
                         * the items below it are repainted too.
                         */
                        item.setDirty(true);
                    }

                    if (item.isDirty()) {
                        paintItem(g, width, item, itemHeight, i);
                        drawCount = 1;
                    }

                    g.translate(0, itemHeight);

                    drawnHeightSum += itemHeight;
                    lastVisible = i;
                }
                i++;
            }

            // translate is relative, so this returns to the original origin after the per-item
            // shifts.
            g.translate(originalX - g.getTranslateX(), originalY - g.getTranslateY());

            /**
             * Make sure lastVisible is really visible,
             * this will not always be the case if items' heights
             * don't add up very well:
             */
            if (drawnHeightSum > height) {
                /**
                 * The item was not really visible, adjust lastVisible accordingly:
                 */
                lastVisible--;
            }

            /**
             * Draw the empty space left below the last item
             * to fill the whole screen:
             */
            if (drawnHeightSum < height) {
                int oldColor = g.getColor();
                g.setColor(this.backgroundColor >= 0 ? this.backgroundColor : Theme.background);
                g.fillRect(0, drawnHeightSum, width, height - drawnHeightSum);
                g.setColor(oldColor);
            }

            /**
             * Scroll lazy stuff:
             */
            if (selected != -1 && (selected > lastVisible) && (selected > firstVisible) && (selected < items.size())) {
                int itemsToSlide = 0;
                // Sums the heights of the hidden items down to the selected one. With 20-pixel
                // items, lastVisible 4 and selected 6, 40 pixels must be uncovered at the top.
                for (int curItem = lastVisible + 1; curItem <= selected; curItem++) {
                    itemsToSlide += ((Widget) items.elementAt(curItem)).getPreferredHeight(g);
                }

                // Drops items off the top until their heights cover that amount: two items here,
                // so firstVisible goes from 0 to 2. It always advances at least once and never
                // past the last index.
                do {
                    itemsToSlide -= ((Widget) items.elementAt(firstVisible)).getPreferredHeight(g);
                    firstVisible++;
                } while ((itemsToSlide > 0) && (firstVisible < items.size() - 1));

                /**
                 * Because the items scrolled, they are different
                 * than they were before while drawing in the previous
                 * iteration. So, let's set all of the items 'dirty'.
                 */
                for (int curItem = firstVisible; curItem < items.size(); curItem++) {
                    ((Widget) items.elementAt(curItem)).setDirty(true);
                }

                // Paints again with the new firstVisible; the outer loop repeats until neither
                // scroll condition holds.
                recalculate = true;
            }

            if (selected != -1 && selected < firstVisible) {
                firstVisible = selected;

                /**
                 * Because the items scrolled, they are different
                 * than they were before while drawing in the previous
                 * iteration. So, let's set all of the items 'dirty'.
                 */
                for (int curItem = firstVisible; curItem < items.size(); curItem++) {
                    ((Widget) items.elementAt(curItem)).setDirty(true);
                }

                recalculate = true;
            }

        }
        if (totalHeight > height) {
            width += 7;
            paintScrollBar(g, width, height, totalHeight);
        }
        // Also undoes the scroll bar's shift to the right edge.
        g.translate(originalX - g.getTranslateX(), originalY - g.getTranslateY());
    }
    
    /**
     * Paints a widget: if the <code>showArrows</code>-flag
     * is on, then shows an arrow on the left side of the widget
     * when it is focused, and the widget is painted to the right
     * of the arrow.
     */
    protected void paintItem(Graphics g, int containerWidth, Widget item, int itemHeight, int index) {
        if (!showArrows) {
            item.paint(g, containerWidth, itemHeight);
        }
        else {
            /** 
             * Since we are drawing an arrow on the left side of the widget,
             * and another smaller widget on the right side, we do this
             * by drawing the widget to the right with widget.paint()
             * and by drawing the arrow by selfs:
             */

            int originalColor = g.getColor();
            
            /**
             * Fill the background:
             */
            boolean isOdd = (index % 2) == 1;
            // Odd rows use arrowColor for a striped menu. Even rows use the container's
            // background, or the theme's when that is negative.
            g.setColor(isOdd ? arrowColor : (this.backgroundColor >= 0 ? this.backgroundColor : Theme.background));
            g.fillRect(0, 0, arrowImage.getWidth()+1, itemHeight);
            
            // The arrow is centred vertically: a 20-pixel row and an 8-pixel arrow give y = 6.
            if (item.isFocused()) {
                
                /**
                 * Draw the arrow image:
                 */
                g.drawImage(arrowImage, 0, (itemHeight - arrowImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
            

            /**
             * Prepare java for drawing the actual
             * item next:
             */
            g.setColor(originalColor);
            g.translate(arrowImage.getWidth()+1, 0);

            
            /**
             * Adjust the background of the widget to
             * fit into a menu with two-colored background
             */
            int tmpColor = item.backgroundColor;
            // The item's own background is swapped for the stripe colour only for this paint and
            // restored afterwards.
            if (isOdd) {
                item.setBackground(arrowColor);
            }
            
            
            /**
             * Draw the widget
             */
            if (item instanceof ColorBar) {
                // A ColorBar is painted at full width from x = 0, under the arrow column. The
                // offset is then re-applied so the final translate below still balances.
                g.translate(-arrowImage.getWidth()-1, 0);
                item.paint(g, containerWidth, itemHeight);
                g.translate(arrowImage.getWidth()+1, 0);                
            }
            else {
                item.paint(g, containerWidth - arrowImage.getWidth()-1, itemHeight);    
            }

            
            /**
             * Restore the background color to the widget:
             */
            item.setBackground(tmpColor);
            
            

            /**
             * Restore the original translation
             */
            g.translate(-arrowImage.getWidth()-1, 0);
        }
    }
    
    protected void paintScrollBar(Graphics g, int width, int height, int totalHeight) {
        drawScrollBar(g, width, height, totalHeight, firstVisible, lastVisible, items.size());
    }
    
    protected static void drawScrollBar(Graphics g, int width, int height, int totalHeight, int firstVisible, int lastVisible, int itemCount) {
        int oldColor = g.getColor();
        g.setColor(Theme.scrollBarBackground);
        
        // Not undone here; paintContent restores the original translation afterwards.
        g.translate(width - 7, 0);        
        g.fillRect(0, 0, 7, height);

        // Leaves 7 pixels at the top and bottom of the track, the zones tested by hitUpArrow and
        // hitDownArrow; the thumb is drawn 7 pixels lower to match.
        height -= 14;
        
        // Thumb position and length are proportional. Height 200 gives a 186-pixel track; with
        // totalHeight 400, 20 items and firstVisible 5, the thumb is 186*186/400 = 86 pixels long
        // and starts at 186*5/20 = 46. itemCount must be nonzero.
        int yStart = (height * firstVisible) / itemCount;
        int barHeight = (height * height) / totalHeight;
        // Pins the thumb to the bottom when it would run past the track or the last item is
        // visible, so rounding leaves no gap at the end.
        if ((yStart + barHeight) > height || (lastVisible == itemCount - 1)) {
            yStart = height - barHeight;
        }
        
        g.setColor(Theme.scrollBarForeground);
        g.fillRect(1, yStart + 7, 5, barHeight);
        
        g.setColor(oldColor);
    }
    
    public final boolean hitUpArrow(int x, int y) {
        // Uses savedTranslation[1] as the top y, [2] as the right edge x and [3] as the height;
        // all bounds are exclusive.
        if ((x > (savedTranslation[2] - 7)) && (x < savedTranslation[2])) {
            if ((y > savedTranslation[1]) && (y < (savedTranslation[1] + 7))) {
                return true;
            }
        }
        return false;
    }
    
    public final boolean hitDownArrow(int x, int y) {
        if ((x > (savedTranslation[2] - 7)) && (x < savedTranslation[2])) {
            if ((y > (savedTranslation[1] + savedTranslation[3] - 7)) && (y < (savedTranslation[1] + savedTranslation[3]))) {
                return true;
            }
        }
        return false;
    }

    

    public int getPreferredHeight(Graphics g) {
        if (this.fixedHeight != -1) {
            return this.fixedHeight;
        } else if (this.preferredHeight > 0) {
            return this.preferredHeight;
        } else {
            // Without a fixed or cached height, fills down to the bottom of the current clip,
            // measured from the translated origin. The value is cached until setDirty or addItem
            // resets it to -1. A cached 0 counts as unset.
            int clipY = g.getClipY();
            this.preferredHeight = clipY + g.getClipHeight();
            return this.preferredHeight;
        }
    }

    /**
     * Always marks every item dirty, even for false, and drops the cached preferred height, so the
     * next paint remeasures and repaints all items.
     */
    public final void setDirty(boolean b) {
        Enumeration iter = this.items.elements();
        while (iter.hasMoreElements()) {
            Widget item = (Widget) iter.nextElement();
            item.setDirty(true);
        }
        this.dirty = b;
        this.preferredHeight = -1;
    }

    public final boolean isDirty() {
        Enumeration iter = this.items.elements();
        while (iter.hasMoreElements()) {
            Widget item = (Widget) iter.nextElement();
            if (item.isDirty()) {
                return true;
            }
        }
        if (this.dirty) {
            return true;
        }
        return false;

    }

    protected int totalHeight(Graphics g) {
        int h = 0;
        int originalX = g.getTranslateX();
        int originalY = g.getTranslateY();
        Enumeration iter = this.items.elements();
        // Translates before measuring the next item so each item sees the clip offset it will be
        // painted at. Items whose height depends on the clip, like this class's own
        // getPreferredHeight, depend on this.
        while (iter.hasMoreElements()) {
            Widget item = (Widget) iter.nextElement();
            int itemHeight = item.getPreferredHeight(g);
            g.translate(0, itemHeight);
            h += itemHeight;
        }
        g.translate(originalX - g.getTranslateX(), originalY - g.getTranslateY());
        return h;
    }

    public boolean handleKey(int key) {
        boolean hasBeenHandledLocally = true;
        // The selected item gets the key first. If it consumes it, the menu neither moves the
        // selection nor scrolls.
        if (selected >= 0 && selected < items.size() && ((Widget) items.elementAt(selected)).handleKey(key)) {
            // The selected item consumed the key: only that item keeps the focus
            int idx = 0;
            Enumeration en = items.elements();
            while (en.hasMoreElements()) {
                Widget item = (Widget) en.nextElement();
                if (selected != idx) {
                    item.setFocused(false);
                }
                idx++;
            }
            ((Widget) items.elementAt(selected)).setFocused(true);
            setDirty(true);
            invalidateParent();
            return true;
        }

        int gameAction = Display.getInstance().getGameAction(key);
        Widget selectedWidget = null;

        if (items.size() == 0) {
            return false;
        }

        int i;
        switch (gameAction) {
            case Canvas.UP:
                hasBeenHandledLocally = false;
                // With wrapping and no selection, the search below starts past the end, so UP
                // selects the last focusable item.
                if (selected == -1 && wrap) {
                    selectedWidget = null;
                    selected = items.size();
                }
                for (i = 0; i < selected; i++) {
                    Widget curItem = (Widget) items.elementAt(i);
                    if (curItem.isFocusable()) {
                        hasBeenHandledLocally = true;
                        break;
                    }
                }
                int firstFocusable = -1;
                i = 0;
                {
                    Enumeration iter = items.elements();
                    while (iter.hasMoreElements()) {
                        Widget item = (Widget) iter.nextElement();
                        if (item.isFocusable()) {
                            firstFocusable = i;
                            break;
                        }
                        i++;
                    }
                }
                // At the first focusable item, UP either gives the key back to the caller, which
                // then drops the selection below, or wraps by searching again from past the end.
                if (selected >= 0 && selected == firstFocusable) {
                    if (!wrap) {
                        hasBeenHandledLocally = false;
                        break;
                    } else {
                        ((Widget) items.elementAt(selected)).setFocused(false);
                        selected = items.size();
                    }
                }
                // At this point we are about to modify the selection (either direct, or by scrolling)
                dirty = true;

                for (i = selected - 1; i >= 0; i--) {
                    selectedWidget = (Widget) items.elementAt(i);
                    if (selectedWidget.isFocusable()) {
                        selectedWidget.setFocused(true);
                        hasBeenHandledLocally = true;
                        break;
                    }
                }

                // No focusable item above: the view scrolls up by one item and the selection
                // stays.
                if (i < 0) {
                    // Scroll top:
                    if (firstVisible > 0) {
                        firstVisible--;

                        for (int iter = firstVisible; iter < items.size(); iter++) {
                            ((Widget) items.elementAt(iter)).setDirty(true);
                        }
                    }
                } else {
                    // The selection was moved to an item before currently selected one
                    if (selected < items.size()) {
                        ((Widget) items.elementAt(selected)).setFocused(false);
                    }
                    selected = i;
                }

                // Dirties all widgets starting from previous/current selection to the end of the list:
                for (int iter = Math.max(selected, 0); iter < items.size(); iter++) {
                    ((Widget) items.elementAt(iter)).setDirty(true);
                }

                // Clears the past-the-end marker set for wrapping when no item was found.
                if (selected >= items.size()) {
                    selected = -1;
                }
                break;
            case Canvas.DOWN:
                hasBeenHandledLocally = false;
                i = selected + 1;
                while ((i < items.size()) && items.size() > 0) {
                    Widget curItem = (Widget) items.elementAt(i);
                    if (curItem.isFocusable()) {
                        hasBeenHandledLocally = true;
                        break;
                    }
                    i++;
                }
                int lastFocusable = -1;
                i = 0;
                {
                    Enumeration iter = items.elements();
                    while (iter.hasMoreElements()) {
                        Widget w = (Widget) iter.nextElement();
                        if (w.isFocusable()) {
                            lastFocusable = i;
                        }
                        i++;
                    }
                }
                // At or beyond the last focusable item, DOWN either gives the key back or wraps to
                // the top. Selected -1 makes the search below start at item 0.
                if (selected >= lastFocusable && selected >= 0) {
                    if (!wrap) {
                        hasBeenHandledLocally = false;
                        break;
                    } else {
                        ((Widget) items.elementAt(selected)).setFocused(false);
                        for (int idx = 0; idx < firstVisible; idx++) {
                            ((Widget) items.elementAt(idx)).setDirty(true);
                        }
                        firstVisible = 0;
                        selected = -1;
                    }
                }
                // At this point we are about to modify the selection (either direct, or by scrolling)
                dirty = true;
                for (i = selected + 1; i < items.size(); i++) {
                    selectedWidget = (Widget) items.elementAt(i);
                    if (selectedWidget.isFocusable()) {
                        selectedWidget.setFocused(true);
                        hasBeenHandledLocally = true;
                        break;
                    }
                }

                // Unfocuses the old item only when a new one was found, so scrolling keeps the
                // current focus.
                if (selected != -1 && i < items.size()) {
                    ((Widget) items.elementAt(selected)).setFocused(false);
                }

                if (i < items.size()) {
                    selected = i;
                } else {
                    // Scrolled to the end:
                    if (lastVisible < (items.size() - 1)) {
                        firstVisible++;

                        for (int iter = firstVisible; iter < items.size(); iter++) {
                            ((Widget) items.elementAt(iter)).setDirty(true);
                        }
                    }
                }

                // Dirties all widgets starting from previous selection:
                for (int iter = Math.max(selected, 0); iter < items.size(); iter++) {
                    ((Widget) items.elementAt(iter)).setDirty(true);
                }
                break;
            default:
                break;
        }

        if (!hasBeenHandledLocally) {
            selectedWidget = null;
            /**
             * If the menu was not able to handle the
             * keystroke locally, then we have to loose
             * focus from the current item if it is
             * focusable.
             */
            if (selected >= 0 && selected < items.size()) {
                ((Widget) items.elementAt(selected)).setFocused(false);
                setSelectedIndex(-1);
                dirty = true;
            }
        }
        
        // These keys are always passed on to the caller
        if (key == -6 || key == -7 || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
            // Any selection change made above stays in effect even though false is returned.
            hasBeenHandledLocally = false;
        }
        
        if (dirty) {
            invalidateParent();
        }
        return hasBeenHandledLocally;
    }
    
    public final boolean isFocusable() {
        return true;
    }

    public void setFocused(boolean b) {
        super.setFocused(b);

        Widget item;
        // On gaining focus without a selection, item 0 is selected only if it is focusable;
        // otherwise nothing gets the focus.
        if (b && (selected == -1) && items.size() > 0) {
            item = (Widget) items.elementAt(0);
            if (item.isFocusable()) {
                selected = 0;
                item.setFocused(b);
            }
        }
        // Passes the focus state on, so losing focus also unfocuses the selected item.
        if (selected >= 0 && selected < items.size()) {
            ((Widget) items.elementAt(selected)).setFocused(b);
        }
    }

    public void setFixedHeight(int height) {
        // -1 means no fixed height and anything lower is clamped to it; 0 is kept as a fixed zero
        // height.
        if (height < -1) {
            height = -1;
        }
        fixedHeight = height;
    }

	public void addItem(Widget item) {
		items.addElement(item);
		// New items take the current container; setContainer later updates all of them.
		item.setContainer(container);
		item.setOwner(this);
		item.setDirty(true);
		dirty = true;
		// Clears the cached preferred height so it is recomputed with the new item.
		preferredHeight = -1;
	}

	public final Vector getItems(){
		return items;
	}

    /**
     * A widget not in the list gives index -1. Nothing is removed and -1 is returned, but the
     * container is still marked dirty.
     */
    public int removeItem(Widget w) {
        dirty = true;        
        w.setDirty(true);
        int index = indexOfItem(w);
        removeItemAt(index);
        return index;
    }

    public final Widget removeItemAt(int index) {
        if ((index >= 0) && (index < items.size())) {
            /**
             * Shift the indexes that follow the removed item:
             */
            if (index < firstVisible) {
                firstVisible--;
            }

            if (index < lastVisible) {
                lastVisible--;
            }

            // Keeps selected on the same widget. When the selected item itself is removed,
            // selected stays put and now names its successor.
            if (selected > index) {
                selected--;
            }

            // At this point the possible 'selected' element is still pointing to the same object,
            // but if the currently selected item (or one below it) is removed then the selection is lost:
            Widget removed = (Widget) items.elementAt(index);
            // Unfocused before removal so a removed widget never keeps the focus.
            removed.setFocused(false);

            items.removeElementAt(index);
            if (this.container != null) {
                this.container.removeDirtyItem(removed);
            }
            if (selected >= items.size()) {
                // Cleared before the call because setSelectedIndex would otherwise unfocus the
                // item at the old index, which is now past the end of the Vector and would throw.
                selected = -1;
                setSelectedIndex(index - 1);
            }

            int maxIndex;

            // Calculate the first index of widgets that should be made dirty: if any selected then from the selection or 'index', whichever is lower, otherwise all from 'index':                            
            if (selected < 0) {
                maxIndex = index;
            } else {
                maxIndex = Math.min(index, selected);
            }

            for (int iter = maxIndex; iter < items.size(); iter++) {
                ((Widget) items.elementAt(iter)).setDirty(true);
            }

            // Reached only when the selected item was removed and a successor took its slot. The
            // focus moves to the first focusable item from that slot on.
            if (index == selected) {
                // The selection is lost. Select the next focusable item to get the focus back to the screen:
                for (int iter = selected; iter < items.size(); iter++) {
                    Widget curItem = (Widget) items.elementAt(iter);
                    if (curItem.isFocusable()) {
                        setSelectedIndex(iter);
                        break;
                    }
                }
            }
            dirty = true;
            return removed;
        }
        return null;
    }

    public final void insertFirst(Widget w, int index) {
        if (0 > items.size()) {
            return;
        }
        
        // Moves the selection by one so it still names the same widget after the insert at
        // position 0.
        if (selected >= 0 && selected < items.size()) {
            ((Widget) items.elementAt(selected)).setFocused(false);
            if (selected < items.size()) {
                selected++;
            }
        }
        
        items.insertElementAt(w, 0);
        
        if (selected >= 0) {
            ((Widget) items.elementAt(selected)).setFocused(true);
        }
        
        for (int idx = 1; idx < items.size(); idx++) {
            ((Widget) items.elementAt(idx)).setDirty(true);
        }

        
        w.setOwner(this);
        w.setContainer(container);
        dirty = true;
    }
    
    public void clear() {
        // Unfocuses the selected item while it can still be reached by index.
        if (selected >= 0 && selected < items.size()) {
            ((Widget) items.elementAt(selected)).setFocused(false);
        }
        items.removeAllElements();
        // setDirty also drops the cached preferred height.
        this.setDirty(true);
        selected = -1;
        firstVisible = 0;
    }

    /**
     * Indices outside -1 to size-1 are ignored, though the owner is still told this container
     * holds the focus. -1 clears the selection.
     */
    public final void setSelectedIndex(int index) {
        Widget w = null;
        if (owner != null) {
            this.owner.setFocusChild(this);
        }
        if ((index >= -1) && (index < items.size())) {
            if (selected != -1) {
                w = (Widget) items.elementAt(selected);
                w.setFocused(false);
                w.setDirty(true);
            }
            selected = index;
            if (selected != -1) {
                w = (Widget) items.elementAt(index);
                w.setFocused(true);
                w.setDirty(true);
            }
            if (selected > lastVisible) {
                lastVisible = selected;
            }
        }

    }

    public Widget getFocusedLeaf() {
        // Without a valid selection this container is the leaf; otherwise the search descends into
        // the selected item.
        if (this.selected < 0 || items.size() < (selected + 1)) {
            return this;
        } else {
            Widget focusedWidget = (Widget) items.elementAt(selected);
            return focusedWidget.getFocusedLeaf();
        }
    }

	public final void selectItem(Widget item) {
		int index = indexOfItem(item);
		// An item not in the list gives -1 and clears the selection. The owner is told again below
		// because setSelectedIndex is skipped when the item is already selected.
		if (index != selected) {
			setSelectedIndex(index);
		}
		if (owner != null) {
			owner.setFocusChild(this);
		}
	}

	/**
	 * Returns true, if the widget given as argument is a member of this menu container element
	 */
	public final boolean containsItem(Widget item){
		return UiUtil.contains(items, item);
	}

	public Vector getChildren() {
		return items;
	}

	public void setFocusChild(Widget child) {
		selectItem(child);
	}

	public boolean containsChild(Widget child) {
		return containsItem(child);
	}

    public final void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public final int getSelectedIndex() {
        return selected;
    }
    
    private int indexOfItem(Widget w) {
        return items.indexOf(w);
    }
    
}
