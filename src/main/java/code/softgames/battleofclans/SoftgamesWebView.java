/*
 * Main game activity: it hosts the remote game page in a WebView and connects it to in-app
 * billing. A purchase request reaches buyItem as Base64 JSON; buyItem stores the confirm URL and
 * asks BillingService for the item. WebViewPurchaseListener is registered with PurchaseObservers
 * using uiHandler, and postPurchase sends a purchase change to the server as a form POST and loads
 * the back_url it returns. showWaitDialog and dismissWaitDialog surround the wait with a
 * cancelable spinner and a 30-second timer. The back key walks the page history before offering to
 * exit.
 */
package code.softgames.battleofclans;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import code.softgames.battleofclans.payments.BillingService;
import code.softgames.battleofclans.payments.PurchaseDb;
import code.softgames.battleofclans.payments.PurchaseObservers;
import code.softgames.battleofclans.payments.PurchaseStateChange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SoftgamesWebView extends Activity {

	/**
	 * Both ids are constant variables, which is what lets onOptionsItemSelected use them as switch
	 * labels; they must stay distinct.
	 */
	private final int menuBackId = 1;
	private final int menuCloseId = 3;

	// billing
	BillingService billingService;
	private WebViewPurchaseListener billingHandler;
	Handler uiHandler;
	PurchaseDb purchaseDb;

	/**
	 * Timer instance
	 */
	Timer purchaseTimer;

	/**
	 * Unique purchase identifier
	 */
	String developerPayload = null;

	/**
	 * Waiting dialog object
	 */
	private ProgressDialog waitDialog;
	/**
	 * Reason phrase from the last confirmation response, shown in the failure toast.
	 */
	private String statusReason;

	/**
	 * UI toast object
	 */
	Toast toast;

	/**
	 * Steps back through the page history and asks to leave once the first page is reached. The
	 * back key, the Back menu item and every failure path in postPurchase end here.
	 */
	public final void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			confirmExit();
		}
	}

	/**
	 * Build confirm dialog using Handler
	 */
	private Dialog buildDialog(int titleId, int messageId) {

		String helpUrl = getString(R.string.help_url);
		// Placeholders become lowercased locale codes: for example, a French device in Canada
		// turns %lang% into fr and %region% into ca. A URL with neither placeholder is used as it
		// is.
		if (helpUrl.contains("%lang%") || helpUrl.contains("%region%")) {
			Locale locale = Locale.getDefault();
			helpUrl = helpUrl.replace("%lang%", locale.getLanguage()
					.toLowerCase());
			helpUrl = helpUrl.replace("%region%", locale.getCountry()
					.toLowerCase());
		}

		Log.i("SoftgamesWebView", helpUrl);
		Uri helpUri = Uri.parse(helpUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is not cancelable, so the player must press OK, which only closes it, or
		// Learn more, which OpenUriClickListener handles with the help URI.
		builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId).setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more,
						new OpenUriClickListener(this, helpUri));
		return builder.create();

	}

	/**
	 * Decode a Base64 JSON purchase request and start the in-app purchase
	 */
	static void buyItem(SoftgamesWebView view, String data) {
		// Missing keys do not throw: optString gives an empty string and optInt gives 0. The
		// quantity is only logged and the product id is lowercased. Any failure, including bad
		// Base64 or an unsupported billing call, is only logged.
		try {
			Log.i("SoftgamesWebView", "Data: " + data);
			byte[] decoded = Base64.decode(data, Base64.DEFAULT);
			String json = new String(decoded);
			Log.i("SoftgamesWebView", "Res: " + json);

			JSONObject request = new JSONObject(new JSONTokener(json));
			String productId = request.optString("product_id");
			int quantity = request.optInt("quantity");
			String url = request.optString("confirm_url");

			Log.i("SoftgamesWebView", "Product: " + productId);
			Log.i("SoftgamesWebView", "Quantity: " + quantity);
			Log.i("SoftgamesWebView", "Url: " + url);

			view.confirmUrl = url;

			String itemId = productId.toLowerCase();
			Log.d("SoftgamesWebView", "buying: " + itemId);

			// show "billing not supported" dialog if the request fails
			if (!view.billingService.requestPurchase(itemId, "inapp", view.developerPayload)) {
				// A refused request opens dialog 2, which onCreateDialog builds as the
				// billing-not-supported message.
				view.showDialog(2);
			}
		} catch (JSONException e) {
			Log.i("SoftgamesWebView", "JSONException: " + e);
		} catch (Exception e) {
			Log.i("SoftgamesWebView", "JSONException: " + e);
		}
	}

	private void confirmExit() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure to exit " + Softgames.getAppName() + "?");

		builder.setCancelable(true);

		builder.setPositiveButton("Ok", new WebViewExitListener(this));

		builder.setNegativeButton("Cancel", new DismissClickListener(this));

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Restore transactions while the purchase database is not initialized
	 */
	static void restoreDatabase(SoftgamesWebView view) {
		// getPreferences is private to this activity; each call asks billing to restore past
		// transactions until db_initialized is true.
		if (!view.getPreferences(MODE_PRIVATE).getBoolean("db_initialized", false)) {
			view.billingService.restoreTransactions();
		}
	}

	/**
	 * Read the owned item ids from the purchase database
	 */
	static void initializeOwnedItems(SoftgamesWebView view) {
		Cursor cursor = view.purchaseDb.queryAllPurchasedItems();
		if (cursor != null) {
			Set<String> ownedItems = new HashSet<String>();
			try {
				// getColumnIndexOrThrow throws if _id is missing, and the finally block still
				// closes the cursor.
				int idColumn = cursor.getColumnIndexOrThrow("_id");
				while (cursor.moveToNext()) {
					ownedItems.add(cursor.getString(idColumn));
				}
			} finally {
				cursor.close();
			}
			// The post to the UI thread happens only when the cursor is not null.
			view.uiHandler.post(new NoOpRunnable(view));
		}
	}

	static void clearPurchaseTimer(SoftgamesWebView view) {
		// This only drops the reference; it does not cancel the Timer.
		view.purchaseTimer = null;
	}

	String confirmUrl;

	/**
	 * Used for the start page and for back_url, which is an empty string when the server sent
	 * none.
	 */
	public final void loadUrl(String url) {
		Log.i("SoftgamesWebView", "Url: " + url);
		webView.loadUrl(url);
	}

	public final void postPurchase(String url, PurchaseStateChange p,
			int quantity, int startId, String jsonData, String signature) {

		// Every field is sent as text in a URL-encoded form; numbers are converted with
		// String.valueOf.
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("productId", p.productId));
		data.add(new BasicNameValuePair("orderId", p.orderId));
		data.add(new BasicNameValuePair("notificationId", p.notificationId));
		data.add(new BasicNameValuePair("developerPayload", p.developerPayload));
		data.add(new BasicNameValuePair("purchaseState", String
				.valueOf(p.purchaseState)));
		data.add(new BasicNameValuePair("purchaseTime", String.valueOf(p.purchaseTime)));
		data.add(new BasicNameValuePair("quantity", String.valueOf(quantity)));
		data.add(new BasicNameValuePair("startId", String.valueOf(startId)));
		data.add(new BasicNameValuePair("signature", signature));
		data.add(new BasicNameValuePair("jsonData", jsonData));

		// A new client is made for each call, and execute blocks the calling thread until the
		// server answers.
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);

		try {
			post.setEntity(new UrlEncodedFormEntity(data));

			// execute HTTP request
			HttpResponse res = client.execute(post);

			statusReason = res.getStatusLine().getReasonPhrase();
			int statusCode = res.getStatusLine().getStatusCode();

			// Only status 200 counts as success. The toast is shown before the body is read, so it
			// appears even when the body is not valid JSON.
			if (statusCode == 200) {

				String message = "Purchase posted to server successfully";
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response_data = responseHandler.handleResponse(res);

				toast.setText(message);
				toast.show();

				Log.i("SoftgamesWebView", "Data: " + response_data);
				try {

					JSONObject response_json = new JSONObject(new JSONTokener(
							response_data));

					// if return url (back_url) is given, try to load it
					String back_url = response_json.optString("back_url");

					Log.i("SoftgamesWebView", "Url: " + back_url);

					// load return url to the WebView
					loadUrl(back_url);

				} catch (Exception e) {

					// A body that is not JSON ends up here; control then falls through to the
					// dismissal below.
					String ex = "Invalid data returned from the server!";

					Toast.makeText(this, ex, Toast.LENGTH_LONG).show();

					goBack();
				}

				// The wait dialog is dismissed only on the 200 path; the non-200 and exception
				// branches go back without touching it.
				dismissWaitDialog();

			} else {

				Toast.makeText(
						this,
						"Unable to post to server! HTTP " + statusCode + " ("
								+ statusReason + ")", Toast.LENGTH_LONG).show();
				goBack();
			}
		} catch (IOException e) {
			Log.i("SoftgamesWebView", "IOException: " + e.toString());
			goBack();

		} catch (Exception e) {
			// Any other failure, such as one raised while reading the body, also goes back.
			Log.i("SoftgamesWebView", "Exception: " + e.toString());
			goBack();
		}

	}

	WebView webView;
	private WebSettings webSettings;
	ProgressBar spinner;

	ImageView logo;

	public final void dismissWaitDialog() {

		// cancel runs only for a showing dialog that has a window, and it also fires the
		// WebViewCancelListener set in showWaitDialog. The field is always nulled afterwards, so
		// repeated calls do nothing.
		if (this.waitDialog != null && this.waitDialog.isShowing()) {
			if (this.waitDialog.getWindow() != null) {
				this.waitDialog.cancel();
			}
		}
		this.waitDialog = null;
	}

	public final void showWaitDialog() {

		// Clearing first keeps at most one wait dialog on screen.
		dismissWaitDialog();

		// show CANCEL dialog
		waitDialog = new ProgressDialog(this);
		waitDialog.setCancelable(true);
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.setMessage("Waiting for purchase to complete...");
		waitDialog.setOnCancelListener(new WebViewCancelListener(this));
		waitDialog.show();

		purchaseTimer = new Timer();
		// PurchaseTimeoutTask runs once, on the Timer's own thread, after 30,000 ms.
		purchaseTimer.schedule(new PurchaseTimeoutTask(this), 30000);

	}

	/**
	 * Called when WebView activity starts
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Mark as played
		Softgames.markPlayed(this);

		// One Toast is created here with empty text; postPurchase reuses it through setText.
		toast = Toast.makeText(this, "", Toast.LENGTH_LONG);

		// view layout
		setContentView(R.layout.main);

		// assign BillingService
		billingService = new BillingService();
		billingService.setContext(this);
		// The billing check that follows opens dialog 1, the cannot-connect dialog built in
		// onCreateDialog, when billing is unsupported.
		purchaseDb = new PurchaseDb(this);

		PurchaseObservers.register(billingHandler);

		// verify that device supports in-app billing
		if (!billingService.checkBillingSupported("inapp")) {
			// "cannot connect" dialog
			showDialog(1);
		}

		// Set up the UI handler.
		this.uiHandler = new Handler();

		// register the purchase listener and start the background worker
		billingHandler = new WebViewPurchaseListener(this, uiHandler);
		// The listener is built with uiHandler, which was created on the main thread, so work
		// posted through it runs on the UI thread.
		PurchaseObservers.register(billingHandler);
		// WebViewCallbackRunnable runs on its own thread, off the UI thread.
		Thread thread = new Thread(new WebViewCallbackRunnable(this));
		thread.start();

		// get the WebView
		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClientImpl(this));
		webView.setWebChromeClient(new WebViewChromeClient(this));
		webView.setVerticalScrollBarEnabled(false);

		webView.setInitialScale(1);
		webView.setBackgroundColor(Color.TRANSPARENT);

		webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);

		// define plugins allowed
		webSettings.setPluginState(PluginState.ON);
		webSettings.setPluginsEnabled(true);

		// set access to file system
		webSettings.setAllowFileAccess(true);

		// optimize width
		webSettings.setUseWideViewPort(true);

		// hide WebView, show progress bar and logo
		spinner = (ProgressBar) findViewById(R.id.spinner);
		logo = (ImageView) findViewById(R.id.logo);

		// The page starts hidden behind the spinner and logo while the app_url read in
		// Softgames.onCreate loads.
		webView.setVisibility(View.INVISIBLE);
		spinner.setVisibility(View.VISIBLE);
		logo.setVisibility(View.VISIBLE);

		// load the app url
		loadUrl(Softgames.getAppUrl());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Ids other than 1 and 2 return null.
		switch (id) {
		case 1:
			dialog = buildDialog(R.string.cannot_connect_title,
					R.string.cannot_connect_message);
			break;
		case 2:
			dialog = buildDialog(R.string.billing_not_supported_title,
					R.string.billing_not_supported_message);
			break;
		}
		return dialog;
	}

	/**
	 * Menu inflater
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// create menu items
		MenuItem backItem = menu.add(Menu.NONE, menuBackId, Menu.NONE,
				R.string.back);
		backItem.setIcon(R.drawable.ic_menu_back);

		MenuItem closeItem = menu.add(Menu.NONE, menuCloseId, Menu.NONE,
				R.string.close);
		closeItem.setIcon(R.drawable.ic_menu_close);

		// Returning true makes the menu visible.
		return true;
	}

	/**
	 * Webview destructor
	 */
	@Override
	protected void onDestroy() {
		// Observers are unregistered first, then the database is closed and billing is unbound.
		super.onDestroy();

		// unregister observers
		PurchaseObservers.unregister();

		// cleanup database resources
		purchaseDb.close();

		// unbind BillingService
		billingService.unbind();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Consuming the back key stops the default finish; goBack decides between the page
			// history and the exit dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case menuBackId:
			goBack();
			break;

		case menuCloseId:
			confirmExit();
			break;
		}

		// The item is handled first, and the default handling still runs afterwards.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	/**
	 * Load webView state
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Save webView state
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
