/*
 * Dialog button listener that, on click, asks the system to view the Uri given at construction and
 * starts that activity from the SoftgamesWebView.
 */
package code.softgames.battleofclans;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUriClickListener implements DialogInterface.OnClickListener {
    final SoftgamesWebView view;
    private final Uri uri;

    OpenUriClickListener(final SoftgamesWebView view, final Uri uri) {
        this.view = view;
        this.uri = uri;
    }

    public final void onClick(
            final DialogInterface dialogInterface,
            final int which
    ) {
        // ACTION_VIEW lets the system choose the handler for the Uri's scheme.
        final Intent intent = new Intent(Intent.ACTION_VIEW, this.uri);
        this.view.startActivity(intent);
    }
}
