/*
 * Drives a fresh start from the splash screen through the first-run language choice and the about
 * screen to the Navigator, checking each screen's texts along the way. texts gathers the Label
 * texts of a screen so the about screen can be searched for its version line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Splash, first-run language screen, about screen, Navigator.
 */
public class StartTest {

	@Test
	public void startsThroughSplashAndAboutScreenToTheNavigator() throws Exception {
		Phone.start(Phone.newHome());
		MenuScreen splash = Phone.waitFor(SplashScreen.class);
		assertEquals(AppStrings.appName, splash.getTitle());
		RowContainer box = (RowContainer) splash.getItems().elementAt(0);
		assertEquals(TextResources.getInstance().getString(54), ((Label) box.getChild(2)).text);
		// The udId in the settings store is expected to be exactly 40 characters long after the
		// first start.
		assertEquals(40, SettingsStore.getInstance().udId.length());

		// FIRE skips the two seconds; the splash timer must not open a second screen later
		Phone.key(Phone.FIRE);
		LanguageScreen languages = (LanguageScreen) Phone.waitFor(LanguageScreen.class);
		// Sleeping 2.5 seconds outlasts the two-second splash timer, so a screen opened late by
		// that timer would show up as a second entry in the screen count below.
		Thread.sleep(2500);
		assertEquals(1, Display.getInstance().getScreens().size());
		assertTrue(Phone.screen() == languages);

		Phone.chooseLanguage("en");
		AboutScreen about = (AboutScreen) Phone.waitFor(AboutScreen.class);
		assertTrue(texts(about).contains("Version 2.0.0"));
		assertEquals(TextResources.getInstance().getString(115), about.leftSoftKey.text);
		Phone.key(Phone.SOFT_LEFT);
		Phone.waitFor(Navigator.class);
	}

	/**
	 * Only top-level Label items are collected, in screen order; labels nested inside containers
	 * such as the splash screen's RowContainer are not looked into.
	 */
	static Vector texts(MenuScreen screen) {
		Vector texts = new Vector();
		for (int i = 0; i < screen.getItems().size(); i++) {
			Object item = screen.getItems().elementAt(i);
			if (item instanceof Label) {
				texts.addElement(((Label) item).text);
			}
		}
		return texts;
	}
}
