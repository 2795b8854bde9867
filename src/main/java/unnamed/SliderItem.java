package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A gauge with the semantics of javax.microedition.lcdui.Gauge: a label over a bar.
 * range is the maximum value; range -1 (INDEFINITE) makes value the mode, kept in state
 * (2 = CONTINUOUS_RUNNING, 3 = INCREMENTAL_UPDATING), and startAnimation() runs the busy animation.
 * An interactive slider changes its value with LEFT/RIGHT and notifies the item listener (itemListener).
 */
public class SliderItem extends Widget {
	public String label;
	public boolean interactive;
	public int range; // maximum value, -1 = indefinite
	public int state; // mode of an indefinite gauge
	public int value; // current value; percent of the animation when indefinite
	public int maxValue;
	private TimerTask animation = null;

	public SliderItem(String label, boolean interactive, int range, int value) {
		this.label = (label == null) ? "" : label;
		this.interactive = interactive;
		this.range = range;
		// For an indefinite gauge the value argument is the mode, and value stays 0.
		if (range == -1) {
			state = value;
		} else {
			// Clamped to 0..range: with range 10, a value of 12 becomes 10.
			this.value = (value < 0) ? 0 : (value > range ? range : value);
		}
		setFocusable(interactive);
	}

	/** (Re)starts the running animation of an indefinite, continuous-running gauge. */
	public void startAnimation() {
		stopAnimation();
		// Only a continuous-running indefinite gauge animates. Any other gauge stays stopped.
		if (range != -1 || state != 2) return;
		value = 0;
		dirty = true;
		animation = new TimerTask() {
			public void run() {
				if (animation != this) { // stopped (a late run of a cancelled task)
					cancel();
					return;
				}
				try {
					// The step runs under the display lock so a paint never sees a half-made
					// change.
					Display.lock();
					// value runs 0, 10, …, 90 and back to 0, one step every 500 ms.
					value = (value + 10) % 100;
					dirty = true;
					invalidateParent();
				} finally {
					Display.unlock();
				}
			}
		};
		Display.getTimer().schedule(animation, 500, 500);
	}

	/** Stops the running animation. */
	public void stopAnimation() {
		if (animation != null) {
			animation.cancel();
			animation = null;
		}
	}

	public boolean handleKey(int keyCode) {
		// Indefinite (-1) and zero ranges ignore keys. False lets the key go elsewhere.
		if (interactive && range > 0) {
			int action = Display.getInstance().getGameAction(keyCode);
			int v = value;
			if (action == Canvas.LEFT && v > 0) v--;
			else if (action == Canvas.RIGHT && v < range) v++;
			if (v != value) {
				value = v;
				dirty = true;
				// The listener hears only real changes; presses at either end notify nothing.
				if (itemListener != null) itemListener.notifyItem(this);
				invalidateParent();
				return true;
			}
		}
		return false;
	}

	public int getPreferredHeight(Graphics g) {
		// The label row adds the font height plus 2.
		preferredHeight = barHeight(g.getFont()) + 6;
		if (label.length() > 0) preferredHeight += g.getFont().getHeight() + 2;
		return preferredHeight;
	}

	private static int barHeight(Font f) {
		return f.getHeight() / 2 + 2;
	}

	protected void paintContent(Graphics g, int width, int height) {
		Font f = g.getFont();
		g.setColor(isFocused() ? getTextColor() : (backgroundColor >= 0 ? backgroundColor : Theme.background));
		g.fillRect(0, 0, width, height);
		int y = 2;
		if (label.length() > 0) {
			g.setColor(isFocused() ? Theme.highlightedText : (foregroundColor >= 0 ? foregroundColor : 0));
			g.drawString(label, 2, y, Graphics.TOP | Graphics.LEFT);
			y += f.getHeight() + 2;
		}
		int w = width - 6, h = barHeight(f);
		g.setColor(Theme.inputBackground);
		g.fillRect(3, y, w, h);
		g.setColor(isFocused() ? Theme.focusedInputBorder : Theme.inputBorder);
		g.drawRect(3, y, w, h);
		// Range 50, value 25 and w 100 give 98 * 25 / 50 = 49 pixels. An indefinite gauge uses
		// value as a percent.
		int filled = (range > 0) ? (w - 2) * value / range : (range == -1 ? (w - 2) * value / 100 : 0);
		if (filled > 0) {
			g.setColor(Theme.highlightColor);
			// Drawn inside the one-pixel border.
			g.fillRect(4, y + 1, filled, h - 1);
		}
	}
}
