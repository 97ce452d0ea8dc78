/*
 * UI-thread half of the purchase timeout: it closes the wait dialog, tells the user Google Play
 * did not answer, then calls goBack on the SoftgamesWebView.
 */
package code.softgames.battleofclans;

import android.widget.Toast;

final class PurchaseTimeoutRunnable implements Runnable {
    final PurchaseTimeoutTask timeoutTask;

    PurchaseTimeoutRunnable(final PurchaseTimeoutTask timeoutTask) {
        this.timeoutTask = timeoutTask;
    }

    public final void run() {
        this.timeoutTask.view.dismissWaitDialog();
        Toast.makeText(this.timeoutTask.view, "Purchase timed out! \nNo response from Google Play", Toast.LENGTH_LONG).show();
        this.timeoutTask.view.goBack();
    }
}
