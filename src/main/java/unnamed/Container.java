package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A class representing widgets that can contain other widgets.
 * Widgets are organized in a linear array, and are allowed 
 * to receive the focus. Subclasses implement the layout
 * orientation.
 */
public abstract class Container extends Widget implements FocusGroup {

	/**
	 * Fixed length from the constructor. setDirty, isDirty, isFocusable and paintContent
	 * dereference every slot without a null check, so every slot must hold a widget before they
	 * run. Only setContainer skips nulls.
	 */
	protected Widget[] children;

	/**
	 * -1 means no child holds the focus. Any other value is meant as an index into children, and
	 * each use checks the range first.
	 */
	private int focusIndex = -1;
	/**
	 * Only while this is true are keys offered to the focused child and are the direction keys
	 * used to move focus. It is set by FIRE, or on focus when the container is not selectable, and
	 * cleared on unfocus.
	 */
	private boolean focusActive = false;
	public boolean selectable;
	/**
	 * Game action codes that move focus back or forward. They are compared with getGameAction of
	 * the key.
	 */
	protected int prevDirection = 0;
	protected int nextDirection = 1;
	
	public Container(int count) {
		children = new Widget[count];
		focusable = false; /* make it handle its own focus instead */
		selectable = true;
	}
	
	public final Vector getChildren() {
		Vector r = new Vector();
		for (int i = 0; i < children.length; ++i) {
			r.addElement(children[i]);
		}
		return r;
	}
	
	/**
	 * A selectable container only draws its dotted border when focused. A non-selectable one
	 * passes focus straight into a focusable child.
	 */
	public final void setFocused(boolean s) {
		if (s == focused) return;
		focused = s;
		setDirty(true);
		// Losing focus also unfocuses the current child, so it stops drawing as focused.
		if (focused == false && focusIndex >= 0 && focusIndex < children.length) {
			children[focusIndex].setFocused(false);
		}	

		if(focused == false) focusActive = false;

		if(!selectable && focused) {
			focusActive = true;
			if(focusIndex == -1) {
				// Starting from -1, the first pass checks child 0. If no child is focusable,
				// focusIndex is left at children.length, which the range check below skips.
				do { ++focusIndex; }
				while(focusIndex < children.length && children[focusIndex].isFocusable() == false);
			}
			if (focusIndex >= 0 && focusIndex < children.length) {
				children[focusIndex].setFocused(true);
			}
		}
	}
	
	public final void setContainer(MenuScreen c) {
		container = c;
		for (int i = 0; i < children.length; ++i) {
			if (children[i] != null) children[i].setContainer(container);
		}
	}
	
	public final void setDirty(boolean value) {
		dirty = value;
		for (int i = 0; i < children.length; ++i) {
			children[i].setDirty(value);
		}
	}
	
	/**
	 * One dirty child is enough to make the whole container report dirty.
	 */
	public final boolean isDirty() {
		for (int i = 0; i < children.length; ++i) {
			if(children[i].isDirty()) return true;	                    
		}
		if(dirty)return dirty;
		return false;
	}
	
	/**
	 * Unfocuses every child but focusIndex, then focuses that one. It marks the subtree dirty and
	 * asks the screen for a new layout.
	 */
	private void refreshFocus() {
		int i;
		for (i = 0; i < children.length; ++i) {
			if (focusIndex != i) children[i].setFocused(false);
		}
		
		if (focusIndex >= 0) {
			children[focusIndex].setFocused(true);
		}
		setDirty(true);
		invalidateParent();
	}
	
	public final Widget getChild(int index)	{
		return children[index];
	}
	
	/**
	 * A container is focusable if any child is. Only otherwise does it fall back to its own flag,
	 * which the constructor sets false.
	 */
	public final boolean isFocusable() {
		// propagate isFocusable if any children is focusable
		for (int i = 0; i < children.length; ++i) {
			if (children[i].isFocusable()) return true;
		}
		return focusable; // checks on flag only
	}
	
	/**
	 * Scans from index itself in the given direction and returns -1 if nothing is found. A
	 * negative index is clamped to 0. Example: only child 1 focusable gives findFocusable(0, true)
	 * = 1 and findFocusable(0, false) = -1.
	 */
	private int findFocusable(int index, boolean forward) {
		if (index < 0) index = 0;
		if (forward) {
			while (index < children.length && !children[index].isFocusable()) ++index;
			if (index >= children.length) return -1;
		}
		else {
			while (index >= 0 && !children[index].isFocusable()) --index;
			if (index < 0) return -1;
		}
		return index;
	}
	
	public Widget getFocusedLeaf() {
		if(focusIndex >= 0 && children.length >= focusIndex + 1){
			return children[focusIndex].getFocusedLeaf();
		}else{
			return this;
		}
	}
	
	/**
	 * If child is not a direct child, focusIndex stays as it was. The call still goes up through
	 * owner, so each ancestor points its focusIndex along the path to the child.
	 */
	public final void setFocusChild(Widget child) {
		for (int i = 0; i < children.length; ++i) {
			if (children[i] == child) {
				if (focusIndex >= 0 && focusIndex < children.length && focusIndex != i) {
					children[focusIndex].setFocused(false);
				}
				focusIndex = i;
				if (!children[focusIndex].isFocused()) {
					children[focusIndex].setFocused(true);
				}
			}
		}
		
		if(owner != null) owner.setFocusChild(this);
	}
	
	public final boolean containsChild(Widget child) {
		Widget c;
		for (int i = 0; i < children.length; ++i) {
			if((c = children[i]) == child) return true;
			if(c instanceof FocusGroup){
				if( ((FocusGroup)c).containsChild(child) ) return true;
			}
		}
		return false;
	}
	
	public final void setBackground(int color) {
		backgroundColor = color;
		for (int i = 0; i < children.length; ++i) {
			children[i].setBackground(color);
		}
	}
	
	public final void setForeground(int color) {
		foregroundColor = color;
		for (int i = 0; i < children.length; ++i) {
			children[i].setForeground(color);
		}
	}

	/**
	 * @see Widget#handleKey(int)
	 */

public boolean handleKey(int keyCode) {
		/* If we have an active child, return only
		 * if it accepts the event */
		if(focusIndex >= 0 && focusIndex < children.length) {
			// The active child gets the key first. If it consumed the key its own focus may have
			// moved, so the focus state is refreshed.
			if (focusActive && children[focusIndex].handleKey(keyCode)) {
				refreshFocus();
				return true;
			}
		}

		Display d = Display.getInstance();
		int g = d.getGameAction(keyCode);

		/* Direction change */
		if (focusActive) {
			if (g == prevDirection) {
				if (focusIndex > 0) {
					int lastFocusIndex = focusIndex;
					--focusIndex;
					// When no child is focusable, the step lands on the neighbour without a
					// search.
					if (isFocusable()) focusIndex = findFocusable(focusIndex, false);
					if (focusIndex >= 0) {
						refreshFocus();
						return true;
					}
					else {
						// no focusable child found, keep the previous focus
						focusIndex = lastFocusIndex;
						return false;
					}
				} else {
					return false; // already at the first element
				}
			}
			else if(g == nextDirection) {
				if(focusIndex < children.length - 1) {
					int lastFocusIndex = focusIndex;
					++focusIndex;
					if (isFocusable()) focusIndex = findFocusable(focusIndex, true);
					if (focusIndex >= 0) {
						refreshFocus();
						return true;
					} else {
						// no focusable child found, keep the previous focus
						focusIndex = lastFocusIndex;
						return false;
					}
				} else {
					return false; // already at the last element
				}
			}
		}

		/* Enter pressed */
		if((keyCode == -7 || g == Canvas.FIRE) && isFocusable()) {
			focusActive = true;

			int lastFocusIndex = focusIndex;
			// Searching from the current index (-1 is clamped to 0) makes the first press focus
			// the first focusable child. It returns true only if focus moved; otherwise the key
			// falls through as unhandled.
			focusIndex = findFocusable(focusIndex, true);
			if(focusIndex >=0 && lastFocusIndex != focusIndex){
				children[focusIndex].setFocused(true);
				refreshFocus();
				return true;
			}
		}

		/* Other key pressed */
		return false;
	}

	protected void paintContent(Graphics g, int width, int height) {
		int sx = 0;	                                  
		int tx=g.getTranslateX();
		int ty=g.getTranslateY();

		if(dirty){
			// if null is set as backcgroud color use default background
			g.setColor(backgroundColor>=0? backgroundColor : Theme.background); 

			// Fill background
			g.fillRect(0, 0, width, height);
		}

		int baseSize = 0;	                          
		int fillerSize = 0;	                          
		for (int i = 0; i < children.length; ++i) {
			// WRAP children keep their own size. FILL children share what is left. A child with
			// any other weightMode is counted in neither sum.
			if(children[i].weightMode ==  WRAP) baseSize += getChildSize(i); 
			if(children[i].weightMode ==  FILL) fillerSize += getChildSize(i); 
		}                                           

		int unit = 0;
		if (fillerSize > 0) {
			// Find the value that can be used as base for filler items
			// To save time a precalculated unit is used
			int sizeAvailable = getAvailableSize(g, width);
			// Pixels per FILL size unit, times 100, to keep two decimals in integer math. Example:
			// available 200, base 50, filler 60 gives unit 250, so a FILL child of size 20 gets 20
			// * 250 / 100 = 50.
			unit = ((sizeAvailable - baseSize) * 100) / fillerSize;
		}
		int i;
		// Handle size for each of the children and translate graphics	                
		// Do not draw empty boxes	    
		for (i = 0; i < children.length - 1; ++i) {
			int availableSize = children[i].weightMode == WRAP? getChildSize(i) : (getChildSize(i) * unit) / 100;
			// Paint current child and add it to the size
			// Draw only on  needed basis	   
			if(children[i].isDirty()) paintChild(i, g, width, height, availableSize);
			sx += availableSize;	                     

			// Translate graphics for correct painting next child, if there is any         
			advanceGraphics(g, availableSize);
		}

		// Paint last child and subtract needed size	                
		if(children[i].isDirty()) paintLastChild(i, g, width, height, sx);

		// Set translation and clip to initial value	                
		g.translate(tx-g.getTranslateX(),ty-g.getTranslateY());

		// Paint Selected Rectangle (if Container is Focused)
		if(focused && selectable) {
			g.setColor(Theme.selectionBorder);

			int prevStrokeWidth = g.getStrokeStyle();
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawRect(0, 0, width - 1, height - 1);
			// Restores the caller's stroke style so later drawing is not dotted.
			g.setStrokeStyle(prevStrokeWidth);
		}
	}
	
	protected abstract void advanceGraphics(Graphics g, int childSize); 	   
	protected abstract void paintChild(int index, Graphics g, int width, int height, int availableSize);
	protected abstract void paintLastChild(int index, Graphics g, int width, int height, int childSize);
	protected abstract int getAvailableSize(Graphics g, int width);
	protected abstract int getChildSize(int index);
}
