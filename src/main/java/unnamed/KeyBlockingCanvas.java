/*
 * Provides a GameCanvas built with key-event suppression turned off, so ordinary key callbacks
 * still arrive.
 */
package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

public class KeyBlockingCanvas extends GameCanvas
{
    public KeyBlockingCanvas()
    {
        super(false);
    }
}
