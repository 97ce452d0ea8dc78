/*
 * Drives the game screen SoftgamesWebView under Robolectric: page loading, going back, the exit
 * dialog, and purchases made through game links. The store is steered by static flags (paid,
 * supported, reachable). One GameServer, started once for the whole class, answers page and
 * confirm requests. Most steps end with idle(0), so tasks the app posted to the main looper, such
 * as billing answers, run before the assertions.
 */
package code.softgames.battleofclans;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static code.softgames.battleofclans.ScreensTest.click;
import static code.softgames.battleofclans.ScreensTest.idle;
import static code.softgames.battleofclans.ScreensTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import code.softgames.battleofclans.payments.PurchaseDb;

import com.android.vending.billing.MarketBillingService;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	/**
	 * The exit dialog's message. The tests also expect it as the latest alert after a purchase
	 * ends unpaid or times out.
	 */
	private static final String EXIT = "Are you sure to exit Clan Game?";

	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/**
	 * The flags are static, so without this reset a test that turns payment on or the store off
	 * would change the tests that run after it, in whatever order JUnit picks.
	 */
	@After
	public void storeAsDefault() {
		MarketBillingService.setPaid(false);
		MarketBillingService.setSupported(true);
		MarketBillingService.setReachable(true);
	}

	private static SoftgamesWebView open() {
		// setup takes the screen through its start-up callbacks, and the idle then runs the work
		// they posted, such as the billing check.
		SoftgamesWebView game = Robolectric.buildActivity(SoftgamesWebView.class).setup().get();
		idle(0);
		return game;
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void buy(SoftgamesWebView game, String productId, String confirmUrl) {
		// For productId Gold this gives {"product_id":"Gold","quantity":1,"confirm_url":...}.
		// NO_WRAP keeps the Base64 text free of line breaks, so it stays a single link.
		String request = "{\"product_id\":\"" + productId + "\",\"quantity\":1,\"confirm_url\":\"" + confirmUrl + "\"}";
		follow(game, "google::buy?data=" + Base64.encodeToString(request.getBytes(), Base64.NO_WRAP));
	}

	private static void follow(SoftgamesWebView game, String link) {
		// True means the screen handled the link itself instead of letting the WebView load it.
		assertTrue(shadowOf(game.webView).getWebViewClient().shouldOverrideUrlLoading(game.webView, link));
		idle(0);
	}

	private static List<String> owned(Context context) {
		List<String> items = new ArrayList<String>();
		// A second PurchaseDb on the same file sees what the screen recorded. Each row is one
		// purchased product, whatever its quantity.
		PurchaseDb db = new PurchaseDb(context);
		Cursor cursor = db.queryAllPurchasedItems();
		while (cursor.moveToNext()) {
			items.add(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
		}
		cursor.close();
		db.close();
		return items;
	}

	@Test
	public void gameScreenLoadsTheGameInPlaceAndAsksBeforeExit() {
		SoftgamesWebView game = open();
		WebView web = game.webView;
		String url = "http://localhost:8642/game";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, game.spinner.getVisibility());
		assertEquals(View.VISIBLE, game.logo.getVisibility());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The shadow WebView loads nothing, so the callbacks are called directly. A finished page
		// hides the spinner and logo, and an error loads a page showing the error text.
		client.onPageFinished(web, url);
		assertEquals(View.INVISIBLE, game.spinner.getVisibility());
		assertEquals(View.INVISIBLE, game.logo.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		client.onReceivedError(web, -2, "Host not found", url);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("Host not found"));

		follow(game, "http://localhost:8642/arena");
		assertEquals("http://localhost:8642/arena", shadowOf(web).getLastLoadedUrl());
		// the history the WebView keeps of the two pages
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).pushEntryToHistory("http://localhost:8642/arena");
		// With two entries in the history, back returns a page and shows no dialog.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Menu items 1 and 3 each open an alert. Declining both leaves the screen running with no
		// reminder alarm stored yet.
		shadowOf(game).clickMenuItem(1);
		assertEquals(EXIT, dialogMessage());
		click(BUTTON_NEGATIVE);
		shadowOf(game).clickMenuItem(3);
		click(BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(game).getLong("pref_next_alarm", 0));
		// The screen finishes only after accepting, and only then is pref_next_alarm set.
		click(BUTTON_POSITIVE);
		click(BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(game).getLong("pref_next_alarm", 0) > 0);
	}

	@Test
	public void billingRestoresOnceWhenSupportedAndOtherwiseExplains() {
		SoftgamesWebView game = open();
		assertTrue(game.getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With billing unsupported, the screen explains why. The negative button opens the help
		// page, with lang and region taken lower-cased from the default locale, for example
		// lang=en&region=us for en_US.
		MarketBillingService.setSupported(false);
		game = open();
		assertEquals(game.getString(R.string.billing_not_supported_message), dialogMessage());
		click(BUTTON_NEGATIVE);
		Locale locale = Locale.getDefault();
		assertEquals("http://localhost:8642/help?lang=" + locale.getLanguage().toLowerCase() + "&region="
				+ locale.getCountry().toLowerCase(), next(game));

		MarketBillingService.setReachable(false);
		game = open();
		assertEquals(game.getString(R.string.cannot_connect_message), dialogMessage());
	}

	@Test
	public void unpaidPurchaseEndsWithNothingRecorded() {
		SoftgamesWebView game = open();
		buy(game, "Gold", "http://localhost:8642/confirm");
		assertEquals(EXIT, dialogMessage());
		assertTrue(owned(game).isEmpty());
	}

	@Test
	public void paidPurchaseIsRecordedAndConfirmedByTheServer() {
		MarketBillingService.setPaid(true);
		SoftgamesWebView game = open();
		buy(game, "Gold", "http://localhost:8642/confirm");
		assertEquals("Waiting for purchase to complete...",
				shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Purchase posted to server successfully", ShadowToast.getTextOfLatestToast());
		// The loaded page is the back_url that GameServer built from the posted form. The product
		// id comes back as gold, although the link named Gold.
		assertTrue(shadowOf(game.webView).getLastLoadedUrl()
				.startsWith("http://localhost:8642/bought?productId=gold&orderId=order-"));
		assertEquals(List.of("gold"), owned(game));

		// transactions are restored once: again only when db_initialized is lost
		game.deleteDatabase("purchase.db");
		open();
		assertTrue(owned(game).isEmpty());
		game.getPreferences(Context.MODE_PRIVATE).edit().clear().commit();
		open();
		assertEquals(List.of("gold"), owned(game));
	}

	@Test
	public void purchaseWithoutAnswerTimesOut() {
		SoftgamesWebView game = open();
		game.showWaitDialog();
		Dialog wait = ShadowDialog.getLatestDialog();
		// Running the timeout task directly, instead of waiting for its timer, ends the purchase
		// at once: the wait dialog closes, a toast shows, and the exit prompt appears.
		new PurchaseTimeoutTask(game).run();
		idle(0);
		assertFalse(wait.isShowing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase timed out!"));
		assertEquals(EXIT, dialogMessage());
	}

	@Test
	public void purchaseErrorsEndThePurchase() {
		MarketBillingService.setPaid(true);
		SoftgamesWebView game = open();
		// GameServer answers a POST on /game with 404 and a POST on /more with a plain link rather
		// than JSON, so each confirm step fails with its own toast.
		buy(game, "Gold", "http://localhost:8642/game");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to post to server! HTTP 404"));
		buy(game, "Gold", "http://localhost:8642/more");
		assertEquals("Invalid data returned from the server!", ShadowToast.getTextOfLatestToast());

		game = open();
		ShadowToast.reset();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A link whose data isn't Base64 JSON is still taken but does nothing: no toast and no new
		// dialog.
		follow(game, "google::buy?data=not-base64-json");
		assertNull(ShadowToast.getTextOfLatestToast());
		assertSame(dialog, ShadowDialog.getLatestDialog());

		// Signed data whose nonce no request sent is rejected on the main thread: the failure
		// toast shows and the gems order is not recorded.
		game.billingService.purchaseStateChanged("{\"nonce\":42,\"orders\":[{\"orderId\":\"forged\","
				+ "\"productId\":\"gems\",\"purchaseState\":0,\"purchaseTime\":1}]}", "signature");
		idle(0);
		assertEquals("Purchase verification failed!", ShadowToast.getTextOfLatestToast());
		assertFalse(owned(game).contains("gems"));
	}
}
