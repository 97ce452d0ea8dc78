/*
 * Exit button for the web view: it calls Softgames.markPlayedAndSchedule for the view, then closes
 * the dialog and finishes the SoftgamesWebView activity.
 */
package code.softgames.battleofclans;

import android.content.DialogInterface;

final class WebViewExitListener implements DialogInterface.OnClickListener {
    final SoftgamesWebView view;

    WebViewExitListener(final SoftgamesWebView view) {
        this.view = view;
    }

    public final void onClick(
            final DialogInterface dialogInterface,
            final int which
    ) {
        // Softgames.markPlayedAndSchedule runs first, before the dialog closes and the activity finishes.
        Softgames.markPlayedAndSchedule(this.view);
        dialogInterface.cancel();
        this.view.finish();
    }
}
