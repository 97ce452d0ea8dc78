package code.softgames.battleofclans;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebViewChromeClient extends WebChromeClient {
    final SoftgamesWebView view;

    private WebViewChromeClient(final SoftgamesWebView view) {
        this.view = view;
    }

    /**
     * The byte argument is never read; it only selects this constructor over the private one.
     */
    WebViewChromeClient(final SoftgamesWebView view, final byte ignored) {
        this(view);
    }

    /**
     * Progress updates are ignored.
     */
    public final void onProgressChanged(WebView webView, int i) {
    }
}
