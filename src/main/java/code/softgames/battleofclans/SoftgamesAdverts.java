/*
 * Activity that shows a local HTML advert page from the app's assets before the game starts. It
 * records a play without scheduling a notification and sets up its WebView with JavaScript,
 * plugins, file access and a wide viewport. It then waits for the start button; openWebView starts
 * SoftgamesWebView and finishes this screen, so pressing back in the game does not return to the
 * adverts.
 */
package code.softgames.battleofclans;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

/**
 * Show adverts from assets folder before starting the WebView Activity
 * 
 */
public class SoftgamesAdverts extends Activity implements View.OnClickListener {

	// WebView attributes
	WebView webView;
	ProgressBar spinner;

	private WebSettings webSettings;

	// Buttons
	private Button startButton;

	@Override
	public void onClick(View v) {
		// Clicks from any other view routed to this listener are ignored, so only the start button
		// leaves the screen.
		if (v == this.startButton) {
			// Go to website view
			openWebView();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Mark as played only without scheduling notifications
		Softgames.markPlayed(this);

		// view layout
		setContentView(R.layout.adverts);

		// get the WebView
		webView = (WebView) findViewById(R.id.webView);
		spinner = (ProgressBar) findViewById(R.id.spinner);
		this.startButton = (Button) findViewById(R.id.start);
		this.startButton.setOnClickListener(this);

		// Both clients get this activity so their callbacks can reach it.
		webView.setWebViewClient(new AdvertsWebViewClient(this));
		webView.setWebChromeClient(new AdvertsChromeClient(this));
		webView.setVerticalScrollBarEnabled(false);

		webView.setInitialScale(1);
		webView.setBackgroundColor(Color.TRANSPARENT);

		webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);

		// define plugins available
		webSettings.setPluginState(PluginState.ON);
		webSettings.setPluginsEnabled(true);

		// allow file access
		webSettings.setAllowFileAccess(true);

		// optimize width
		webSettings.setUseWideViewPort(true);

		// load adverts page from assets
		webView.loadUrl("file:///android_asset/ads.html");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result for request code 11222, whatever its result code, leads to the same handoff as
		// the start button.
		if (requestCode == 11222) {
			openWebView();
		}

	}

	private void openWebView() {
		Intent i = new Intent(this, SoftgamesWebView.class);
		startActivity(i);

		// close adverts screen
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
