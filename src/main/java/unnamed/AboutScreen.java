/*
 * Builds the single about screen: a centered logo, then one centered label per line of
 * AppStrings.aboutLines, and a popup list holding a blank spacer and a start entry. Every "%V" in
 * a line becomes the MIDlet-Version property. The instance is created on the first getInstance
 * call and reused after that, so the labels are built once. Choosing the start entry hands control
 * to the navigator screen and drops this screen from the display.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import msonar.SMidlet;

public final class AboutScreen extends MenuScreen {
	private Image logo;
	private static String [] menuItems = AppStrings.aboutLines;
	private static TextResources stringTable = TextResources.getInstance();
	
	/**
	 * Static so that onItemSelected can recognise the start entry by reference.
	 */
	private static Label startItem = new Label(stringTable.getString(115));
	private static AboutScreen instance = null;
	
	/**
	 * The constructor runs only on the first call, and every later call returns the same screen.
	 */
	public static AboutScreen getInstance()
	  {
	    if (AboutScreen.instance == null) {
	    	AboutScreen.instance = new AboutScreen();
	    }

	    // Return the reference to the instance
	    return AboutScreen.instance;
	  }
	
	public final void commandAction(Command c, Displayable displayable) {
		
	}
	
	public final void onDismiss() {
		
	}
	
	/**
	 * Replaces each non-overlapping match, scanning left to right. Example: replaceAll("v%V-%V",
	 * "%V", "2.0") matches at 1 and 4, appends "v", "2.0", "-", "2.0", then the empty tail, giving
	 * "v2.0-2.0".
	 */
	private static String replaceAll(String input, String substr, String replace) {
	    int i1;
	    int i2;
	    i1 = 0;
	    int i = input.indexOf(substr);
	    StringBuffer sb = new StringBuffer();
	    
	    i2 = substr.length();
	    
	    while(i != -1) {
	      sb.append(input.substring(i1, i)).append(replace);
	      i1 = i + i2;
	      i = input.indexOf(substr, i1);
	    }
	    
	    sb.append(input.substring(i1, input.length()));
	    return sb.toString();
	}
	    
	private AboutScreen() {
		String versionString = null;
	    MIDlet midlet = null;
		
		
		setTitle(stringTable.getString(29));
		
		logo = Display.loadImage("/_logo.png");
		Label logoItem;
		(logoItem = new Label(logo)).alignment = Graphics.HCENTER | Graphics.VCENTER;
		addMenuItem(logoItem);
		midlet = SMidlet.instance;
		versionString = midlet.getAppProperty("MIDlet-Version");
		// Fallback used when the application descriptor has no version property.
		if(versionString == null) {
			versionString = "2.0.0";
		}
		
		int i = 0;
		while(i < menuItems.length) {
			String item;
			// A null text line becomes an empty label, so the spacing between lines is kept.
			if((item = menuItems[i]) == null) {
				item = "";
			}
			Label label;
			if(item.indexOf("%V") >= 0) {
				item = AboutScreen.replaceAll(item, "%V", versionString);
			}
			(label = new Label(item)).alignment = Graphics.HCENTER | Graphics.VCENTER;
			addMenuItem(label);
			i++;
		}
		
		setActivePopup(new ItemList(""));
		
		ItemList list;
		(list = super.activePopup).addMenuItem(new Label(""));
		list.addMenuItem(startItem);
	}
		
	public final void onItemSelected(Widget item) {
		if(item == AboutScreen.startItem) {
			// The navigator is pushed before this screen is removed.
			Display.getInstance().pushScreen(Navigator.getInstance(), true);
			Display.getInstance().removeScreen(this);
		}
		return;
	}
}
