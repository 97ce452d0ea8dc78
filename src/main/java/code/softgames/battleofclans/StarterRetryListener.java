/*
 * Dialog button that closes the dialog and then calls checkNetwork on the SoftgamesStarter again.
 */
package code.softgames.battleofclans;

import android.content.DialogInterface;

final class StarterRetryListener implements DialogInterface.OnClickListener
{
    final SoftgamesStarter starter;
    StarterRetryListener(final SoftgamesStarter starter)
    {
        this.starter = starter;
    }
    public final void onClick(final DialogInterface dialogInterface, final int which)
    {
        dialogInterface.cancel();
        starter.checkNetwork();
    }

}
