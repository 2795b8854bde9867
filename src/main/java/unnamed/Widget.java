package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
	// UI element is expected to become wide as possible	               
	public static final int FILL = 1; 
	// UI element is expected to use as little place as possible	    
	public static final int WRAP = 0; 

	// If set to -1 then nothing is painted as background	                
	public int backgroundGradient = -1; 
	// If set to -1 then nothing is painted as background	                 
	public int focusGradient = -1; 

	// Defines externally how much the widget want to
	// become tall/wide. Valid values are (Widget.FILL
	// and Widget.WRAP)	              
	int weightMode; 

	public int padding; // Defines internal padding of child widget	    
	int layoutSize; // Size of the widget in its RowLayout or RowContainer (a percentage under FILL).	        

	protected boolean focused; // True if widget is currently focused	    
	public MenuScreen container;
	protected boolean focusable = false;

	public int preferredHeight = -1; // Preferred height of widget in pixels     
	public int preferredWidth = -1; // Preferred width of widget in pixels 
	private ItemList popup;  // the item's own popup menu, opened by the left soft key
	public FocusGroup owner = null; // Owner of this frame field
	public int backgroundColor = -1; // background color (-1 means no specific custom backcgroud color defined)
	public int foregroundColor = -1; // foreground color (-1 means no specific custom foregroud color defined)
	public int textColor = -1; // text color, if specified differently from the default highlited/focused text color
	public ItemListener itemListener; // listener for item changes
	public Object userData = null; // arbitrary data attached to the widget
	public boolean dirty = true;
	int savedTranslation[] = new int[4]; //translation x,y and clip width,height at paint time

	public ItemList getPopup() {
		return popup;
	}

	public void setPopup(ItemList p) {
		popup = p;
	}
	
	/**
	 * Forces a refresh of the parent screen, in case this item has changed its preferred size.
	 * @return true if the parent was refreshed
	 */
	public boolean invalidateParent() {
		if (container != null) {
			container.refreshLayout();
			return true;
		}
		else return false;
	}

	public void setContainer(MenuScreen c) {
		container = c;
		if (popup != null) popup.setContainer(container);
	}

	public boolean handleKey(int keyCode) {
		return false;
	}

	public void setPreferredWidth(int width) {
		this.preferredWidth = width;
	}

	public int getPreferredHeight(Graphics g) {
		return preferredHeight;
	}

	public void setFocused(boolean focused)	{
		dirty = true;
		// Always marks dirty. The widget becomes focused only if it is focusable or has a popup.
		if (!focused || (!focusable && popup == null)) this.focused = false;
		else this.focused = true;
	}

	public final boolean isFocused() {
		return focused;
	}

	protected abstract void paintContent(Graphics g,int width, int height);

	public final void paint(Graphics g, int width, int height) {
		// Save current translation and clip so they can be restored later.  
		// Then update saved translation for use by descendants
		int tx=g.getTranslateX();
		int ty=g.getTranslateY();
		int cx=g.getClipX();
		int cy=g.getClipY();
		int cw=g.getClipWidth();
		int ch=g.getClipHeight();
		int color = g.getColor();

		// The width given to paint becomes the preferred width.
		setPreferredWidth(width); //to inform the container of our width preference

		// Force Top Level widget to paint only in its bounding rect.
		if (!(this instanceof ItemList)) g.clipRect(0, 0, width, height);

		// Update translation and clip for descendants to the most bounded
		savedTranslation[0] = tx;
		savedTranslation[1] = ty;
		savedTranslation[2] = g.getClipWidth();
		savedTranslation[3] = g.getClipHeight();

		// Registered before painting, so the screen can clear the dirty flag afterwards.
		if (container != null) container.addDirtyItem(this); //put it into a dirty list so it can be undirtied after they been repainted (if they are)
		try{
			// Exceptions from paintContent are swallowed so that dirty is still cleared and the
			// translation, clip and colour are still restored below.
			paintContent(g, width, height);
		}catch (Exception e){
		}

		// Set Dirty to false before land on below painting code.
		dirty = false;

		//here the g.getTranslateX() and g.getTranslateY have to be equal to the initially given tx,ty (before our painting), so we use the difference to restore the translation to the value it was initially given
		g.translate(tx-g.getTranslateX(),ty-g.getTranslateY()); 
		g.setClip(cx, cy, cw, ch);
		g.setColor(color);
		
		
		if(!(this instanceof ItemList) && popup != null && focused) {
			// The popup is placed in absolute coordinates, 10 px in and 2 px down from the widget.
			// Its width of width - 20 leaves 10 px on each side.
			popup.setX(g.getTranslateX() + 10); //absolute coordinates
			popup.setY(g.getTranslateY() + 2);
			popup.setPreferredWidth(width - 20);
		}
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * position is {left, top, right, bottom}. Each borders[i] draws one horizontal line at y =
	 * points[2i] and one vertical line at x = points[2i + 1], each inset 2 px from the ends. i = 0
	 * is the outer top/left edge, 1 the inner one, 2 the inner bottom/right and 3 the outer.
	 * corners is a 3x3 pattern mirrored into all four corners. Any -1 entry is skipped, and the
	 * caller's colour is restored.
	 */
	protected static void drawBorder(Graphics g, int position[], int borders[], int corners[][])	{
		int i, j;

		int color = g.getColor();
		int left = position[0];
		int top = position[1];
		int right = position[2];
		int bottom = position[3];
		int points[] = {top, left, top + 1, left + 1, bottom - 1, right - 1, bottom, right};
		int border;
		for (i = 0; i <= 3; ++i) {
			if ((border = borders[i]) >= 0) {
				int line[] = {border, points[i << 1], points[(i << 1) + 1]};
				g.setColor(border);
				g.drawLine(left + 2, line[1], right - 2, line[1]);
				g.drawLine(line[2], top + 2, line[2], bottom - 2);
			}
		}

		for (i = 0; i <= 2; ++i) {
			for (j = 0; j <= 2; ++j) {
				int color1;
				if ((color1 = corners[i][j]) >= 0) {
					g.setColor(color1);
					UiUtil.plot(g, left + i, top + j);
					UiUtil.plot(g, right - i, top + j);
					UiUtil.plot(g, left + i, bottom - j);
					UiUtil.plot(g, right - i, bottom - j);

				}
			}
		}
		g.setColor(color);
	}
	protected final void drawBackground(Graphics g, int top, int right, int bottom) {
		int color = g.getColor();
		g.setColor(Theme.inputBackground);
		g.fillRect(2, top + 1, (right - 2) - 1, (bottom - top) - 1);		
		// The inner top/left border (index 1) and the inner bottom/right border (index 2) are
		// drawn only when focused. Otherwise -1 skips them.
		int tc = focused ? Theme.focusedInputBorder : -1;
		int bc[] = {Theme.inputBorder, tc, tc, Theme.inputBorder};
		int cmatrix[][] = new int[][]{
			{-1, Theme.inputBorder, -1},
			{Theme.inputBorder, tc, -1},
			{-1, -1, -1}
		};
		int coords[] = {1, top, right, bottom};
		drawBorder(g, coords, bc, cmatrix);
		g.setColor(color);
	}
	public void setDirty(boolean value)
	{
		dirty = value;
	}
	public boolean isFocusable()
	{                              
		// A popup alone makes the widget focusable, even with the flag false.
		if(!focusable && popup == null) return false;
		return true;
	}
	public final void setFocusable(boolean value)
	{                              
		focusable = value;
	}

	public Widget getFocusedLeaf() {
		return this;
	}

	public void setBackground(int color) {
		backgroundColor = color;
	}

	public void setForeground(int color) {
		foregroundColor = color;
	}

	public void setOwner(FocusGroup owner) {
		this.owner = owner;
	}

	public int getTextColor(){
		if (textColor >= 0) return textColor; // if specific color from the owner does not exist, use default
		else return Theme.highlight; // default color for focused items
	}
}
