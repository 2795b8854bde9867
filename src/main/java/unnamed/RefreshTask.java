/*
 * Timer task that, on each run, calls its Navigator's updateContact with a null contact and -1.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask
extends TimerTask
{
    private final Navigator owner;

    private RefreshTask(Navigator x, byte unused)
    {
        owner = x;
    }

    public final void run()
    {
        owner.updateContact((Contact)null, -1);
    }

    RefreshTask(Navigator x)
    {
        this(x, (byte) 0);
    }
}
