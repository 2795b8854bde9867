package unnamed;

public final class KeyFilterCanvas extends TextInputField {

  public KeyFilterCanvas(String title) {
    super(title);
  }
  
  public final boolean handleKey(final int keyCode) {
    boolean result = super.handleKey(keyCode);
    if (Display.getInstance().getGameAction(keyCode) == 8) {
      result = false;
    }
    return result;
  }
}
