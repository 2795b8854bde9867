/*
 * Fills a solid bar of its own preferred height across the given width, using the foreground
 * color, or color 0 when the foreground is negative.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColorBar extends Widget {

        public ColorBar(int height) {
                preferredHeight = height;
        }

        
        public ColorBar(int height, int color) {
                preferredHeight = height;
                setForeground(color);
        }

        
        protected final void paintContent(Graphics g, int width, int height) {
                g.setColor(foregroundColor >= 0 ? foregroundColor : 0);
                // The fill uses preferredHeight rather than the height argument, so the bar keeps
                // its own thickness whatever height it is given.
                g.fillRect(0, 0, width, preferredHeight);
        }

}
