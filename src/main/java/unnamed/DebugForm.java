/*
 * Declares a form titled DebugForm that is also its own command listener, with static show and
 * hide entry points; only code inside the class can construct it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class DebugForm extends Form implements CommandListener
{
    private DebugForm()
    {
        super("DebugForm");
    }

    public static void showDebugInfo()
    {

    }

    public static void hideDebugInfo()
    {
    }

    public final void commandAction(Command cmd, Displayable d)
    {
    }
}
