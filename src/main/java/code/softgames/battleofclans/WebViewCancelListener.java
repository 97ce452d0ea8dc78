/*
 * Dialog cancel listener holding a SoftgamesWebView; onCancel is empty, so a cancel adds no action
 * of its own.
 */
package code.softgames.battleofclans;

import android.content.DialogInterface;

final class WebViewCancelListener implements DialogInterface.OnCancelListener {
    final SoftgamesWebView view;

    WebViewCancelListener(final SoftgamesWebView view) {
        this.view = view;
    }

    public final void onCancel(final DialogInterface dialogInterface) {
    }
}
