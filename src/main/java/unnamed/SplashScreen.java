/*
 * Shows the startup splash and then opens the first real screen. The constructor initialises
 * SMidlet, fills the Theme labels and TextInputField commands from text resources, lays out the
 * logo and build text, and schedules OpenNextTask after 2000 ms. Both the timer path (openNext)
 * and a FIRE press choose LanguageScreen when at least two languages exist and none is stored, and
 * AboutScreen otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import msonar.SMidlet;

public final class SplashScreen extends MenuScreen {
  private SettingsStore settings;
  private static TextResources strings = TextResources.getInstance();
  
  public SplashScreen() {
    this.settings = SettingsStore.getInstance();
    new Label(SplashScreen.strings.getString(4));
    new SliderItem(SplashScreen.strings.getString(4), false, -1, 2);
    SMidlet.init();
    try {
      Theme.backLabel = SplashScreen.strings.getString(18);
      Theme.okLabel = SplashScreen.strings.getString(38);
      Theme.selectText = SplashScreen.strings.getString(36);
      Theme.menuText = SplashScreen.strings.getString(37);
      TextInputField.setCommands(SplashScreen.strings.getString(20), SplashScreen.strings.getString(38));
      // Four rows: a fill spacer of 20, the logo plus 10, one font line, and a fill spacer of 50;
      // the same spacer label sits in rows 0 and 3.
      final RowContainer container = new RowContainer(4, -1);
      final Label spacer = new Label("");
      container.setElement(spacer, 0, 20, Widget.FILL);
      this.setTitle(AppStrings.appName);
      final Image logo = Display.loadImage("/_logo.png");
      final Label build = new Label(SplashScreen.strings.getString(54));
      final Label logoItem = new Label(logo);
      logoItem.alignment = Graphics.HCENTER | Graphics.VCENTER;
      container.setElement(logoItem, 1, logo.getHeight() + 10, Widget.WRAP);
      build.alignment = Graphics.HCENTER | Graphics.VCENTER;
      container.setElement(build, 2, Theme.getFont().getHeight(), Widget.WRAP);
      container.setElement(spacer, 3, 50, Widget.FILL);
      this.addMenuItem(container);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Scheduled outside the try, so the next screen still opens if building the layout fails.
    StringUtil.timer.schedule(new OpenNextTask(this), 2000L);
  }
  
  public final void onItemSelected(final Widget w) {
    if (w == null) {
      // A null selection is treated as a FIRE press, since game action 8 is Canvas.FIRE.
      this.handleKey(Display.getInstance().getKeyCode(8));
    }
  }
  
  public final boolean handleKey(final int i) {
    switch (Display.getInstance().getGameAction(i)) {
      case Canvas.FIRE: {
        final MenuScreen active;
        this.setActivePopup(null);
        final SettingsStore settings = SettingsStore.getInstance();
        if (LanguageList.getInstance().size() >= 2 && (settings.language == null || settings.language.equals(""))) {
          active = LanguageScreen.getInstance();
        }
        else {
          active = AboutScreen.getInstance();
        }
        // The key path pushes the next screen and removes this one; the timer path uses a
        // transition instead.
        Display.getInstance().pushScreen(active, true);
        Display.getInstance().removeScreen(this);
        return true;
      }
      default: {
        return super.handleKey(i);
      }
    }
  }
  
  public final void onDismiss() {
  }
  
  static void openNext(final SplashScreen splashScreen) {
    Settings.getInstance().setMode(Settings.defaultMode);
    final String softKeys = "-6,-7";
    final int index;
    // Character 44 is a comma, which the literal always contains, so this branch always runs.
    if ((index = softKeys.indexOf(44)) != -1) {
      Display.hideLogo();
      final MenuScreen active;
      if (LanguageList.getInstance().size() >= 2 && (splashScreen.settings.language == null || splashScreen.settings.language.equals(""))) {
        active = LanguageScreen.getInstance();
      }
      else {
        active = AboutScreen.getInstance();
      }
      Display.getInstance().transition(splashScreen, active);
    }
  }
}
