/*
 * Draws one widget made of an optional icon and some text, either on a single line cut short with
 * "..." when too wide, or split into several lines through LineLayout. paintContent recomputes
 * preferredWidth and preferredHeight on each paint, then hands each line to drawContents, which
 * fills the background and focus band, works out the horizontal offset and draws icon and text.
 * wrappedLines caches the split lines; setText clears it when the text changes, so the next paint
 * or getPreferredHeight splits again. getPreferredHeight must give the same height as
 * paintContent.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * MenuItem with an optional Image and descriptive Text
 */
public class Label extends Widget implements TextSource {
	/**
	 * setText calls equals on the current value, so it must be non-null by then.
	 */
	public String text;	
	public String description;
 public Image icon;
	boolean iconRight = false;
	/**
	 * Trimmed, non-empty lines from wrapText; null means the text has not been split yet.
	 */
	public Vector wrappedLines = null;
	public Font font = null; // label font (Default=null meaning the lcdui default font)   
	boolean wrapEnabled = false;
	 // Possible markup left/right margin                
	public int marginX = 0; 
	// Possible markup top/bottom margin                  
	public int marginY = 0; 
	// text anchor, default is top-left     	                 
	public int alignment = Graphics.TOP|Graphics.LEFT; 
	private int iconAlignment = -1; 

	public Label(String text) {
			this(null, text);
	}
	public Label(Image icon) {
		this(icon, "");
	}
	public Label(Image icon, String text) {
		this.icon = icon;
		this.text = text;
		if(this.icon != null) wrapEnabled = false;
	}

	public int measureText(String text, Font f, int offset, int length) {
		return f.substringWidth(text, offset, length);
	}

	/**
	 * Centers text vertically within height. For example, height 20 and font height 14 give
	 * (20-14-2)/2 = 2, and the text is drawn at y 3. Horizontally, width 100 and a 40 px text with
	 * no icon give totalTextwidth 42 and xAdjustment 58. LEFT turns that into 0, HCENTER into 29,
	 * and RIGHT keeps 58.
	 */
	private void drawContents(Graphics g, int width, int height, Image img, String t) {

		int textHeight = 0;
		int textYAdjustment = 0;
		int imageHeight = 0;
		int imageYAdjustment = 0;
		Font f = (font != null)?font:g.getFont();

		if (img != null) {
			textHeight = img.getHeight() + 2;
			imageHeight = img.getHeight();
		}
		if(height > textHeight) textHeight = height; 		

		int fontHeight = f.getHeight();
		int textWidth = measureText(t, f, 0, t.length());
		// textHeight here is the larger of icon height plus 2 and height, so the icon is centered
		// in whichever is taller.
		imageYAdjustment = (textHeight - imageHeight - 2) / 2;
		textYAdjustment = (height - fontHeight - 2) / 2;

		int xAdjustment = 0;
		int totalTextwidth = 0;
		if (img != null) {
			totalTextwidth = img.getWidth() + 3 + textWidth;
		} else {
			totalTextwidth = textWidth + 2;
		}
		if (width > totalTextwidth) {
			xAdjustment = width - totalTextwidth;
			preferredWidth=width;
		}
		int vertical = (alignment & Graphics.TOP) > 0 ? Graphics.TOP : (alignment & Graphics.VCENTER) > 0 ? Graphics.VCENTER : (alignment & Graphics.BOTTOM) > 0 ? Graphics.BOTTOM : 0;
		// LEFT wins over HCENTER, and HCENTER over RIGHT, so the default TOP|LEFT keeps text flush
		// left.
		int horizontal = (alignment & Graphics.LEFT) > 0 ? Graphics.LEFT : (alignment & Graphics.HCENTER) > 0 ? Graphics.HCENTER : (alignment & Graphics.RIGHT) > 0 ? Graphics.RIGHT : 0;
		switch(horizontal) {
		case Graphics.LEFT: xAdjustment = 0; break;
		case Graphics.HCENTER: xAdjustment /= 2; break;
		case Graphics.RIGHT:
		default: break;
		}

		g.setColor(backgroundColor>=0? backgroundColor : Theme.background); //default color

		// A gradient paints the top half in the background color and the bottom half in
		// backgroundGradient; the bottom gets height - height/2, so an odd pixel goes there.
		if(backgroundGradient < 0) g.fillRect(0, 0, width, height);
		else{
			g.fillRect(0, 0, width, height/2);
			g.setColor(backgroundGradient);
			g.fillRect(0, height/2, width, height - height/2);
		}

		if (isFocused()) {

			int tmpTextYAdjustment = 0;

			if (img != null) {
				tmpTextYAdjustment = imageYAdjustment;
			}
			// The focus band starts at the smaller of the icon and text offsets, or at the text
			// offset when there is no icon.
			if (t != null && (textYAdjustment < tmpTextYAdjustment || img == null)) {
				tmpTextYAdjustment = textYAdjustment;
			}

			g.setColor(getTextColor()); //foreground color of focused item

			int gheight = Math.max(imageHeight, fontHeight) + 2;
			// With no focusGradient the whole cell takes the highlight color; with one, a two-band
			// strip of max(imageHeight, fontHeight) + 2 pixels is drawn.
			if(focusGradient < 0) g.fillRect(0,  0, width, height);
			else{
				g.fillRect(0,  tmpTextYAdjustment, width, gheight/2);
				g.setColor(focusGradient);
				g.fillRect(0,  tmpTextYAdjustment + gheight/2, width, gheight - gheight/2);
			}

		}

		g.setColor(isFocused() ? Theme.highlightedText : 0); //text color

		// a custom foreground color overrides the text color
		if(foregroundColor >= 0) g.setColor(foregroundColor);

		if (!iconRight) {
			if (img != null) {
				// With iconAlignment set to LEFT, the icon stays at x 0 while the text still
				// shifts by xAdjustment.
				g.drawImage(icon, (iconAlignment == Graphics.LEFT) ? 0 : xAdjustment, imageYAdjustment + 1, Graphics.TOP | Graphics.LEFT);
				drawText(g, t, img.getWidth() + 2 + xAdjustment, textYAdjustment + 1);
			} else {
				drawText(g, t, xAdjustment + 1, textYAdjustment + 1);
			}
		} else {
			drawText(g, t, xAdjustment + 1, textYAdjustment + 1);
			if (img != null) {
				g.drawImage(img, textWidth + 2 + xAdjustment, imageYAdjustment + 1, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Text is reversed when the right-to-left setting is on; it is always anchored at top-left.
	 */
	void drawText(Graphics g, String t, int xAdjustment, int imageYAdjustment) {
		if(Settings.getInstance().isRightToLeft()) t = HebrewReverser.reverseText(t);
		g.drawString(t, xAdjustment, imageYAdjustment, Graphics.TOP | Graphics.LEFT);
	}

	protected void paintContent(Graphics g, int width, int height) {

		// Save current font of graphics
		Font f = g.getFont();
		// Set label font
		if(font != null) g.setFont(font);
		preferredHeight = 0; // reset prefered height as it might be modified next
		preferredWidth =0; // reset prefered width as it might be modified next
		if(icon!=null){
			// Text shorter than two characters is sized as icon only, icon width + 2.
			if( text!=null && text.length()>=2 ){
				preferredWidth += (icon.getWidth()+2+1+ g.getFont().stringWidth(text));
			}else{
				preferredWidth += (icon.getWidth()+2); // icon only, no text to show in this window... 
			}
		}
		else{
			preferredWidth += (2+g.getFont().stringWidth(text));
		}

		if(wrapEnabled == true) {
			preferredWidth=width; // set widget to ocuppy as much width as possible
			Font curFont = (font != null) ?font :g.getFont();
			int fillWidth = preferredWidth - ((icon != null)?icon.getWidth() + 3:0);
			if (wrappedLines == null) {
				wrapText(curFont, fillWidth);
			}
			// Each line takes font height + 2, plus marginY above and below; 3 lines with font 12
			// and marginY 2 give 14*3 + 4 = 46.
			preferredHeight = (curFont.getHeight() + 2) * wrappedLines.size() + 2 * marginY;
			int gy = g.getTranslateY();
			int y = 0;

			// Each line gets an equal share of height, and the last line takes the remainder:
			// height 50 over 3 lines gives 16, 16 and 18.
			int fh = (wrappedLines.size() > 0) ? height / wrappedLines.size() : 0;
			int pidx = 0;
			for (Enumeration e = wrappedLines.elements(); e.hasMoreElements(); ++pidx) {
				String wrappedLine = (String)e.nextElement();
				if (pidx == wrappedLines.size() - 1) fh = height - y;
				drawContents(g, width, fh, null, wrappedLine);
				g.translate(0, fh);
				y += fh;
			}
			// After the translation is reset, the first line is drawn again together with the
			// icon, using the band height fh left from the last line.
			g.translate(0, gy - g.getTranslateY());
			drawContents(g, width, fh, icon, wrappedLines.size() > 0 ? (String)wrappedLines.elementAt(0) : "");
		} else {
			/* If text is too wide, truncate it with an ellipsis */
			if (preferredWidth > width && (icon == null || icon.getWidth() < width)) {
				String s = new String("");
				preferredWidth = 0;
				int low = 0;
				int high = text.length();
				int mid = 0, midVal = 0;
				// Binary search over prefix lengths against the width of the prefix plus "..."
				// plus 2; s keeps the last prefix tested.
				while(low != high) {
					mid = (low + high) / 2;
					s = text.substring(0, mid);
					midVal = g.getFont().stringWidth(s + "...") + 2;
					if (midVal < width) low = mid+1;
					else high = mid;
				}
				// After truncation the preferred width counts only the icon, its width + 1.
				if(icon!=null) preferredWidth += icon.getWidth()+1;
				// Two more characters are dropped before the ellipsis, so a 10-character s is
				// drawn as 8 characters and "...".
				if(s.length() > 1) s=s.substring(0, s.length()-2)+"...";
				drawContents(g, width, height, icon, s);
			} else {
				drawContents(g, width, height, icon, text);
			}
		}

		// Revert back to the original font of Graphics
		g.setFont(f);
	}

	protected void wrapText(Font f, int width) {
		wrappedLines = new Vector();
		LineLayout layout = new LineLayout(this);
		layout.wrap(f, width);
		// Blank lines are skipped, so wrappedLines can hold fewer entries than lineCount.
		for (int i=0; i < layout.lineCount; ++i) {
			String curLine = layout.getLine(i).trim();
			if (curLine.length() > 0) wrappedLines.addElement(curLine);
		}
	}

	/**
	 * Without wrapping, the height is max(icon + 2, font + 2) plus 2*marginY. With wrapping, it
	 * splits using preferredWidth, which setWrap can supply before the first paint.
	 */
	public int getPreferredHeight(Graphics g) { //when replacing this,	also replace paintContent()
		Font curFont = (font != null)?font :g.getFont();
			preferredHeight = 0;

		if(wrapEnabled == false) {			
			if(icon!=null){
				preferredHeight = icon.getHeight() + 2;				
			}
			if((curFont.getHeight() + 2)>preferredHeight)
				preferredHeight = curFont.getHeight() + 2;				
		}else{
			// wrapped label height
			int h = curFont.getHeight();
			if (wrappedLines == null) {
				wrapText(curFont, preferredWidth - ((icon != null)?icon.getWidth() + 3:0));
			}
			if(icon!=null) preferredHeight = icon.getHeight() + 2;
			int whh = (h + 2) * wrappedLines.size();
			if(whh > preferredHeight) preferredHeight = whh;
		}
		preferredHeight += 2  * marginY;
		return preferredHeight;
	}
	
	public final String getText(){
		return text;
	}

	public final void setText(String text) {
		// The line cache is dropped only when the new text differs.
		if(!this.text.equals(text)) wrappedLines = null;
		this.text = text;
		dirty = true;
	}
	public final void setWrap(boolean wrap, int width) {
		// Repaint when the wrap mode changes
		if(wrap != wrapEnabled) setDirty(true);

		wrapEnabled = wrap;
		preferredWidth=width;
	}

	/**
	 * Setting a different icon also turns wrapping off.
	 */
	public final void setIcon(Image img) {
		// No dirty repaint needed if the icon changed to the same one
		if(icon == img) return;
		dirty = true;
		icon = img;
		wrapEnabled = false;
	}
} // class Label
