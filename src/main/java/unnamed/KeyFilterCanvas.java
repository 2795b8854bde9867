package unnamed;

public final class KeyFilterCanvas extends TextInputField {
  
  public final boolean handleKey(final int keyCode) {
    boolean result = super.handleKey(keyCode);
    if (Display.getScreen().getGameAction(keyCode) == 8) {
      result = false;
    }
    return result;
  }
}
