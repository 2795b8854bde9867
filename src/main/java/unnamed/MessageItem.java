/*
 * A Label for one message whose wrapping stops once its text would pass the owner's bodyLimit; the
 * item is then marked overflowed, gets the owner's contentBox popup, and paints a "more" tag at
 * its bottom left.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class MessageItem extends Label {
   private boolean overflowed;
   private final ConversationScreen owner;

   public MessageItem(ConversationScreen owner, String messageText) {
      super(messageText);
      this.owner = owner;
      this.overflowed = false;
   }

   protected final void wrapText(Font font, int width) {
      this.wrappedLines = new Vector();
      LineLayout lineLayout;
      (lineLayout = new LineLayout(this)).wrap(font, width);
      int lineHeight = font.getHeight();
      int currentY = 2 * this.marginY;

      // Blank lines take no height; each kept line costs the font height plus 2, starting from
      // twice the margin. With a 14-pixel font, margin 2 and limit 60, the sum goes 20, 36, 52,
      // then 68, so three lines show.
      for(int i = 0; i < lineLayout.lineCount; ++i) {
         String line;
         if ((line = lineLayout.getLine(i).trim()).length() > 0) {
            // lines beyond the available height are cut off and the item gets the "more" menu
            if ((currentY += lineHeight + 2) > this.owner.bodyLimit) {
               this.overflowed = true;
               this.setPopup(this.owner.contentBox);
               return;
            }

            this.wrappedLines.addElement(line);
         }
      }

   }

   protected final void paintContent(Graphics graphics, int clipWidth, int clipHeight) {
      super.paintContent(graphics, clipWidth, clipHeight);
      if (this.overflowed) {
         graphics.setColor(5592405);
         Font labelFont;
         if ((labelFont = this.font) == null) {
            labelFont = Theme.getFont();
         }

         String label = " " + ConversationScreen.strings.getString(106) + " ";
         int labelWidth = labelFont.stringWidth(label);
         graphics.fillRect(1, clipHeight - labelFont.getHeight() - 2, labelWidth + 1, labelFont.getHeight() + 1);
         graphics.setColor(16777215);
         graphics.drawString(label, 1, clipHeight - labelFont.getHeight() - 1, 20);
      }
   }
}
