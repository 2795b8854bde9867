/*
 * Shows a progress screen with an animated, non-interactive slider and a Close popup item. It
 * stops the animation and closes either when Close is selected or when any event arrives through
 * onEvent, which closes it under the display lock.
 */
package unnamed;

public final class WaitScreen extends MenuScreen
  implements EventListener {
  
  private static TextResources strings = TextResources.getInstance();
  private Label closeItem;
  private MenuContainer progress;
  private SliderItem slider;
  
  public WaitScreen(final String title, final MenuScreen parent) {
    closeItem = new Label(strings.getString(1));
    progress = new MenuContainer(true, false);
    slider = new SliderItem(strings.getString(4), false, -1, 2);
    setActivePopup(new ItemList(""));
    activePopup.addMenuItem(closeItem);
    setTitle(title);
    addMenuItem(progress);
    progress.addItem(slider);
    slider.startAnimation();
    parentScreen = parent;
  }
  
  public final void onItemSelected(final Widget w) {
    if (w == closeItem) {
      finish();
      Display.getInstance().removeScreen(this);
    }
  }
  
  private void finish() {
    slider.stopAnimation();
    Display.getInstance().removeScreen(this);
  }
  
  /**
   * The event name and payload are ignored; an exception while closing is printed and the debug
   * info hidden.
   */
  public final void onEvent(final String s, final Object o) {
    try {
      Display.lock();
      finish();
    }
    catch (Exception e) {
      e.printStackTrace();
      DebugForm.hideDebugInfo();
    }
    finally {
      Display.unlock();
    }
  }
}
