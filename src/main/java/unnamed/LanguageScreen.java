/*
 * Shows the available languages as a singleton menu and stores the one chosen. The constructor
 * lists each LanguageList entry as a centred label whose description holds its key, and focuses
 * the stored language. Choosing OK or pressing FIRE calls applyLanguage, which persists the key
 * and reloads all text. The mode then decides whether AboutScreen follows or the screen just
 * closes.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LanguageScreen extends MenuScreen
{
    private static LanguageScreen instance = null;
    private Label okItem;
    private Label backItem;
    private Label inputItem;
    private LanguageList languages;
    /**
     * Set only by rebuildMenu; the constructor uses 0, so it stays 0 unless a caller rebuilds with
     * 1.
     */
    private int mode;
    
    public static LanguageScreen getInstance()
    {
        if (instance == null)
        {
            instance = new LanguageScreen();
        }
        // Labels and title are reset on every call, so a reused instance shows the current Theme
        // labels and string 51.
        instance.okItem.setText(Theme.okLabel);
        instance.backItem.setText(Theme.backLabel);
        instance.setTitle(TextResources.getInstance().getString(51));
        return instance;
    }
    
    final void rebuildMenu(final int mode)
    {
        this.mode = mode;
        final ItemList popup = new ItemList("");
        // Mode 1 offers Back and OK; any other mode puts an empty label in place of Back.
        if (mode == 1)
        {
            popup.addMenuItem(backItem);
            popup.addMenuItem(okItem);
        }
        else
        {
            popup.addMenuItem(inputItem);
            popup.addMenuItem(okItem);
            
        }
        setActivePopup(popup);
    }
    
    private LanguageScreen()
    {
        this.okItem = new Label(Theme.okLabel);
        this.backItem = new Label(Theme.backLabel);
        this.inputItem = new Label("");
        this.languages = LanguageList.getInstance();
        this.setTitle(TextResources.getInstance().getString(51));
        this.addMenuItem(new Label(""));
        this.addMenuItem(new Label(""));
        final Enumeration keys = this.languages.keys();
        int offset = 0;
        while (keys.hasMoreElements())
        {
            final String key = (String)keys.nextElement();
            final String lang = this.languages.get(key);
            final Label langItem;
            (langItem = new Label(lang)).description = key;
            langItem.setFocusable(true);
            langItem.alignment = Graphics.HCENTER;
            this.addMenuItem(langItem);
            // The focus index follows the same enumeration order in which the labels are added;
            // for example, the third key gets index 4.
            if (Settings.language.equals(key))
            {
                // two empty labels precede the language entries
                this.setFocusIndex(offset + 2);
            }
            ++offset;
        }
        this.rebuildMenu(0);
        this.setFocused(true);
        super.active = false;
    }
    
    @Override
    public final void onItemSelected(final Widget lang)
    {
        if (lang == this.backItem)
        {
            Navigator.getInstance().back();
            Display.getInstance().removeScreen(this);
        }
        else if (lang == this.okItem)
        {
            // first, so that the Navigator (made here on a first run) is built in the chosen language
            this.applyLanguage();
            Navigator.getInstance().back();
            if (this.mode == 0)
            {
                Display.getInstance().transition(this, AboutScreen.getInstance());
            }
            else
            {
                Display.getInstance().removeScreen(this);
            }
        }
    }
    
    public final boolean handleKey(final int keyCode)
    {
        switch (Display.getInstance().getGameAction(keyCode))
        {
        case Canvas.FIRE:
        {
            // FIRE applies the selection like OK, but without calling Navigator back first.
            this.applyLanguage();
            if (this.mode == 0)
            {
                Display.getInstance().transition(this, AboutScreen.getInstance());
            }
            else
            {
                Display.getInstance().removeScreen(this);
            }
            return true;
        }
        default:
        {
            return super.handleKey(keyCode);
        }
        }
    }
    
    private void applyLanguage()
    {
        final Label lang = (Label)this.getSelectedItem();
        // Trimmed, so surrounding whitespace in the list key is not stored.
        final String key = lang.description.trim();
        final SettingsStore store = SettingsStore.getInstance();
        // The key goes both to persistent storage and to the runtime Settings before all strings
        // are reloaded.
        store.language = key;
        store.saveLanguage();
        Settings.language = key;
        TextResources.getInstance().loadAll();
    }
}
