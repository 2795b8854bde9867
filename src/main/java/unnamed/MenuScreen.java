/*
 * A full-screen list of widgets with a title bar on top, a two-label soft key bar at the bottom, a
 * stack of open popup lists, and one separate soft-key menu (activePopup). Keys enter through
 * handleKey, which sends them to the topmost popup, the open soft-key menu, the soft key actions,
 * the focused item and finally up/down focus movement, in that order. Nearly every change marks
 * widgets dirty and calls refreshLayout, which hands the screen to the Display singleton.
 * paintScreen then redraws only dirty parts and works out the soft key labels from the same popup
 * state that the key handling reads. It also stores the Graphics that the later height and region
 * calculations use.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends ItemList implements FocusGroup, CommandListener {

    public void onShow() {}

    public void onHide() {}

    /**
     * The soft-key menu, kept outside popupList and drawn at the bottom when showing. Its item
     * count decides what keys -7 and -6 do and which labels paintScreen shows.
     */
    public ItemList              activePopup;
    /**
     * Set during setMenuItem and during keyRepeat bursts and restored afterwards. Read through
     * isUpdating.
     */
    public boolean                updating                   = false;
    // Set after a popup key press so the list is repainted on the next paint.
    boolean                    repaintPending             = false;
    /**
     * Like repaintPending, this makes paintScreen repaint the list even while a popup is open. It
     * is cleared after that paint.
     */
    boolean                    forceRepaint               = false;
    private Display            display                    = null;
    /**
     * Stack of open popups. The last element is the topmost: it receives keys and its
     * leftText/rightText become the soft key labels.
     */
    public Vector               popupList;
    public Label                titleLabel;

    /**
     * The arrow images are drawn at both ends of the title bar, and their height sets the title
     * bar height in the constructor.
     */
    protected Image             leftArrow                  = Display.getInstance().leftArrowImage;

    protected Image             rightArrow                 = Display.getInstance().rightArrowImage;

    /**
     * One-pixel strip in row 0 of the title bar, painted with color 0 by the constructor.
     */
    private ColorBar           titleBackground            = new ColorBar(1);

    public RowContainer         titleBar                   = null;

    /**
     * Two columns at 50 each, holding the left and right soft key labels.
     */
    public RowLayout            softKeyBar                 = new RowLayout(2);

    public Label                leftSoftKey                = new Label("");

    public Label                rightSoftKey               = new Label("");
    public MenuScreen parentScreen = null;
    /**
     * The Graphics from the last paintScreen call. Height queries in handleMenuKey, repaintRegion
     * and invalidateSize pass it on, and repaintRegionExcept reads its clip, so they expect at
     * least one paint to have happened.
     */
    public Graphics             graphics;
    /**
     * Dirty widgets, most recently added first. setDirty and paintScreen remove entries from it.
     */
    private Vector redrawQueue = new Vector(10);
    public boolean active = true;

    /**
     * Re-entrancy guard for refreshLayout. A call made while a refresh is running only sets
     * layoutPending, and one extra refresh then follows.
     */
    private boolean            layoutBusy                 = false;
    private boolean            layoutPending              = false;

    /**
     * Builds the title row (the colour strip, then the title label) and the soft key row. It
     * styles all three labels from Theme and sizes the screen to the display area with nothing
     * focused.
     */
    public MenuScreen() {
        super("Screen");
        titleLabel = new Label("");
        leftSoftKey.setFocusable(true);
        rightSoftKey.setFocusable(true);
        titleLabel.setFocusable(true);
        frameWidth = 0;
        // The title row is the arrow height plus 2, so a 10-pixel arrow gives a 12-pixel row.
        int barHeight = leftArrow.getHeight() + 2;
        titleBar = new RowContainer(2, barHeight);               // size of title bar with text
        titleBackground.setForeground(0);
        titleBar.setElement(titleBackground, 0, 1, Widget.WRAP);
        titleBar.setElement(titleLabel, 1, barHeight, Widget.WRAP);          // setElement - specify an element in the table.
        titleLabel.setContainer(this);
        titleLabel.setBackground(Theme.barBackground);
        titleLabel.setForeground(Theme.barForeground);
        titleLabel.font = Theme.barFont;
        titleLabel.alignment = Graphics.HCENTER;
        items = new Vector();
        popupList = new Vector();
        display = Display.getInstance();
        // -1 means no item is focused. handleKey, removeMenuItemAt and paintScreen all test
        // focusIndex >= 0 before indexing items.
        focusIndex = -1;
        preferredWidth = Display.getInstance().getWidth();
        preferredHeight = Display.getInstance().getAreaHeight();
        softKeyBar.selectable = false;
        softKeyBar.setFocusable(false);
        softKeyBar.setElement(leftSoftKey, 0, 50, Widget.FILL);
        softKeyBar.setElement(rightSoftKey, 1, 50, Widget.FILL);
        leftSoftKey.setContainer(this);
        rightSoftKey.setContainer(this);
        leftSoftKey.setBackground(Theme.barBackground);
        leftSoftKey.setForeground(Theme.barForeground);
        leftSoftKey.font = Theme.barFont;
        leftSoftKey.alignment = Graphics.LEFT;
        rightSoftKey.setBackground(Theme.barBackground);
        rightSoftKey.setForeground(Theme.barForeground);
        rightSoftKey.font = Theme.barFont;
        rightSoftKey.alignment = Graphics.RIGHT;
        // The screen is its own container, like the labels and items attached to it.
        container = this;
    }

    /**
     * Appends the item, attaches it to this screen, and returns its new index, which is size - 1
     * after the append.
     */
    public final int addMenuItem(Widget item) {
        this.getItems().addElement(item);
        item.setContainer(this);
        item.setOwner(this);
        item.setDirty(true);
        refreshLayout();
        return this.getItems().size() - 1;
    }

    /**
     * Pushes the menu on top of the popup stack, so it receives keys next and is painted above
     * earlier popups.
     */
    public final void showPopup(ItemList menu) {
        popupList.addElement(menu);
        menu.setDirty(true);
        menu.setContainer(this);
        refreshLayout();
    }

    /**
     * Closes and detaches the popup and marks everything its rectangle covered as dirty.
     * refreshLayout runs even when the popup was not in the list.
     */
    public final void removePopup(ItemList popup) {
        if (popup != null && popupList.contains(popup)) {
            popup.setOpen(false);
            popup.screen = null;
            popupList.removeElement(popup);
            // Mark everything under the closed popup for repainting.
            repaintRegion(
                    new int[]{popup.posX, popup.posY, popup.posX + popup.preferredWidth, popup.posY + popup.getPreferredHeight(graphics)}
            );
        }
        refreshLayout();
    }

    /**
     * Closes every stacked popup and marks each popup's area dirty before emptying the stack.
     * activePopup is left alone.
     */
    public final void clearPopups() {
        for (Enumeration pl = popupList.elements(); pl.hasMoreElements();) {
            ItemList popup = (ItemList) pl.nextElement();
            popup.setOpen(false);
            popup.screen = null;
            // Mark everything under the closed popup for repainting.
            repaintRegion(
                    new int[]{popup.posX, popup.posY, popup.posX + popup.preferredWidth, popup.posY + popup.getPreferredHeight(graphics)}
            );

        }
        popupList.removeAllElements();
        refreshLayout();
    }

    public final boolean containsPopup(ItemList popup) {
        return popupList.contains(popup);
    }

    /**
     * pos may equal the current size, which appends. If the item lands at or before the focused
     * index, focus moves up by one so the same widget stays focused. For example, with focus on 3
     * and an insert at 1, focus becomes 4.
     */
    public final void insertMenuItem(int pos, Widget item) {
        if (pos < 0 || pos > this.getItems().size()) {
            throw new ArrayIndexOutOfBoundsException("Invalid menu pos: " + this.getItems() + ", " + this.getItems().size());
        }
        int old = focusIndex;
        this.getItems().insertElementAt(item, pos);
        if (pos <= old) {
            setFocusIndex(++old);
        }
        item.setContainer(this);
        item.setOwner(this);
        item.setDirty(true);
        // Every item from pos on has shifted down one slot, so each must be redrawn.
        for (int i = pos; i < this.getItems().size(); i++) {
            ((Widget) this.getItems().elementAt(i)).setDirty(true);
        }
        refreshLayout();
    }

    /**
     * Items after pos shift up and are redrawn. Focus at or after pos drops by one: removing index
     * 2 while 2 is focused moves focus to 1, and removing 0 while 0 is focused leaves -1, meaning
     * no focus. The visible range is then clamped to the shorter list.
     */
    public final Widget removeMenuItemAt(int pos) {
        Widget item = super.removeMenuItemAt(pos);
        for (int i = pos; i < this.getItems().size(); i++) {
            ((Widget) this.getItems().elementAt(i)).setDirty(true);
        }
        if (focusIndex >= pos) {
            focusIndex--;
        }
        if (firstVisible > this.getItems().size() - 1) {
            firstVisible = 0;
        }
        if (lastVisible > this.getItems().size() - 1) {
            lastVisible = this.getItems().size() - 1;
        }
        refreshLayout();
        return item;
    }

    /**
     * Returns false and changes nothing when the widget is not in the list.
     */
    public final boolean removeMenuItem(Widget item) {
        int pos = indexOfItem(item);
        if (pos >= 0) {
            removeMenuItemAt(pos);
            return true;
        }
        return false;
    }

    /**
     * Scrolls back to the top after the superclass clears the selection.
     */
    public final void resetSelection() {
        super.resetSelection();
        firstVisible = 0;
        lastVisible = 0;
        refreshLayout();
    }

    public final Widget setMenuItem(int pos, Widget item) {
        // updating is forced true during the superclass replacement and then restored to its
        // earlier value rather than simply cleared.
        boolean oldUpdating = isUpdating();
        updating = true;
        Widget ret = super.setMenuItem(pos, item);
        updating = oldUpdating;
        item.setContainer(this);
        item.setOwner(this);
        refreshLayout();
        return ret;
    }

    /**
     * null is accepted and removes the soft-key menu. paintScreen then shows no right label unless
     * a popup is open.
     */
    public final void setActivePopup(ItemList popup) {
        activePopup = popup;
        if (activePopup != null) {
            activePopup.setContainer(this);
        }
    }

    public final ItemList getActivePopup() {
        return activePopup;
    }

    /**
     * Returns whether the key was used. Any exception thrown while handling is swallowed, and the
     * consumed value reached so far is returned.
     */
    public boolean handleKey(int code) {
        Widget item = null;
        boolean consumed = false;

        try {
            // While popups are stacked, every key goes to the topmost one and nothing else sees
            // it.
            if (popupList.size() > 0) {
                handleMenuKey(((ItemList) popupList.elementAt(popupList.size() - 1)), code);
                consumed = true;
                repaintPending = true;
            } else {
                // An open soft-key menu takes every key and returns at once, so focus and item
                // handling are skipped.
                if (activePopup != null && activePopup.showing) {
                    handleMenuKey(activePopup, code);
                    consumed = true;
                    repaintPending = true;
                    return consumed;
                }

                if (code == -7) {

                    // With two menu items and no popup on the focused item, -7 selects item 0
                    // directly. This matches paintScreen, which then puts item 0's text on the
                    // right label. If the focused item has a popup, the left label is taken, so
                    // two items open as a list instead.
                    if (activePopup != null) {
                        int popupSize = activePopup.getItems().size();
                        Widget focusedItem = null;
                        ItemList focusedItemParent = null;
                        if (focusIndex >= 0 && focusIndex < items.size()) {
                            focusedItem = (Widget) this.getItems().elementAt(focusIndex);
                            focusedItem = focusedItem.getFocusedLeaf();
                        }
                        if (focusedItem != null) {
                            focusedItemParent = focusedItem.getPopup();
                        } else {
                            if (focusIndex >= 0 && focusIndex < items.size()) {
                                focusedItemParent = ((Widget) this.getItems().elementAt(focusIndex)).getPopup();
                            }
                        }
                        if (popupSize == 2 && focusedItemParent == null) {
                            onItemSelected((Widget) activePopup.getItems().elementAt(0));
                        } else if (popupSize > 1) {
                            activePopup.setOpen(true);
                            refreshLayout();
                        } else if (popupSize == 1) {
                            onItemSelected((Widget) activePopup.getItems().elementAt(0));
                        }
                    }
                    // -7 counts as consumed even when there is no soft-key menu, so the focused
                    // item never receives it.
                    consumed = true;

                }

                else if (code == -6) {

                    // -6 opens the focused leaf's popup, or else the focused item's own popup.
                    if (focusIndex >= 0 && focusIndex < items.size()) {
                        item = ((Widget) this.getItems().elementAt(focusIndex)).getFocusedLeaf();
                        ItemList focusedItemParent = null;


                        if (item != null) {
                            focusedItemParent = item.getPopup();
                        } else {
                            focusedItemParent = ((Widget) this.getItems().elementAt(focusIndex)).getPopup();
                        }

                        if (focusIndex >= 0 && focusedItemParent != null) {
                            if (focusedItemParent.preferredWidth == 0) {
                                // A popup without a width is centred: the display width minus
                                // twice posX. For example, posX 10 on a 240-wide display gives
                                // 220.
                                focusedItemParent.preferredWidth =
                                        Display.getInstance().getWidth() - ((focusedItemParent.posX) << 1);

                            }
                            // A popup with one item is not opened. Its item is selected at once,
                            // matching the single item's text that paintScreen shows on the left
                            // label.
                            if (focusedItemParent.getItems().size() > 1) {
                                showPopup(focusedItemParent);
                            } else if (focusedItemParent.getItems().size() == 1) {
                                onItemSelected((Widget) focusedItemParent.getItems().elementAt(0));
                            }
                        } else {
                            // With no popup on the focus, -6 selects menu item 1, the item
                            // paintScreen shows on the left label when the menu has two items.
                            if (activePopup != null && activePopup.getItems().size() == 2) {
                                onItemSelected((Widget) activePopup.getItems().elementAt(1));
                            }
                        }
                    } else {
                        //Softkey actions when all items are unselected
                        if (activePopup != null) {
                            // With nothing focused, only a two-item menu gives -6 a meaning.
                            int popupSize = activePopup.getItems().size();
                            if (popupSize == 2) {
                                onItemSelected((Widget) activePopup.getItems().elementAt(1));
                            }
                        }

                    }
                }
                // -6 is not marked consumed above, so it also reaches the focused item here, as
                // does every other key.
                if (!consumed && focusIndex >= 0) {
                    item = (Widget) this.getItems().elementAt(focusIndex);
                    consumed = item.handleKey(code);

                }

                // The game action is computed even when the key was consumed, because the FIRE
                // check below runs either way.
                int action = display.getGameAction(code);
                if (!consumed) {

                    switch (action) {
                        case Canvas.UP:
                            if (focusIndex != 0) {
                                int i = 0;
                                if (focusIndex >= 0) {
                                    i = focusIndex - 1;
                                }
                                // The index findFocusable returns becomes the focus only if that
                                // item is focusable. Otherwise the list scrolls back to the top
                                // and the items up to lastVisible are redrawn.
                                if ((i = findFocusable(i, false)) >= 0 && i < this.getItems().size()) {
                                    if (((Widget) this.getItems().elementAt(i)).isFocusable()) {
                                        if (focusIndex >= 0) {
                                            ((Widget) this.getItems().elementAt(focusIndex)).setFocused(false);
                                        }
                                        focusIndex = i;
                                        ((Widget) this.getItems().elementAt(focusIndex)).setFocused(true);
                                    } else {
                                        firstVisible = 0;
                                        for (int k = 0; k <= lastVisible; k++) {
                                            ((Widget) this.getItems().elementAt(k)).setDirty(true);
                                        }
                                    }
                                }
                                refreshLayout();
                            }
                            break;


                        case Canvas.DOWN:
                            if (focusIndex != this.getItems().size() - 1) {
                                int index = 0;
                                if (focusIndex >= 0) {
                                    index = focusIndex + 1;
                                }
                                // Moving down from no focus starts the search at index 0.
                                if ((index = findFocusable(index, true)) >= 0 && index < this.getItems().size()) {
                                    if (((Widget) this.getItems().elementAt(index)).isFocusable()) {
                                        if (focusIndex >= 0) {
                                            ((Widget) this.getItems().elementAt(focusIndex)).setFocused(false);
                                        }
                                        focusIndex = index;
                                        ((Widget) this.getItems().elementAt(focusIndex)).setFocused(true);
                                    } else {
                                        if (lastVisible < this.getItems().size() - 1) {
                                            // When the found item cannot take focus, the list
                                            // scrolls. The heights of all items below lastVisible
                                            // are summed, and top items are dropped until that sum
                                            // is covered. For example, hidden heights 20 + 30 = 50
                                            // with top items of 40 each: after one drop 10
                                            // remains, after two it is -30, so firstVisible
                                            // advances by 2.
                                            int itemheight = 0;

                                            for (int k = lastVisible + 1; k < this.getItems().size(); k++) {
                                                itemheight += ((Widget) this.getItems().elementAt(k)).getPreferredHeight(graphics);
                                            }

                                            // Scroll down until the remaining items fit.
                                            do {
                                                itemheight -= ((Widget) this.getItems().elementAt(firstVisible)).getPreferredHeight(graphics);
                                                firstVisible++;
                                            } while (itemheight > 0);

                                            // Every item from the new top is redrawn, because all
                                            // of them moved up.
                                            for (int k = firstVisible; k < this.getItems().size(); k++) {
                                                ((Widget) this.getItems().elementAt(k)).setDirty(true);
                                            }
                                        }
                                    }
                                }
                                refreshLayout();
                            }
                            break;

                    }
                }

                // FIRE on a focused item reports its focused leaf through onItemChanged, even when
                // the item already consumed the key.
                if (action == Canvas.FIRE && focusIndex >= 0) {
                    Widget leaf = ((Widget) this.getItems().elementAt(focusIndex));
                    leaf = leaf.getFocusedLeaf();
                    if (leaf != null) {
                        onItemChanged(leaf);
                    }
                    consumed = true;
                }
            }
        } catch (Exception e) {
        }
        return consumed;
    }

    /**
     * Runs one key inside a popup: -7 closes it, and otherwise the popup picks an item for the key
     * and the item is selected on -7 or FIRE.
     */
    final void handleMenuKey(ItemList menu, int code) {
        // Soft key -7 closes the popup.
        if (code != -6 && display.getGameAction(code) != Canvas.FIRE && code == -7) {
            // Only code -7 reaches this branch. The popup's rectangle is marked dirty before
            // removePopup detaches it.
            menu.setOpen(false);
            if (menu != null) {
                repaintRegion(
                        new int[]{menu.posX, menu.posY, menu.posX + menu.preferredWidth, menu.posY + menu.getPreferredHeight(graphics)}
                );
            }
            if (menu.parentMenu != null) {
                menu.parentMenu.screen = null;
            }
            removePopup(menu);
            refreshLayout();
            return;
        }
        // Soft key -6 selects like -7 inside the popup.
        if (code == -6) {
            // The rewrite happens after the close check, so -6 acts as "select" inside a popup
            // rather than "close".
            code = -7;
        }
        int action = display.getGameAction(code);

        // Returns null when the key does not pick an item, in which case nothing else happens.
        Widget item = menu.getItemForKey(code, action);
        if (item != null) {
            boolean showing = menu.showing;
            // Choosing a leaf item (one with no popup of its own) closes an open menu. List items
            // whose bottom edge reaches the menu top are redrawn. For example, with a 12-pixel
            // title, 20-pixel items and a menu at y 40, the first item ends at 32 and stays, while
            // the second ends at 52 and is redrawn.
            if (item.getPopup() == null) {
                if (showing) {
                    menu.setOpen(false);
                    int menuposy = menu.posY;
                    int runningHgt = titleBar.getPreferredHeight(graphics);
                    for (int i = firstVisible; i < this.getItems().size(); i++) {
                        Widget m = (Widget) this.getItems().elementAt(i);

                        runningHgt = runningHgt + m.getPreferredHeight(graphics);
                        if (runningHgt >= menuposy) {
                            m.setDirty(true);
                        }
                    }
                    // Choosing a leaf in any popup also closes the soft-key menu.
                    if (activePopup != null) {
                        activePopup.setOpen(false);
                        activePopup.screen = null;
                    }
                }
                refreshLayout();
            }
            // Other keys only move within the popup and never select.
            if (code == -7 || action == Canvas.FIRE) {
                onItemSelected(item);
            }
            // The popup is removed only after onItemSelected has run, so the handler still finds
            // it in popupList.
            if (item.getPopup() == null) {
                if (showing) {
                    removePopup(menu);
                }
                refreshLayout();
            }
        }
    }

    /**
     * Always returns true. A failed refresh clears both flags, so any request that came in during
     * it is dropped rather than retried.
     */
    public boolean refreshLayout() {
        if (!layoutBusy) {
            try {
                layoutBusy = true;
                display.refresh(this);
                layoutBusy = false;
            } catch (Exception e) {
                layoutBusy = false;
                layoutPending = false;
            }
            // Exactly one follow-up refresh covers any number of requests that arrived during the
            // first one.
            if (layoutPending) {
                layoutPending = false;
                return refreshLayout();
            }
        } else {
            layoutPending = true;
        }
        return true;
    }

    public final boolean paintScreen(Graphics g) {
        changed = false;
        graphics = g;
        // The screen height is re-read from the display on every paint.
        preferredHeight = Display.getInstance().getAreaHeight();

        // Height reserved for the soft key bar: the bar font height plus 4. h below is the display
        // area height minus this.
        int barHgt = Theme.barFont.getHeight() + 4;

        int titleHeight = (titleBar != null ? titleBar.getPreferredHeight(g) : 0);

        Font oldFont = g.getFont();
        // The title is redrawn only when dirty. The arrows are centred vertically: a 16-pixel
        // title with 10-pixel arrows gives an offset of 3. The right arrow is placed leftArrow's
        // width in from the right clip edge.
        if (titleBar != null && titleBar.isDirty()) {
            int oldColor = g.getColor();
            g.setColor(Theme.barBackground);

            g.fillRect(0, 0,
                    g.getClipWidth(),
                    titleHeight);

            int ySpace = 0;
            ySpace = (titleHeight - leftArrow.getHeight()) / 2;

            int xSpace = g.getClipWidth();
            titleBar.paint(g, xSpace, titleHeight);
            g.drawImage(leftArrow, 0, ySpace, Graphics.TOP | Graphics.LEFT);
            g.drawImage(rightArrow, g.getClipWidth() - leftArrow.getWidth(),
                    ySpace, Graphics.TOP | Graphics.LEFT);
            g.setColor(oldColor);
            changed = true;
        }

        int h = this.display.getAreaHeight() - barHgt;

        int w = display.getWidth();
        // From here the list paints in local coordinates, with y 0 just under the title and
        // clipped to the space above the soft key bar.
        g.setClip(0, titleHeight, w, h - titleHeight);
        g.translate(0, titleHeight);
        boolean hasOpenMenu = (activePopup != null && activePopup.showing || popupList.size() > 0);
        // While a popup is open, the list is painted only on a key-driven or forced repaint, so
        // the popup is not painted over on other frames.
        if (!hasOpenMenu || repaintPending || forceRepaint) {
            repaintPending = false;
            forceRepaint = false;
            paint(g, w, h - titleHeight);
            removeDirtyItem(this);
            // When the list is scrolled to its last item, the empty area below it is filled. For
            // example, a 200-pixel list area with 150 pixels of items fills 51 rows starting at y
            // 150.
            if (lastVisible == this.getItems().size() - 1) {
                // Fill the empty area below the last item.
                g.setColor(backgroundColor >= 0 ? backgroundColor : Theme.defaultBackground);
                int maxY = h - titleHeight;
                int usedY = 0;
                for (int i = firstVisible; i <= lastVisible; i++) {
                    usedY += ((Widget) this.getItems().elementAt(i)).getPreferredHeight(g);
                }
                g.translate(-g.getTranslateX(), titleHeight + usedY - g.getTranslateY());
                int hgt = maxY + 1 - usedY;
                if (!scrollNeeded) {
                    g.fillRect(1, 0, w, hgt);
                } else {
                    // With scrollNeeded set, the fill leaves the rightmost 8 columns untouched.
                    g.fillRect(1, 0, w - 7 - 1, hgt);
                }

                // The fill may have covered popup areas, so every popup is marked for redraw.
                if (activePopup != null) {
                    activePopup.setDirty(true);
                }
                for (Enumeration e = popupList.elements(); e.hasMoreElements();) {
                    ItemList il = ((ItemList) e.nextElement());
                    il.setDirty(true);
                }

                changed = true;
            }
        }
        // The soft-key menu is anchored at x 29 with its bottom at h, and its height is capped at
        // half of h. For example, with h 280 a 200-pixel menu is cut to 140 and starts at y 140.
        // posX and posY are stored for the region checks.
        if (activePopup != null && activePopup.showing && activePopup.isDirty()) {
            activePopup.setDirty(true);
            int maxPopupHgt = h / 2;
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, titleHeight, w, h - titleHeight);
            int popupHgt = activePopup.getPreferredHeight(g);
            if (popupHgt > maxPopupHgt) {
                popupHgt = maxPopupHgt;
            }
            g.translate(29, h - popupHgt);
            activePopup.posX = 29;
            activePopup.posY = h - popupHgt;
            activePopup.paint(g, w - 29, h - maxPopupHgt);
            changed = true;
        }

        boolean popupPresent = false;
        // Stacked popups are painted in list order at absolute positions, so later ones cover
        // earlier ones. Each is pushed down to at least the title height and given the height left
        // above the soft key bar.
        for (Enumeration e = popupList.elements(); e.hasMoreElements();) {
            popupPresent = true;
            changed = true;

            int prevX = g.getTranslateX();
            int prevY = g.getTranslateY();
            ItemList el = (ItemList) e.nextElement();
            g.translate(-prevX, -prevY);

            // Keep the popup below the title bar.
            if (el.posY < titleHeight) {
                el.posY = titleHeight;
            }
            int maxY = display.getAreaHeight() - barHgt - el.posY;
            g.setClip(0, titleHeight, w, h - titleHeight);
            g.translate(el.posX, el.posY);
            if (el.isDirty()) {
                el.setDirty(true);
                el.paint(g, el.preferredWidth, maxY);
                el.setOpen(true);
            }

        }

        // The border is drawn around the list area in list coordinates.
        g.translate(-g.getTranslateX(), titleHeight - g.getTranslateY());
        g.setClip(0, 0, display.getWidth(), display.getAreaHeight());

        // Border
        g.setColor(Theme.COLOR_BORDER_MAIN);

        g.drawRect(0, 0, w - 1, h - titleHeight);

        g.translate(-g.getTranslateX(), -g.getTranslateY());
        // Moves the origin to the row just below the list, where the soft key bar is drawn.
        g.translate(0 - g.getTranslateX(), h + 1 - g.getTranslateY());

        String newLeftText = "";
        // With no popup open, the left label comes from the focused leaf's popup, or else the
        // focused item's popup. A single Label item shows its own text, and anything else shows
        // the select text. With no such popup the label stays blank.
        if (!popupPresent && (activePopup == null || !activePopup.showing)) {
            if (focusIndex >= 0) {
                Widget focusedItem = ((Widget) this.getItems().elementAt(focusIndex));
                focusedItem = focusedItem.getFocusedLeaf();
                ItemList leftmenu = null;
                if (focusedItem != null) {
                    leftmenu = focusedItem.getPopup();
                } else {
                    leftmenu = ((Widget) this.getItems().elementAt(focusIndex)).getPopup();
                }
                if (leftmenu != null) {
                    if (leftmenu.getItems().size() == 1) {
                        Widget w1 = (Widget) leftmenu.getItems().elementAt(0);
                        if (w1 instanceof Label) {
                            newLeftText = ((Label) w1).text;
                        } else {
                            newLeftText = Theme.selectText;
                        }
                    } else
                        newLeftText = Theme.selectText;
                }
            }

        } else {
            // While popups are open, the labels come from the open popup. For the soft-key menu
            // left and right are swapped: the left label shows its rightText.
            if (popupPresent) {
                newLeftText = ((ItemList) popupList.elementAt(popupList.size() - 1)).leftText;
            }
            if (activePopup != null && activePopup.showing) {
                newLeftText = activePopup.rightText;
            }
        }
        String newRightText = "";
        // The soft-key menu's items are cast to Label here. One item puts its text on the right;
        // two items fill both labels (right = item 0, left = item 1) only when the left label is
        // still blank. Any other count shows the menu text.
        if (activePopup != null && !activePopup.showing && !popupPresent) {
            if (activePopup.getItems().size() == 1) {
                newRightText = ((Label) activePopup.getItems().elementAt(0)).text;
            } else if (activePopup.getItems().size() == 2 && (newLeftText.length() == 0)) {
                newRightText = ((Label) activePopup.getItems().elementAt(0)).text;
                newLeftText = ((Label) activePopup.getItems().elementAt(1)).text;
            } else {
                newRightText = Theme.menuText;
            }
        } else if ((activePopup != null && activePopup.showing)
                || popupPresent) {

            if (popupPresent) {
                newRightText = ((ItemList) popupList.elementAt(popupList.size() - 1)).rightText;
            }


            if ((activePopup != null) && activePopup.showing) {
                newRightText = activePopup.leftText;
            }
        }
        // changed is set only when a label's text actually differs from what it already shows.
        if (newRightText.compareTo(rightSoftKey.text) != 0) {
            rightSoftKey.setText(newRightText);
            changed = true;
        }
        if (newLeftText.compareTo(leftSoftKey.text) != 0) {
            leftSoftKey.setText(newLeftText);
            changed = true;
        }
        // The soft key bar is repainted only while dirty.
        if (softKeyBar.isDirty()) {
            softKeyBar.paint(g, w, softKeyBar.getPreferredHeight(g));
        }
        g.setFont(oldFont);
        return changed;

    }


    public final String getTitle() {
        return titleLabel.text;
    }

    public final void setTitle(String title) {
        titleLabel.setText(title);
    }

    public final void invalidateSize(int newW, int newH) {

        // List space is the new height minus the title bar. Every item's height is requested again
        // and the item is marked dirty, and the list returns to the top.
        newH -= titleBar.getPreferredHeight(graphics);
        firstVisible = 0;
        for (Enumeration e = this.getItems().elements(); e.hasMoreElements();) {
            Widget item = (Widget) e.nextElement();
            item.getPreferredHeight(graphics);
            item.setDirty(true);
        }

        // Move popups back inside the new bounds.
        for (Enumeration e = popupList.elements(); e.hasMoreElements();) {
            // Popups that would now cross the bottom or right edge are shifted back in. For
            // example, with newH 200, a popup at y 150 that is 80 tall moves up to y 120.
            ItemList il = ((ItemList) e.nextElement());
            int total = il.posY + il.getPreferredHeight(graphics);
            if (total > newH) {
                il.posY -= total - newH;
            }
            total = il.posX + il.preferredWidth;
            if (total > newW) {
                il.posX -= total - newW;
            }
            if (il.posX >= newW && il.posY >= newH) {
                continue;
            }
            il.setDirty(true);
        }

        // Both bars always repaint after a size change.
        titleBar.setDirty(true);
        softKeyBar.setDirty(true);
    }

    //empty impl
    public void onItemSelected(Widget item) {
    }

    /**
     * Receives the focused leaf when FIRE is pressed in handleKey. It is empty here, like
     * onItemSelected, which receives soft key and popup selections.
     */
    public void onItemChanged(Widget item) {
    }

    public final Graphics getGraphics() {
        return graphics;
    }

    public final synchronized boolean isUpdating() {
        return updating;
    }

    public final void setUpdating(boolean up) {
        updating = up;
    }

    /**
     * Marks every visible item and popup that overlaps the rectangle as dirty. Items are measured
     * from the bottom of the title bar downward as full-width bands.
     */
    private void repaintRegion(int[] dirtyreg) {
        int dest = titleBar.getPreferredHeight(graphics);
        for (int k = firstVisible; k < this.getItems().size(); k++) {
            Widget item = (Widget) this.getItems().elementAt(k);
            dest = paintItemInRegion(item, dirtyreg, dest);
        }
        for (Enumeration e = popupList.elements(); e.hasMoreElements();) {
            ItemList il = ((ItemList) e.nextElement());
            repaintPopupRegion(il, dirtyreg);
        }
        if (activePopup != null && activePopup.showing) {
            repaintPopupRegion(activePopup, dirtyreg);
        }
    }

    /**
     * Returns the item's bottom y, which becomes the top of the next item's band.
     */
    private int paintItemInRegion(Widget item, int[] dirtyreg, int yReg) {
        int xReg = preferredWidth;
        int hReg = yReg + item.getPreferredHeight(graphics);
        int[] itemreg = new int[]{0, yReg, xReg, hReg};
        if (intersects(dirtyreg, itemreg)) {
            item.setDirty(true);
        }
        return hReg;
    }

    /**
     * Regions are {left, top, right, bottom}, not widths and heights. Touching edges count as
     * overlap: {0,0,10,10} and {10,5,20,8} meet at x 10 and return true.
     */
    private static boolean intersects(int[] reg1, int[] reg2) {
        int x1 = reg1[0];
        int y1 = reg1[1];
        int w1 = reg1[2];
        int h1 = reg1[3];
        int x2 = reg2[0];
        int y2 = reg2[1];
        int w2 = reg2[2];
        int h2 = reg2[3];
        if (w2 < x1 || w1 < x2) {
            return false;
        }
        if (h2 < y1 || h1 < y2) {
            return false;
        }
        return true;
    }

    /**
     * Same marking as repaintRegion, but skips one popup. The stored graphics' clip is widened to
     * the whole area during the work and restored afterwards.
     */
    public final void repaintRegionExcept(ItemList except, int[] dirtyreg) {
        Graphics g = graphics;
        int oldWid = g.getClipWidth();
        int oldHgt = g.getClipHeight();
        int oldX0 = g.getClipX();
        int oldY0 = g.getClipY();
        g.setClip(0, 0, Display.getInstance().getWidth(), Display.getInstance().getAreaHeight());
        int dest = titleBar.getPreferredHeight(g);
        for (int k = firstVisible; k < items.size(); k++) {
            Widget item = (Widget) this.getItems().elementAt(k);
            dest = paintItemInRegion(item, dirtyreg, dest);
        }
        // Unlike repaintRegion, the soft-key menu is checked before the stacked popups here.
        if (activePopup != null && activePopup != except && activePopup.showing) {
            repaintPopupRegion(activePopup, dirtyreg);
        }
        for (Enumeration e = popupList.elements(); e.hasMoreElements();) {
            ItemList il = ((ItemList) e.nextElement());
            if (il == except) {
                continue;
            }
            repaintPopupRegion(il, dirtyreg);
        }
        g.setClip(oldX0, oldY0, oldWid, oldHgt);
    }

    /**
     * Uses the popup's stored posX/posY, so it reflects where it was last painted.
     */
    private void repaintPopupRegion(ItemList il, int[] dirtyreg) {
        int xStart = il.posX;
        int xReg = xStart + il.preferredWidth;
        int yStart = il.posY;
        int hReg = yStart + il.getPreferredHeight(graphics);
        int[] itemreg = new int[]{xStart, yStart, xReg, hReg};
        if (intersects(dirtyreg, itemreg)) {
            il.setDirty(true);
        }
    }

    /**
     * The flag is passed to every popup and the soft-key menu. The title and soft key bars are
     * always marked dirty, even when vis is false.
     */
    public final void setDirty(boolean vis) {
        super.setDirty(vis);
        for (Enumeration e = popupList.elements(); e.hasMoreElements();) {
            Widget item = (Widget) e.nextElement();
            item.setDirty(vis);
        }
        if (activePopup != null) {
            activePopup.setDirty(vis);
        }
        titleBar.setDirty(true);
        softKeyBar.setDirty(true);
        // Queued dirty items are dropped because the whole screen state has just been reset.
        redrawQueue.removeAllElements();
    }

    /**
     * Extends lastVisible when focus moves past it, so the focused item counts as visible.
     */
    public final void setFocusIndex(int last) {
        super.setFocusIndex(last);
        if (last > lastVisible) {
            lastVisible = last;
        }
    }

    /**
     * A repeated up or down key moves five steps at once. updating is true during the burst, and
     * one final refreshLayout follows.
     */
    public final void keyRepeat(int keyCode) {
        int gameAct = Display.getInstance().getGameAction(keyCode);

        switch (gameAct) {
            case Canvas.UP:
            case Canvas.DOWN:
                updating = true;
                for (int i = 0; i < 5; i++) {
                    handleKey(keyCode);
                }
                updating = false;
                refreshLayout();
                break;

        }
    }

    /**
     * The item moves to the front of the queue and is never listed twice.
     */
    public final void addDirtyItem(Widget item) {
        removeDirtyItem(item);
        redrawQueue.insertElementAt(item, 0);
    }

    public final void removeDirtyItem(Widget item) {
        redrawQueue.removeElement(item);
    }

    /**
     * Returns the live queue, not a copy, so changes made by callers affect this screen.
     */
    public final Vector getDirtyItems() {
        return redrawQueue;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }


    public final void setParentScreen(MenuScreen s) {
        parentScreen = s;
    }

    public final MenuScreen getParentScreen() {
        return parentScreen;
    }

    public void commandAction(Command c, Displayable d) {
    }

    public void onDismiss() {
    }


}
