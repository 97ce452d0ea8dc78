/*
 * Dialog button that closes the dialog and then finishes the SoftgamesStarter activity, ending
 * that screen.
 */
package code.softgames.battleofclans;

import android.content.DialogInterface;

final class StarterExitListener implements DialogInterface.OnClickListener
{
    final SoftgamesStarter starter;
    StarterExitListener(final SoftgamesStarter starter)
    {
        this.starter = starter;
    }
    public final void onClick(final DialogInterface dialogInterface, final int which)
    {
        dialogInterface.cancel();
        starter.finish();
    }
}
