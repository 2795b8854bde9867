/*
 * Holds the application-wide look as public, mutable statics: 0xRRGGBB colours, fonts and soft-key
 * captions that widgets read each time they paint, so assigning a field restyles later paints
 * without touching the widgets. The two Font fields are built once when the class loads, while
 * getFont asks the device on each call.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Colours, fonts and captions shared by all widgets.
 */
public final class Theme {

	// title and soft-key bars
	public static int barBackground = 0x3B5998;
	public static int barForeground = 0xFFFFFF;
	public static Font barFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static int COLOR_BORDER_MAIN = 0x3B5998;

	// backgrounds
	public static int background = 0xFFFFFF;
	public static int backColor = 0xFFFFFF;
	public static int defaultBackground = 0xFFFFFF;
	public static int defaultColor = 0xFFFFFF;

	// items
	public static int borderColor = 0x6D84B4;
	public static int choiceColor = 0xD8DFEA;
	public static int focusColor = 0x000000;
	public static int highlight = 0x6D84B4;
	/**
	 * SliderItem fills the done part of its bar with this colour.
	 */
	public static int highlightColor = 0x6D84B4;
	public static int highlightedText = 0xFFFFFF;
	public static int selectionBorder = 0x3B5998;

	// input fields
	public static int inputBackground = 0xFFFFFF;
	public static int inputBorder = 0x8A9AB8;
	/**
	 * SliderItem frames its bar with this instead of inputBorder while it has focus.
	 */
	public static int focusedInputBorder = 0x3B5998;

	// framed items
	public static int frameBackground = 0xEDEFF4;
	public static int frameHighlight = 0x6D84B4;
	public static int frameOuter = 0x999999;
	public static int frameOuterFocused = 0x3B5998;
	public static int frameMiddle = 0xBBBBBB;
	public static int frameMiddleFocused = 0x6D84B4;
	public static int frameInner = 0xDDDDDD;
	public static int frameInnerFocused = 0xAFBDD4;
	public static boolean pixelCorners = false;

	// headers
	public static int headerBackground = 0xEDEFF4;
	public static int headerForeground = 0x333333;
	public static int headerColor = 0x3B5998;

	// lists
	public static int listBackground = 0xF7F7F7;
	public static int listMargin = 0xDDDDDD;
	public static int defaultSpacing = 0xD8DFEA;

	// scroll bar
	public static int scrollBarBackground = 0xD8DFEA;
	public static int scrollBarForeground = 0x3B5998;

	public static Font itemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	// soft-key captions, replaced by the localized strings at start
	public static String backLabel = "Back";
	/**
	 * UiUtil.createItemList puts these on a popup list's left (OK) and right (Back) soft keys.
	 */
	public static String okLabel = "OK";
	/** The default soft-key captions (strings 36 and 37). */
	public static String selectText;
	/**
	 * Both stay null until assigned, since neither has an initializer.
	 */
	public static String menuText;

	private Theme() {
	}

	/** The body font. */
	public static Font getFont() {
		// Not itemFont: this is the device's default font, fetched anew on each call.
		return Font.getDefaultFont();
	}
}
