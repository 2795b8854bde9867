/*
 * Timer task that runs SplashScreen.openNext for its splash screen while holding the display lock,
 * and releases the lock even if an exception occurs.
 */
package unnamed;

import java.util.TimerTask;

final class OpenNextTask extends TimerTask { private final SplashScreen screen;
  
  OpenNextTask(final SplashScreen splash) {
    screen = splash;
  }
  
  public final void run() {
    try {
      Display.lock();
      SplashScreen.openNext(screen);
    } catch (Exception e) {
    } finally {
      Display.unlock();
    }
  }
}
