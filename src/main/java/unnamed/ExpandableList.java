/*
 * Builds a one-level collapsible list. Each group widget is wrapped in a panel that holds an icon
 * label, the widget and an optional separator bar, and that panel goes into the inherited item
 * list. The entries table maps each group widget to its GroupEntry (panel plus children vector),
 * and groupItems keeps the groups in display order. Pressing FIRE on a group toggles it: opening
 * inserts its children vector into the item list right after the group's panel, and closing
 * removes it. At most one group is open at a time, tracked by expandedItem, and rows from the
 * changed position onward are marked dirty so they repaint.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExpandableList extends MenuContainer {
    /**
     * Keyed by the group widget, not its panel; containsKey here is how focus and key handling
     * decide that a leaf is a group header.
     */
    private Hashtable entries = new Hashtable(5);
    private int bgColor = 12303291;
    /**
     * separatorWidth sets both the extra panel height and whether a separator row exists.
     * innerColor, leftMargin and the margins below reach the widgets only when positive, so -1 or
     * 0 leaves their own values.
     */
    private int indent = 0, separatorWidth = 2, innerColor = 11184810, leftMargin = -1;
    private boolean dirty2 = false;
    /**
     * The one open group, or null when every group is closed.
     */
    private Widget expandedItem = null;
    public Image icon = ItemList.arrowImage;
    private Image expandedIcon = Display.loadImage("/downimage.png");
    /**
     * Group widgets in display order, so a position here matches the panel's position in the item
     * list while nothing is open.
     */
    private Vector groupItems = new Vector();
    private int marginTop = -1, marginBottom = -1;

    public ExpandableList() {
        this.items = new ListModel();
    }

    public final int getPreferredHeight(Graphics g) {
        // With no fixed height, sums the rows and caps the total at two thirds of the screen area;
        // e.g. an area height of 300 gives (300<<1)/3 = 200, so 260 of content reports 200.
        if (this.fixedHeight == 0) {
            int total = 0;

            Enumeration elements = this.getItems().elements();
            while (elements.hasMoreElements()) {
                total += ((Widget) elements.nextElement()).getPreferredHeight(g);
            }

            // never taller than two thirds of the screen
            int maxHeight = (Display.getInstance().getAreaHeight() << 1) / 3;
            if (total > maxHeight) {
                total = maxHeight;
            }

            this.preferredHeight = total;
            return this.preferredHeight;
        }

        return super.getPreferredHeight(g);
    }

    /**
     * Row 0 of the panel is a two-cell layout of icon label and widget, and row 1 is the optional
     * separator. The panel height is the widget height plus the separator, e.g. 20 + 2 = 22.
     */
    public final void addItem(Widget item) {
        int rows = this.separatorWidth > 0 ? 2 : 1;
        MenuScreen screen = this.container;
        // Falls back to the first registered screen when not yet attached, because a Graphics is
        // needed to measure the widget.
        if (screen == null) {
            screen = (MenuScreen) Display.getInstance().getScreens().elementAt(0);
        }

        Graphics g = screen.getGraphics();
        RowContainer panel = new RowContainer(rows, item.getPreferredHeight(g) + (this.separatorWidth >= 0 ? this.separatorWidth : 0));
        panel.selectable = false;
        RowLayout row = new RowLayout(2);
        row.selectable = false;
        panel.setElement(row, 0, item.getPreferredHeight(g), Widget.WRAP);

        if (this.separatorWidth > 0) {
            ColorBar separator = new ColorBar(this.separatorWidth);
            separator.setForeground(this.bgColor);
            panel.setElement(separator, 1, this.separatorWidth, Widget.WRAP);
        }

        Label header = new Label(this.icon, "");
        row.setElement(header, 0, this.icon != null ? this.icon.getWidth() : 0, Widget.WRAP);

        item.setFocusable(true);
        // The widget fills the rest of the row; the icon cell is exactly the icon's width, or 0
        // without an icon.
        row.setElement(item, 1, 100, Widget.FILL);
        this.applyStyle(header, item);
        super.addItem((Widget) panel);
        this.groupItems.addElement(item);
        // The entry starts without a children vector, so childrenOf gives null and getChildCount 0
        // until addItemWithChildren sets one.
        this.entries.put(item, new GroupEntry(panel));
    }

    public final void addItemWithChildren(Widget item, Vector children) {
        this.addItem(item);
        GroupEntry entry = (GroupEntry) this.entries.get(item);
        // The caller's vector is stored by reference, so later insertChild and removeChild calls
        // change what expand shows.
        entry.children = children;

        Enumeration elements = children.elements();

        Widget child;
        while (elements.hasMoreElements()) {
            child = (Widget) elements.nextElement();
            child.setFocusable(true);
            child.setOwner(this);
        }

    }

    /**
     * The item must be a registered group, because its entry's panel is what gets removed from the
     * list. An open group is collapsed first so its children leave the list too.
     */
    public final int removeItem(Widget item) {
        GroupEntry entry = (GroupEntry) this.entries.get(item);
        if (this.expandedItem == item) {
            this.collapse(item);
        }

        this.entries.remove(item);
        this.groupItems.removeElement(item);
        if (this.expandedItem == item) {
            this.expandedItem = null;
        }

        return super.removeItem(entry.panel);
    }

    public final void clear() {
        super.clear();
        this.entries.clear();
        this.groupItems.removeAllElements();
        this.expandedItem = null;
    }

    public final Vector childrenOf(Widget item) {
        GroupEntry entry = (GroupEntry) this.entries.get(item);
        return entry != null ? entry.children : null;
    }

    public final int getChildCount(Widget item) {
        Vector children = this.childrenOf(item);
        return children == null ? 0 : children.size();
    }

    public final Widget getChild(Widget item, int index) {
        return (Widget) this.childrenOf(item).elementAt(index);
    }

    /**
     * While the group is open its children sit in the list, so the selected index moves down one
     * if the removed child was at or above it, and the child loses focus. An open group left with
     * no children is closed.
     */
    public final void removeChild(Widget item, Widget child) {
        Vector children = this.childrenOf(item);
        if (this.expandedItem == item) {
            int index = this.getItems().indexOf(child);
            if (this.selected >= index && index >= 0) {
                --this.selected;
            }

            child.setFocused(false);
        }

        children.removeElement(child);

        if (this.container != null) {
            this.container.removeDirtyItem(child);
        }

        if (item == this.expandedItem && children.size() == 0) {
            this.collapse(item);
        }

        this.setDirty(true);
    }

    /**
     * Inserts into the stored vector, so an open group shows the child at once; the selection
     * shifts up when the child lands at or before it.
     */
    public final void insertChild(Widget item, Widget child, int index) {
        this.childrenOf(item).insertElementAt(child, index);
        child.setOwner(this);
        if (this.expandedItem == item && this.selected >= this.getItems().indexOf(child)) {
            ++this.selected;
        }

        this.setDirty(true);
    }

    /**
     * Copies each positive value onto both the icon label and the group widget: innerColor to
     * background, leftMargin to backgroundGradient, marginTop to textColor and marginBottom to
     * focusGradient.
     */
    private void applyStyle(Widget header, Widget item) {
        int value;
        if ((value = this.innerColor) > 0) {
            header.setBackground(value);
            item.setBackground(value);
        }

        if ((value = this.leftMargin) > 0) {
            header.backgroundGradient = value;
            item.backgroundGradient = value;
        }

        if ((value = this.marginTop) > 0) {
            header.textColor = value;
            item.textColor = value;
        }

        if ((value = this.marginBottom) > 0) {
            header.focusGradient = value;
            item.focusGradient = value;
        }

    }

    /**
     * Inside an ItemList that is not a MenuScreen, a focused group widget is reported as this list
     * itself.
     */
    public final Widget getFocusedLeaf() {
        Widget leaf = super.getFocusedLeaf();
        return this.owner instanceof ItemList && !(this.owner instanceof MenuScreen) && this.entries.containsKey(leaf) ? this : leaf;
    }

    /**
     * FIRE on a group toggles it unless the selected row handles the key itself, and it counts as
     * handled either way. FIRE elsewhere returns false, and other keys go to the inherited
     * handler.
     */
    public final boolean handleKey(int keyCode) {
        if (Display.getInstance().getGameAction(keyCode) == Canvas.FIRE) {
            Widget leaf = super.getFocusedLeaf();
            if (this.entries.containsKey(leaf)) {
                if (this.selected >= 0 && this.selected < this.getItems().size() && !((Widget) this.getItems().elementAt(this.selected)).handleKey(keyCode)) {
                    this.toggleItem(leaf);
                    super.invalidateParent();
                }

                return true;
            }
        } else {
            return super.handleKey(keyCode);
        }

        return false;
    }

    /**
     * Closing before opening keeps at most one group open. FIRE on the open group only closes it,
     * since opening is false.
     */
    private void toggleItem(Widget item) {
        boolean opening = item != this.expandedItem;
        if (this.expandedItem != null) {
            this.collapse(this.expandedItem);
        }

        if (opening) {
            this.expand(item);
        }

    }

    /**
     * Does nothing for the group already open, where toggleItem would close it.
     */
    public final void expandItem(Widget item) {
        boolean opening = item != this.expandedItem;
        if (opening) {
            this.toggleItem(item);
        }
    }

    public final Widget getExpandedItem() {
        return this.expandedItem;
    }

    /**
     * Ignores widgets that are not groups. It clears the selection, removes the children vector
     * from the list and repaints from its old position. It then puts back the closed icon,
     * reselects the group's panel and scrolls to the top.
     */
    private void collapse(Widget item) {
        GroupEntry entry;
        if ((entry = (GroupEntry) this.entries.get(item)) == null) {
            return;
        }

        Vector children = entry.children;
        this.setSelectedIndex(-1);
        int index = this.getItems().indexOf(children);
        this.getItems().removeElement(children);
        this.hideFrom(index);
        entry.getHeader().setIcon(this.icon);
        this.selectItem(entry.panel);
        this.expandedItem = null;
        this.firstVisible = 0;
    }

    /**
     * Marks the list dirty and every row at or after start, since inserting or removing children
     * shifts those rows.
     */
    private void hideFrom(int start) {
        this.dirty = true;
        Enumeration elements = this.getItems().elements();
        int index = 0;

        while (elements.hasMoreElements()) {
            Widget widget = (Widget) elements.nextElement();
            if (index >= start) {
                widget.setDirty(true);
            }

            ++index;
        }

    }

    protected final void paintItem(Graphics g, int width, Widget item, int height, int offset) {
        super.paintItem(g, width, item, height, offset);
        Widget focused;
        GroupEntry entry;
        // Only the focused group's panel gets a one-pixel line on its top row and its bottom row.
        // The second translate restores the origin for the next item.
        if ((focused = this.getFocusedLeaf()) != null && (entry = (GroupEntry) this.entries.get(focused)) != null && entry.panel == item) {
            // lines above and below the focused group header
            ColorBar line = new ColorBar(1, this.indent);
            line.paintContent(g, width, this.separatorWidth);
            g.translate(0, height - 1);
            line.paintContent(g, width, this.separatorWidth);
            g.translate(0, -height + 1);
        }

    }

    public final void setContainer(MenuScreen screen) {
        // Children of each group get the same screen as the list.
        super.setContainer(screen);
        Enumeration groups = this.entries.elements();

        while (groups.hasMoreElements()) {
            Enumeration children = ((GroupEntry) groups.nextElement()).children.elements();

            while (children.hasMoreElements()) {
                ((Widget) children.nextElement()).setContainer(screen);
            }
        }

    }

    /**
     * Opens a group only if it has children: the vector goes right after the panel and the
     * expanded icon replaces the arrow. An empty group is just reselected, and expandedItem stays
     * unchanged.
     */
    private void expand(Widget item) {
        GroupEntry entry = (GroupEntry) this.entries.get(item);
        Vector children = entry.children;
        if (children.size() > 0) {
            this.expandedItem = item;
            this.setSelectedIndex(-1);
            entry.getHeader().setIcon(this.expandedIcon);
            int index = this.getItems().indexOf(entry.panel) + 1;
            this.getItems().insertElementAt(children, index);
            this.hideFrom(index);
        }

        this.selectItem(entry.panel);
    }

    public final void setBackground(int color) {
        super.setBackground(color);
        Enumeration groups = this.entries.elements();

        while (groups.hasMoreElements()) {
            Enumeration children = ((GroupEntry) groups.nextElement()).children.elements();

            while (children.hasMoreElements()) {
                ((Widget) children.nextElement()).setBackground(color);
            }
        }

    }

    public final void setLightBackground() {
        this.bgColor = 13421772;
    }

    public final void useThinSeparator() {
        this.separatorWidth = 1;
    }

    /**
     * Returns a new array, so reordering it leaves groupItems untouched.
     */
    public final Widget[] getGroupItems() {
        Widget[] result = new Widget[this.groupItems.size()];
        this.groupItems.copyInto(result);
        return result;
    }

    public final Enumeration getChildElements(Widget item) {
        Vector children = this.childrenOf(item);
        return children == null ? null : children.elements();
    }

    public final void clearDirty() {
        this.dirty2 = false;
    }

    /**
     * Empties a group's children but keeps the group itself. An open group first has its focused
     * leaf unfocused and is then closed, and each child is dropped from the screen's dirty list.
     */
    public final void removeGroup(Label group) {
        if (this.expandedItem == group) {
            this.getFocusedLeaf().setFocused(false);
            this.collapse(group);
        }

        Vector children = this.childrenOf(group);

        if (this.container != null) {
            MenuScreen screen = this.container;
            Enumeration elements = children.elements();

            while (elements.hasMoreElements()) {
                screen.removeDirtyItem((Widget) elements.nextElement());
            }
        }

        children.removeAllElements();
    }

    /**
     * Swaps the groups at positions a and b. The open group is closed first, because while open
     * its children occupy a list slot and group positions stop matching list positions; it is
     * reopened afterwards. Any exception, such as an out-of-range index, is swallowed.
     */
    public final void swapItems(int a, int b) {
        try {
            if (a > b) {
                int w = a;
                a = b;
                b = w;
            }

            Widget selectedItem = this.selected >= 0 && this.selected < this.getItems().size() ? (Widget) this.getItems().elementAt(this.selected) : null;
            Widget expandedItem = this.expandedItem;
            if (this.expandedItem != null) {
                this.collapse(this.expandedItem);
            }

            // Remove-then-insert swap: [A,B,C] with a=0 and b=2 removes C and inserts it at 0,
            // giving [C,A,B], then removes A and inserts it at 2, giving [C,B,A].
            Widget w1 = (Widget) this.groupItems.elementAt(b);
            Widget w2 = (Widget) this.groupItems.elementAt(a);
            this.groupItems.removeElement(w1);
            this.groupItems.insertElementAt(w1, a);
            this.groupItems.removeElement(w2);
            this.groupItems.insertElementAt(w2, b);
            Widget y1 = (Widget) this.getItems().elementAt(b);
            Widget y2 = (Widget) this.getItems().elementAt(a);
            this.getItems().removeElement(y1);
            this.getItems().insertElementAt(y1, a);
            this.getItems().removeElement(y2);
            this.getItems().insertElementAt(y2, b);
            if (expandedItem != null) {
                this.expand(expandedItem);
            }

            // Selection is restored only when it was on one of the two swapped panels.
            if ((selectedItem == y2 || selectedItem == y1) && this.getItems().contains(selectedItem)) {
                this.selectItem(selectedItem);
            }
        } catch (Exception exx) {
        }
    }

    public final void setInnerColor(int innerColor) {
        this.innerColor = innerColor;
        this.refreshStyles();
    }

    public final void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
        this.refreshStyles();
    }

    public final void setBottomMargin(int n) {
        this.marginBottom = n;
        this.refreshStyles();
    }

    public final void setTopMargin(int n) {
        this.marginTop = n;
        this.refreshStyles();
    }

    private void refreshStyles() {
        Enumeration elements = this.entries.elements();
        while (elements.hasMoreElements()) {
            GroupEntry groupEntry = (GroupEntry) elements.nextElement();
            // Reaches the header and widget through the layout built in addItem: the panel's row 0
            // is the RowLayout, whose cell 0 is the icon label and cell 1 the widget.
            RowLayout rowLayout = (RowLayout) groupEntry.panel.children[0];
            this.applyStyle(rowLayout.children[0], rowLayout.children[1]);
        }
    }

    public final void setIndent(int indent) {
        this.indent = indent;
    }
}
