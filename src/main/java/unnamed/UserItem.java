package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Provide a view of user items as a list of items.
 */
public class UserItem extends RowLayout {
	/** Reference to the current view. */
	public static ItemList currentView = null;
	
	/** Reference to the current list. */
	public static ExpandableList currentList = null;
	
	/** Reference to the selected item. */
    public static Label selectedItem = null;

	/** Item map. */
	public static Vector pendingItems = null;
	
	/** Reference to the active XmppSession object. */
	public static XmppSession app = XmppSession.getInstance();
	
	/** Presence (or message) icon item. */
	protected Label presenceIconItem = new Label("");
	
	/** Avatar item. */
	protected Label avatarItem;

	/** Name item. */
	protected Label nameItem = new Label("");
		
	/** 
	 * Parent list of every item; holds the footer label. */
	private static ItemList emptyView = new ItemList("");
	
	/** 
	 * The label shown in the footer. */
	public static Label defaultTitle;
	
	/** Reference to the active TextResources object. */
	static TextResources strings = TextResources.getInstance();
	
	/** 
	 * Colored bar drawn below the item. */
	private ColorBar layout = new ColorBar(1);
	
	/** 
	 * Background used for a focused item.
	 */
	public static int focusBackground = UiUtil.shift(Theme.defaultSpacing, 20);

    /** 
     * Color of the bar below an unfocused item. */
    private static int barColor = 0x00cccccc; 
    
    /*
	 * Icon size; decreased on small screens.
	 */
	public static int iconSize = 34;
	
	static {
		defaultTitle = new Label(strings.getString(37));
		emptyView.addMenuItem(defaultTitle);
	}
	
	/**
	 * Constructor.
	 * @param kind Type of the item.
	 */
	public UserItem (final byte kind) {
		// Three columns: avatar, name, presence icon.
		super(3); 
 
		/* Use smaller icons when the larger side of the screen is under 300 pixels */
		if(Display.getInstance().getWidth() > Display.getInstance().getHeight()){
			if (Display.getInstance().getWidth() < 300) {
				iconSize = 24;
			}
		}else if (Display.getInstance().getHeight() < 300){
			iconSize = 24;
		}
		Image icon = Display.loadImage("/user.png");
		avatarItem = new Label(StringUtil.scaleImage(icon, iconSize, iconSize));
		super.setElement(this.avatarItem, 0, iconSize, Widget.WRAP);
		super.setElement(this.nameItem, 1, 100, Widget.FILL);
		super.setElement(this.presenceIconItem, 2, 0, Widget.WRAP);
		this.layout.setForeground(UserItem.barColor);	
				
		this.nameItem.setFocusable(true);
		this.setFocusable(true);
		this.focusable = false;
		this.container = Navigator.getInstance();
		this.setPopup(emptyView);
	}
	
	/**
	 * Constructor.
	 */
	public UserItem () {
		this((byte) 0);
	}
	
	/**
	 * Set the number of pixels required to show the item.
	 * @param g The Graphics to use to calculate height.
	 * @return The number of pixels required to show the item.
	 * @see Graphics
	 */
	public final int getPreferredHeight (final Graphics g) {	
		// One pixel less than the sum of row and bar heights.
		this.preferredHeight = super.getPreferredHeight(g) + this.layout.getPreferredHeight(g) - 1;
		return this.preferredHeight;
	}
	
	/**
	 * Draw the UserItem.
	 * @param g The Graphics to paint to.
	 * @param currentY The top Y coordinate of the label.
	 * @param rowHeight The label's height.
	 * @see Graphics
	 */
	protected void paintContent (final Graphics g, final int currentY,
			final int rowHeight) {
		// Draw shared background
		g.setColor(((this.backgroundColor >= 0) ? this.backgroundColor : Theme.backColor));
		g.fillRect(0, 0, this.presenceIconItem.icon.getWidth() , rowHeight);

		
		// The columns are painted in the row height without the bar; the bar goes below them.
		int heightOffset =  super.getPreferredHeight(g);
		
		// Save text info
		int bg1 = this.presenceIconItem.backgroundColor;
		int bg2 = this.avatarItem.backgroundColor;
		int bg3 = this.nameItem.foregroundColor;
		int bg4 =  this.nameItem.getTextColor();
		Font font = this.nameItem.font;
		
			
		if(this.isFocused()) {
			this.presenceIconItem.setBackground(UserItem.focusBackground);
			this.avatarItem.setBackground(UserItem.focusBackground);
			this.nameItem.textColor = UserItem.focusBackground;
			this.nameItem.setForeground(Theme.focusColor);
			Font root = Theme.getFont();
			this.nameItem.font = Font.getFont(root.getFace(), Font.STYLE_BOLD, root.getSize());
		} 

		super.paintContent(g, currentY, heightOffset);
		
		// Restore text info
		this.presenceIconItem.setBackground(bg1);
		this.nameItem.setForeground(bg3);
		this.avatarItem.setBackground(bg2);
		
		heightOffset =  this.layout.getPreferredHeight(g);
		// Moves the origin to the bar's top and moves it back afterwards, so the caller's origin
		// is unchanged.
		g.translate (0, rowHeight-heightOffset);
		if(this.isFocused()) {
			this.layout.setForeground(Theme.highlightColor);
		} else {
			this.layout.setForeground(UserItem.barColor);
		}	
		this.layout.paint(g, currentY, heightOffset);
		g.translate (0, heightOffset - rowHeight); 
		// Font and text colour were changed only when focused, so they are restored only then; a
		// focused bar is painted again one pixel lower, making it thicker.
		if(this.isFocused()) {
			this.nameItem.font = font;
			this.nameItem.textColor = bg4;
			g.translate(0, 1); 
			this.layout.paint(g, currentY, heightOffset);
			g.translate (0, -1); 		
		}
		// The name and presence labels were just painted here, so they are taken off the dirty
		// list.
		if (this.container != null) {
			MenuScreen menuScreen = (MenuScreen) this.container; 
			menuScreen.removeDirtyItem(this.presenceIconItem);
			menuScreen.removeDirtyItem(this.nameItem);
		}
	}
	
	/**
	 * Act on the item (FIRE).
	 */
	public void executeAction() {
		;// To be overridden by specific entries
	}
	
	/**
	 * The current UserItem.
	 * @return Returns a reference to the current UserItem.
	 */
	public final Widget asItem () {
		return this;
	}
	
	/**
	 * The nameItem's display name.
	 * @return The nameItem's display name.
	 */
	public final String getLabel () {
    	return this.nameItem.text;
	}
}
