package unnamed;

import java.util.Vector;

/**
 * A widget that holds focusable children (layouts, panels, menus).
 */
public interface FocusGroup {

	/** The children, in order (the live Vector where the group keeps one). */
	Vector getChildren();

	/** Moves the focus of this group to the given child. */
	void setFocusChild(Widget child);

	/** True if the widget is a child of this group, or of a nested group. */
	boolean containsChild(Widget child);
}
