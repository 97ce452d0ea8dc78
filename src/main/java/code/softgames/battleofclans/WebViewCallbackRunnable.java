package code.softgames.battleofclans;

/**
 * Defers SoftgamesWebView.initializeOwnedItems for view to whichever thread runs this Runnable.
 */
final class WebViewCallbackRunnable implements Runnable {
    final SoftgamesWebView view;

    WebViewCallbackRunnable(final SoftgamesWebView view) {
        this.view = view;
    }

    public final void run() {
        SoftgamesWebView.initializeOwnedItems(this.view);
    }
}
