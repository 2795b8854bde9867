/*
 * Edits notification settings held in SettingsStore: vibrate, notify and sound toggles and an
 * interval slider. Slider moves are written and saved at once through notifyItem, while the
 * toggles reach the store only when Save is chosen. The interval read by loadLevel at construction
 * is written back by Cancel, undoing slider changes. The sound toggle also decides whether the
 * slider can take focus.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class SettingsScreen extends MenuScreen implements ItemListener {
  private static TextResources strings = TextResources.getInstance();
  private Label saveItem;
  private Label defaultsItem;
  private Label cancelItem;
  private CheckItem notifyToggle;
  private CheckItem soundToggle;
  private SliderItem intervalSlider;
  private CheckItem vibrateToggle;
  private CheckItem lightToggle;
  private int savedLevel;
  
  public final void commandAction(final Command c, final Displayable s) {
    return;
  }
  
  public final void onDismiss() {
  }
  
  public final void loadLevel() {
    savedLevel = SettingsStore.getInstance().interval;
  }
  
  public final boolean handleKey(final int keyCode) {
    // Pound hides the debug info but still goes on to normal key handling.
    if (keyCode == Canvas.KEY_POUND) {
      DebugForm.hideDebugInfo();
    }
    return super.handleKey(keyCode);
  }
  
  public SettingsScreen() {
    this.saveItem = new Label(strings.getString(12));
    this.defaultsItem = new Label(strings.getString(44));
    this.cancelItem = new Label(strings.getString(20));
    final SettingsScreen screen = this;
    screen.setTitle(strings.getString(28));
    final SettingsStore settings = SettingsStore.getInstance();
    screen.clearPopups();
    screen.vibrateToggle = new CheckItem(strings.getString(33), settings.vibrate);
    screen.lightToggle = new CheckItem(strings.getString(55), settings.light);
    screen.vibrateToggle.font = Theme.itemFont;
    screen.lightToggle.font = Theme.itemFont;
    // An empty label precedes each option as a spacer.
    screen.addMenuItem(new Label(""));
    screen.addMenuItem(screen.vibrateToggle);
    screen.notifyToggle = new CheckItem(strings.getString(34), settings.notify);
    screen.notifyToggle.font = Theme.itemFont;
    screen.addMenuItem(new Label(""));
    screen.addMenuItem(screen.notifyToggle);
    screen.soundToggle = new CheckItem(strings.getString(48), settings.sound);
    screen.soundToggle.itemListener = screen;
    screen.addMenuItem(new Label(""));
    screen.addMenuItem(screen.soundToggle);
    // The slider works in tenths of the stored interval, so 50 shows as 5, and maxValue 20
    // corresponds to 200.
    final int value = settings.interval / 10;
    screen.intervalSlider = new SliderItem(strings.getString(45), true, 10, value);
    screen.intervalSlider.maxValue = 20;
    screen.intervalSlider.itemListener = screen;
    // With sound off the slider starts unfocusable, matching what notifyItem does later.
    if (!screen.soundToggle.checked) {
      screen.intervalSlider.setFocusable(false);
    }
    screen.addMenuItem(screen.intervalSlider);
    screen.setActivePopup(new ItemList(""));
    final ItemList items;
    (items = screen.activePopup).addMenuItem(screen.saveItem);
    items.addMenuItem(screen.defaultsItem);
    items.addMenuItem(screen.cancelItem);
    screen.setFocusChild(screen.vibrateToggle);
    screen.loadLevel();
  }
  
  public final void onItemChanged(final Widget widget) {
  }
  
  public final void onItemSelected(final Widget label) {
    final SettingsStore settings = SettingsStore.getInstance();
    if (this.saveItem == label) {
      settings.notify = this.notifyToggle.checked;
      settings.sound = this.soundToggle.checked;
      settings.vibrate = this.vibrateToggle.checked;
      // The slider is not read here; its value was already saved by notifyItem.
      settings.save();
      Display.getInstance().removeScreen(this);
    }
    else if (this.defaultsItem == label) {
      settings.clearLevel();
      settings.save();
      this.notifyToggle.setChecked(false);
      this.soundToggle.setChecked(true);
      this.vibrateToggle.setChecked(true);
      // reset the slider to its default position
      final SliderItem slider = this.intervalSlider;
      // The default position is 5, lowered to the range for an interactive slider whose range is
      // below 5; a non-interactive slider without a range throws.
      int position = 5;
      if (!slider.interactive && slider.range == -1) {
        throw new IllegalArgumentException("invalid value for non interactive mode");
      }
      if (slider.interactive && 5 > slider.range) {
        position = slider.range;
      }
      if (slider.range != -1 || slider.state == 3) {
        if (slider.range == -1 && slider.state == 3) {
          slider.value += 5;
          if (slider.value >= 100) {
            slider.value = 0;
          }
        }
        // Fields are written directly, so notifyItem is not called for this change.
        slider.value = position;
        slider.dirty = true;
      }
      this.refreshLayout();
    }
    else if (this.cancelItem == label) {
      // Writing back the snapshot undoes slider moves already saved by notifyItem; toggle changes
      // were never stored.
      settings.interval = this.savedLevel;
      settings.save();
      Display.getInstance().removeScreen(this);
    }
  }
  
  public final void notifyItem(final Widget widget) {
    if (widget instanceof CheckItem) {
      final CheckItem checkItem;
      // Here a CheckItem is the sound toggle, the only check item given this listener; when it is
      // checked the slider becomes focusable.
      if ((checkItem = (CheckItem)widget).checked) {
        this.intervalSlider.setFocusable(true);
      }
      else {
        this.intervalSlider.setFocusable(false);
      }
    }
    else if (widget instanceof SliderItem) {
      final SliderItem sliderItem;
      // The slider value is multiplied by ten, so 7 becomes 70, and saved right away.
      SettingsStore.getInstance().interval = (sliderItem = (SliderItem)widget).value * 10;
      SettingsStore.getInstance().save();
    }
  }
}
