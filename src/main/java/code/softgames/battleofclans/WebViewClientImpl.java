package code.softgames.battleofclans;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebViewClientImpl extends WebViewClient {
    final SoftgamesWebView view;

    WebViewClientImpl(final SoftgamesWebView view) {
        this.view = view;
    }

    /**
     * When a page is finished loading, hide the loading overlay
     */
    public final void onPageFinished(final WebView webView, final String url) {
        super.onPageFinished(webView, url);
        Log.i("SoftgamesWebView", "finished: " + url);
        // The overlays are hidden and webView is revealed only once a page has finished loading.
        this.view.spinner.setVisibility(View.INVISIBLE);
        this.view.logo.setVisibility(View.INVISIBLE);
        this.view.webView.setVisibility(View.VISIBLE);
    }

    /**
     * Listener for WebView page start. When we start loading a page, we
     * show a loading overlay.
     */
    public final void onPageStarted(final WebView webView, final String url, final Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        Log.i("SoftgamesWebView", "started: " + url);
        this.view.spinner.setVisibility(View.VISIBLE);
    }

    public final void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
        Log.i("SoftgamesWebView", "onReceivedError: " + errorCode + " desc: " + description + " url: " + failingUrl);
        final String content = "<html><body><div align=\"center\">" + description + "</div></body></html>";
        // Both overlays are hidden and webView is shown, so the error text is visible even if no
        // page finished loading.
        this.view.webView.loadData(content, "text/html", null);
        this.view.webView.setVisibility(View.VISIBLE);
        this.view.spinner.setVisibility(View.INVISIBLE);
        this.view.logo.setVisibility(View.INVISIBLE);
    }

    /**
     * Listener for all URL loading. A special URL initiates a purchase,
     * every other URL is handed to the activity.
     *
     * @param wv webview reference
     * @param url url source
     */
    public final boolean shouldOverrideUrlLoading(final WebView wv, final String url) {
        Log.i("SoftgamesWebView", "override: " + url);
        this.view.webView.setVisibility(View.VISIBLE);
        this.view.logo.setVisibility(View.INVISIBLE);
        // Softgames.markPlayed runs for every link, before it is sent to a purchase or to
        // loadUrl.
        Softgames.markPlayed(this.view);
        // Purchase links are the prefix "google::buy?data=" followed by the parameters.
        final boolean isPurchase = url.startsWith("google::buy?data=");
        if (isPurchase) {
            // 17 is the length of the prefix. For "google::buy?data=abc" the parameters are "abc".
            final String paramsString = url.substring(17);
            SoftgamesWebView.buyItem(this.view, paramsString);
        } else {
            this.view.loadUrl(url);
        }
        // Always true: the WebView never navigates by itself, and both purchase links and ordinary
        // links go through the activity.
        return true;
    }

}
