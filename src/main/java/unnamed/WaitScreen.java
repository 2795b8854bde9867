package unnamed;

public final class WaitScreen extends MenuScreen
  implements EventListener {
  
  private static TextResources strings = TextResources.getInstance();
  private Label okItem;
  private MenuContainer progress;
  private SliderItem slider;
  
  public WaitScreen(final String title, final MenuScreen parent) {
    okItem = new Label(strings.getString(1));
    progress = new MenuContainer(true, false);
    slider = new SliderItem(strings.getString(4), false, -1, 2);
    setActivePopup(new ItemList(""));
    activePopup.addMenuItem(okItem);
    setTitle(title);
    addMenuItem(progress);
    progress.addItem(slider);
    slider.reset();
    parentScreen = parent;
  }
  
  public final void onItemSelected(final Widget w) {
    if (w == okItem) {
      finish();
      Display.getInstance().removeScreen(this);
    }
  }
  
  private void finish() {
    slider.apply();
    Display.getInstance().removeScreen(this);
  }
  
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
