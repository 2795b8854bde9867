package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The notification settings from the Navigator's menu are kept across a
 * restart; with the sound off the interval slider is out of reach; Cancel
 * leaves the kept ones as they were; Defaults resets them.
 */
public class SettingsTest {

	@Test
	public void keptAcrossARestartCancelLeavesThemDefaultsResets() throws Exception {
		String home = Phone.newHome();
		Phone.start(home);
		Phone.chooseLanguage("en");
		Phone.waitFor(AboutScreen.class);
		Phone.key(Phone.SOFT_LEFT);
		final Navigator navigator = (Navigator) Phone.waitFor(Navigator.class);
		Phone.login(navigator, "alice", "alicepw");
		Phone.waitUntil("the login", new Phone.Check() {
			public boolean ok() {
				return Navigator.isOnline() && Phone.screen() == navigator;
			}
		});

		Phone.menu(Phone.text(28));
		MenuScreen settings = Phone.waitFor(SettingsScreen.class);
		int[] keys = { Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.UP, Phone.FIRE };
		for (int i = 0; i < keys.length; i++) {
			Phone.key(keys[i]);
		}
		int sound = settings.focusIndex;
		Phone.key(Phone.DOWN);
		assertEquals(sound, settings.focusIndex);
		Phone.menu(Phone.text(12));
		Phone.menu(Phone.text(28));
		keys = new int[] { Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.RIGHT };
		for (int i = 0; i < keys.length; i++) {
			Phone.key(keys[i]);
		}
		Phone.menu(Phone.text(20));
		assertEquals("unnamed.AboutScreen About", Phone.restart(home));
		assertEquals("false true false 60", Phone.settings);

		Phone.menu(Phone.text(28));
		Phone.menu(Phone.text(44));
		Phone.menu(Phone.text(12));
		Phone.restart(home);
		assertEquals("true false true 50", Phone.settings);
	}
}
