package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas of the program. It keeps the stack of open screens,
 * paints the top one off-screen and hands the key events to it.
 * Not to be confused with javax.microedition.lcdui.Display.
 */
public class Display extends KeyBlockingCanvas {

	private static Display instance;
	private static MIDlet midlet;
	private static javax.microedition.lcdui.Display lcdDisplay;
	private static Timer timer;
	/** The Displayable last made current (MicroEmulator updates getCurrent() later). */
	private static Displayable shown;

	// the UI lock, re-entrant for the thread holding it
	private static final Object LOCK = new Object();
	/**
	 * Nested lock() calls by the owner are counted; the lock frees when the count is back to zero.
	 */
	private static Thread lockOwner;
	private static int lockCount;

	/** The title-bar arrows. */
	public Image leftArrowImage;
	public Image rightArrowImage;

	/** The open screens, the current one last. */
	private final Vector screens = new Vector();

	private Display() {
		setFullScreenMode(true);
		leftArrowImage = arrowImage("/left.png", true);
		rightArrowImage = arrowImage("/right.png", false);
	}

	public static synchronized Display getInstance() {
		if (instance == null) instance = new Display();
		return instance;
	}

	/** Binds the MIDlet's display and makes the canvas current. */
	public static void init(MIDlet m) {
		midlet = m;
		lcdDisplay = javax.microedition.lcdui.Display.getDisplay(m);
		lcdDisplay.setCurrent(shown = getInstance());
	}

	/** Loads an image resource; null when it can't be loaded. */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	/** The arrow image, or a drawn arrow in the bar colours when the resource is missing. */
	private static Image arrowImage(String path, boolean left) {
		Image img = loadImage(path);
		if (img == null) {
			int h = Theme.barFont.getHeight();
			// Font height 14 gives a 9 px wide image; the triangle spans y 3..11 with its tip at x
			// 1 (left) or x 7 (right).
			int w = h / 2 + 2;
			img = Image.createImage(w, h);
			Graphics g = img.getGraphics();
			g.setColor(Theme.barBackground);
			g.fillRect(0, 0, w, h);
			g.setColor(Theme.barForeground);
			int tip = left ? 1 : w - 2;
			int base = left ? w - 2 : 1;
			g.fillTriangle(tip, h / 2, base, h / 2 - w / 2, base, h / 2 + w / 2);
		}
		return img;
	}

	/** Takes the UI lock; a thread that holds it may take it again. */
	public static void lock() {
		Thread t = Thread.currentThread();
		synchronized (LOCK) {
			// Interrupts are ignored; the thread keeps waiting until the lock is free or already
			// its own.
			while (lockOwner != null && lockOwner != t) {
				try {
					LOCK.wait();
				} catch (InterruptedException e) {
				}
			}
			lockOwner = t;
			lockCount++;
		}
	}

	public static void unlock() {
		synchronized (LOCK) {
			// unlock() by a thread that is not the owner does nothing, so every lock() needs its
			// own unlock().
			if (lockOwner == Thread.currentThread() && --lockCount == 0) {
				lockOwner = null;
				LOCK.notifyAll();
			}
		}
	}

	private static boolean holdsLock() {
		synchronized (LOCK) {
			return lockOwner == Thread.currentThread();
		}
	}

	/**
	 * Shows a native Displayable (a TextBox); null goes back to the canvas
	 * and repaints the current screen. A Displayable already shown is not
	 * shown again: MicroEmulator would drop its input method.
	 */
	public static void setCurrent(Displayable d) {
		Display c = getInstance();
		Displayable next = d != null ? d : c;
		if (lcdDisplay != null && next != shown) lcdDisplay.setCurrent(shown = next);
		if (d == null) {
			MenuScreen s = c.getCurrentScreen();
			if (s != null) {
				s.setDirty(true);
				c.refresh(s);
			}
		}
	}

	/** Shows an alert, then the canvas again. */
	public static void showAlert(AlertType type, String title, String text) {
		Alert a = new Alert(title, text, null, type);
		a.setTimeout(Alert.FOREVER);
		// The canvas is shown again once the alert is dismissed.
		if (lcdDisplay != null) lcdDisplay.setCurrent(a, shown = getInstance());
	}

	/** The shared timer. */
	public static synchronized Timer getTimer() {
		if (timer == null) timer = new Timer();
		return timer;
	}

	/** Makes the canvas the current Displayable (in place of any start-up display). */
	public static void hideLogo() {
		if (lcdDisplay != null && lcdDisplay.getCurrent() != getInstance()) {
			lcdDisplay.setCurrent(shown = getInstance());
		}
	}

	/** The drawable height (the canvas is full-screen). */
	public int getAreaHeight() {
		return getHeight();
	}

	public MenuScreen getCurrentScreen() {
		return screens.isEmpty() ? null : (MenuScreen) screens.lastElement();
	}

	public Vector getScreens() {
		return screens;
	}

	/**
	 * Paints the screen off-screen if it is the current one and not being
	 * updated, and shows the result when anything was painted.
	 */
	public void refresh(MenuScreen s) {
		boolean flush = false;
		lock();
		try {
			if (s != null && s == getCurrentScreen() && !s.isUpdating()) {
				// Painted output is flushed only while the canvas is actually shown.
				flush = s.paintScreen(getGraphics()) && isShown();
			}
		} finally {
			unlock();
		}
		if (flush) {
			// flushGraphics waits for the event thread, which may be waiting for the lock
			if (holdsLock()) repaint();
			else flushGraphics();
		}
	}

	/**
	 * Opens a screen: on top and shown, or (show false) just below the current one.
	 */
	public void pushScreen(MenuScreen s, boolean show) {
		lock();
		try {
			MenuScreen prev = getCurrentScreen();
			// Removed first, so a screen already open moves instead of appearing twice.
			screens.removeElement(s);
			s.graphics = getGraphics();
			// On an empty stack a hidden push still becomes the current screen.
			if (!show && !screens.isEmpty()) screens.insertElementAt(s, screens.size() - 1);
			else screens.addElement(s);
			update(prev);
		} finally {
			unlock();
		}
	}

	/**
	 * Closes a screen: calls its onDismiss() and, if it was the current one,
	 * shows its parent screen (when it has one) or the previous screen.
	 */
	public void removeScreen(MenuScreen s) {
		lock();
		try {
			MenuScreen prev = getCurrentScreen();
			// A screen that is not open is left alone; its onDismiss() is not called.
			if (!screens.removeElement(s)) return;
			MenuScreen back = s.getParentScreen();
			// The parent is added on top even if it was not open before, but only when the closed
			// screen was the current one.
			if (s == prev && back != null && back != s) {
				screens.removeElement(back);
				screens.addElement(back);
			}
			update(prev);
			// Called after the new top screen is already shown.
			s.onDismiss();
		} finally {
			unlock();
		}
	}

	/** Brings an open screen (or a new one) to the front. */
	public void setScreen(MenuScreen s) {
		pushScreen(s, true);
	}

	/** Shows the screen to and closes from; nothing happens if from is no longer open. */
	public void transition(MenuScreen from, MenuScreen to) {
		lock();
		// The lock is held across both steps, so other threads never see the intermediate stack;
		// the nested calls re-enter it.
		try {
			if (from != null && !screens.contains(from)) return;
			pushScreen(to, true);
			if (from != to) removeScreen(from);
		} finally {
			unlock();
		}
	}

	/** Opens a form that goes back to the given screen when closed. */
	public void showForm(ChoiceScreen f, MenuScreen back) {
		f.setParentScreen(back);
		pushScreen(f, true);
	}

	/** Shows the top of the stack if it is not the screen prev any more. */
	private void update(MenuScreen prev) {
		MenuScreen top = getCurrentScreen();
		// Nothing changed on top: no onHide/onShow and no repaint.
		if (top == prev) return;
		if (prev != null) prev.onHide();
		if (top != null) {
			top.graphics = getGraphics();
			top.setDirty(true);
			top.onShow();
			refresh(top);
		}
	}

	public int getGameAction(int keyCode) {
		try {
			return super.getGameAction(keyCode);
		} catch (Exception e) {
			return 0;
		}
	}

	protected void keyPressed(int keyCode) {
		lock();
		try {
			MenuScreen s = getCurrentScreen();
			if (s != null) {
				s.handleKey(keyCode);
				refresh(s);
			}
		} finally {
			unlock();
		}
	}

	protected void keyRepeated(int keyCode) {
		lock();
		try {
			MenuScreen s = getCurrentScreen();
			// No refresh here; a repeat only repaints through the screen's own code.
			if (s != null) s.keyRepeat(keyCode);
		} finally {
			unlock();
		}
	}

	protected void sizeChanged(int w, int h) {
		lock();
		try {
			MenuScreen s = getCurrentScreen();
			if (s != null) {
				// New Graphics for the new size before the screen is laid out and repainted.
				s.graphics = getGraphics();
				s.invalidateSize(w, h);
				s.setDirty(true);
				refresh(s);
			}
		} finally {
			unlock();
		}
	}

	protected void showNotify() {
		lock();
		try {
			MenuScreen s = getCurrentScreen();
			if (s != null) {
				s.onShow();
				s.setDirty(true);
				refresh(s);
			}
		} finally {
			unlock();
		}
	}

	protected void hideNotify() {
		lock();
		try {
			MenuScreen s = getCurrentScreen();
			if (s != null) s.onHide();
		} finally {
			unlock();
		}
	}
}
