/*
 * Dialog button listener that only cancels the dialog it is attached to; the SoftgamesWebView it
 * holds plays no part in onClick.
 */
package code.softgames.battleofclans;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final SoftgamesWebView view;

    DismissClickListener(final SoftgamesWebView view) {
        this.view = view;
    }

    public final void onClick(
            final DialogInterface dialogInterface,
            final int which
    ) {
        dialogInterface.cancel();
    }
}
