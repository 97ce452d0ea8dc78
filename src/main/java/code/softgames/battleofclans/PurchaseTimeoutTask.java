/*
 * Timer task for a purchase with no reply: it posts the UI work to the main thread, then cancels
 * and clears the view's purchase timer.
 */
package code.softgames.battleofclans;

import java.util.TimerTask;

final class PurchaseTimeoutTask extends TimerTask {
    final SoftgamesWebView view;
    PurchaseTimeoutTask(final SoftgamesWebView view) {
        this.view = view;
    }
    public final void run() {
        view.runOnUiThread(new PurchaseTimeoutRunnable(this));
        view.purchaseTimer.cancel();
        SoftgamesWebView.clearPurchaseTimer(view);
    }
}
