/*
 * Text input field that lets the superclass handle each key but returns false for FIRE, marking
 * that key as not consumed even after the field has seen it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyFilterCanvas extends TextInputField {

  public KeyFilterCanvas(String title) {
    super(title);
  }
  
  public final boolean handleKey(final int keyCode) {
    boolean result = super.handleKey(keyCode);
    if (Display.getInstance().getGameAction(keyCode) == Canvas.FIRE) {
      result = false;
    }
    return result;
  }
}
