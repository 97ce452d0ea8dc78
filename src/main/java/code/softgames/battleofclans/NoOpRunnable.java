/*
 * Runnable whose run does nothing; it only keeps a SoftgamesWebView reference.
 */
package code.softgames.battleofclans;

final class NoOpRunnable implements Runnable {
    final SoftgamesWebView view;

    NoOpRunnable(final SoftgamesWebView view) {
        this.view = view;
    }

    public final void run() {
    }
}
