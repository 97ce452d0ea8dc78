/*
 * Cancel listener set on SupportLinkTask's progress dialog; onCancel is empty, so it takes no
 * action on the task.
 */
package code.softgames.battleofclans;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener
{
    final SupportLinkTask task;
    ProgressCancelListener(final SupportLinkTask task)
    {
        this.task = task;
    }
    final public void onCancel(final DialogInterface dialogInterface)
    {
    }

}
