/*
 * Chrome client with an empty onProgressChanged; loading state is shown by WebViewClientImpl's
 * page start and finish callbacks instead.
 */
package code.softgames.battleofclans;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebViewChromeClient extends WebChromeClient {
    final SoftgamesWebView view;

    WebViewChromeClient(final SoftgamesWebView view) {
        this.view = view;
    }

    public final void onProgressChanged(WebView webView, int i) {
    }
}
