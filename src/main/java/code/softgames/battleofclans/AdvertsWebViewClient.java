package code.softgames.battleofclans;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView client for the adverts screen. It shows adverts.spinner while a page loads and sends
 * every navigation to an external activity.
 */
final class AdvertsWebViewClient extends WebViewClient {
    final SoftgamesAdverts adverts;

    AdvertsWebViewClient(SoftgamesAdverts adverts) {
        this.adverts = adverts;
    }

    /**
     * When a page is finished loading, hide the loading overlay
     */
    public final void onPageFinished(final WebView webView, final String url) {
        super.onPageFinished(webView, url);
        Log.i("SoftgamesAdverts", "finished: " + url);
        adverts.spinner.setVisibility(View.INVISIBLE);
    }

    /**
     * Listener for WebView page start. When we start loading a page, we
     * show a loading overlay.
     */
    public final void onPageStarted(final WebView webView, final String url, final Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        Log.i("SoftgamesAdverts", "started: " + url);
        adverts.spinner.setVisibility(View.VISIBLE);
    }

    public final void onReceivedError(final WebView webView, final int errorCode, final String description, final String url) {
        Log.i("SoftgamesAdverts", "onReceivedError: " + errorCode + " desc: " + description + " url: " + url);
        // The error description becomes the page body, so the user sees it in place of the failed
        // page.
        final String content = "<html><body><div align=\"center\">" + description + "</div></body></html>";
        adverts.webView.loadData(content, "text/html", null);
        adverts.spinner.setVisibility(View.INVISIBLE);
    }

    /**
     * Listener for all URL loading. Every URL is opened in an external
     * activity and never loaded in this WebView.
     */
    public final boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
        Log.i("SoftgamesAdverts", "shouldOverrideUrlLoading url: " + url);
        adverts.spinner.setVisibility(View.VISIBLE);
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The activity is started for a result under request code 11222.
        adverts.startActivityForResult(intent, 11222);
        // Returning true keeps this WebView from loading the URL itself.
        return true;
    }
}
