/*
 * Chrome client for the adverts WebView that holds the adverts activity and overrides page-load
 * progress with an empty method, so progress is never shown.
 */
package code.softgames.battleofclans;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class AdvertsChromeClient extends WebChromeClient {

	// adverts activity
	final SoftgamesAdverts adverts;

	AdvertsChromeClient(SoftgamesAdverts adverts) {
		this.adverts = adverts;
	}

	// loading progress is ignored
	@Override
	public final void onProgressChanged(WebView view, int progress) {

	}

}
