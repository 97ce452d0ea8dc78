/*
 * Tests the screens shown before the game and holds the helpers that GameScreenTest and
 * RemindersTest import. Time on the main looper moves only when idle is called, so each test
 * advances it to fire timers and run posted work, then reads the started screens with next.
 */
package code.softgames.battleofclans;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/**
	 * Advances the paused main looper's clock by millis and runs whatever falls due; idle(0) runs
	 * only what is already due.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Each call takes the intent off the queue. Links have no component and return their data
		// string; screens return their short class name, such as .SoftgamesIntro.
		return intent == null ? null : intent.getComponent() == null ? intent.getDataString()
				: intent.getComponent().getShortClassName();
	}

	/**
	 * Always acts on the latest alert dialog, then runs the work the click posted.
	 */
	static void click(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		idle(0);
	}

	/** Waits for work on a background thread to reach the main thread */
	static <T> T await(Supplier<T> value) throws InterruptedException {
		// Up to 500 rounds with 20 ms of real sleep each, about ten seconds in all. The background
		// thread runs in real time, while the looper only runs when idled.
		for (int i = 0; i < 500; i++) {
			idle(0);
			T result = value.get();
			if (result != null) {
				return result;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("nothing arrived");
	}

	@Test
	public void launchOpensTheIntroOrOffersRetryAndExit() {
		SoftgamesStarter starter = open(SoftgamesStarter.class);
		assertEquals(".SoftgamesIntro", next(starter));
		assertTrue(starter.isFinishing());

		Network network = new Network();
		network.setConnected(false);
		// Offline, the starter opens nothing and shows a dialog. Retrying while still offline
		// stays put; retrying after reconnecting opens the intro.
		starter = open(SoftgamesStarter.class);
		assertNull(next(starter));
		click(BUTTON_POSITIVE);
		assertNull(next(starter));
		network.setConnected(true);
		click(BUTTON_POSITIVE);
		assertEquals(".SoftgamesIntro", next(starter));

		network.setConnected(false);
		starter = open(SoftgamesStarter.class);
		click(BUTTON_NEGATIVE);
		assertTrue(starter.isFinishing());
	}

	/** Turns the device's network off and on */
	static final class Network {
		private final ConnectivityManager manager = RuntimeEnvironment.getApplication()
				.getSystemService(ConnectivityManager.class);
		/**
		 * The network that is active at construction is kept so that setConnected(true) can
		 * restore it; null means no network.
		 */
		private final NetworkInfo connected = manager.getActiveNetworkInfo();

		void setConnected(boolean on) {
			shadowOf(manager).setActiveNetworkInfo(on ? connected : null);
		}
	}

	@Test
	public void introSchedulesTheReminderAndOpensTheSplashAfterThreeSeconds() {
		SoftgamesIntro intro = open(SoftgamesIntro.class);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(intro);
		// The intro records the play time and schedules the reminder for the stored alarm time.
		assertTrue(sp.getLong("pref_last_play", 0) > 0);
		AlarmManager alarms = intro.getSystemService(AlarmManager.class);
		assertEquals(sp.getLong("pref_next_alarm", 0), shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());

		// At 2.9 s nothing has started; by 3.1 s the splash has started, with the action check.
		idle(2900);
		assertNull(next(intro));
		idle(200);
		Intent splash = shadowOf(intro).getNextStartedActivity();
		assertEquals(SoftgamesSplash.class.getName(), splash.getComponent().getClassName());
		assertEquals("check", splash.getStringExtra("action"));
		assertTrue(intro.isFinishing());
	}

	@Test
	public void splashShowsTheSpinnerThenTheSupportScreenOnceInFourRuns() {
		List<String> screens = new ArrayList<String>();
		for (int run = 0; run < 5; run++) {
			SoftgamesSplash splash = open(SoftgamesSplash.class);
			// The spinner is hidden at 0.9 s and shown by 1.3 s; by 3.1 s the next screen has
			// started.
			idle(900);
			assertEquals(View.INVISIBLE, splash.spinner.getVisibility());
			idle(400);
			assertEquals(View.VISIBLE, splash.spinner.getVisibility());
			idle(1800);
			screens.add(next(splash));
			assertTrue(splash.isFinishing());
		}
		// Support comes on the first run and again on the fifth, with adverts on the three runs
		// between.
		assertEquals(Arrays.asList(".SoftgamesSupport", ".SoftgamesAdverts", ".SoftgamesAdverts",
				".SoftgamesAdverts", ".SoftgamesSupport"), screens);
	}

	@Test
	public void supportOpensTheGameTheStoreAndTheLinks() {
		SoftgamesSupport support = open(SoftgamesSupport.class);
		support.findViewById(R.id.rate).performClick();
		assertEquals("market://details?id=code.softgames.battleofclans", next(support));
		support.findViewById(R.id.facebook).performClick();
		assertEquals(support.getString(R.string.app_facebook), next(support));
		support.findViewById(R.id.twitter).performClick();
		assertEquals(support.getString(R.string.app_twitter), next(support));
		support.findViewById(R.id.start).performClick();
		assertEquals(".SoftgamesWebView", next(support));
		assertTrue(support.isFinishing());
	}

	@Test
	public void moreGamesOpensTheLinkTheServerAnswersOrShowsAnError() throws Exception {
		final SoftgamesSupport support = open(SoftgamesSupport.class);
		// The server runs only for the first click, where POST /more answers with a link that is
		// then opened. After it stops, the request fails and a toast shows, with no screen
		// started.
		HttpServer server = GameServer.start();
		try {
			support.findViewById(R.id.more).performClick();
			assertEquals("http://localhost:8642/games", await(() -> next(support)));
		} finally {
			server.stop(0);
		}
		support.findViewById(R.id.more).performClick();
		assertEquals("An error occurred!", await(() -> ShadowToast.getTextOfLatestToast()));
		assertNull(next(support));
	}

	@Test
	public void advertsLoadFromTheAssetsAndLeadToTheGame() throws Exception {
		SoftgamesAdverts adverts = open(SoftgamesAdverts.class);
		WebView web = adverts.webView;
		String page = "file:///android_asset/ads.html";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// open throws if the asset is missing, so this checks that ads.html ships with the app.
		adverts.getAssets().open("ads.html").close();
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, page, null);
		assertEquals(View.VISIBLE, adverts.spinner.getVisibility());
		client.onPageFinished(web, page);
		assertEquals(View.INVISIBLE, adverts.spinner.getVisibility());

		// The link is opened for a result, and the game starts only once that result comes back.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost:8642/advert"));
		ShadowActivity.IntentForResult link = shadowOf(adverts).getNextStartedActivityForResult();
		assertEquals(11222, link.requestCode);
		assertEquals("http://localhost:8642/advert", link.intent.getDataString());
		shadowOf(adverts).receiveResult(link.intent, Activity.RESULT_OK, null);
		assertEquals(".SoftgamesWebView", next(adverts));
		assertTrue(adverts.isFinishing());

		adverts = open(SoftgamesAdverts.class);
		adverts.findViewById(R.id.start).performClick();
		assertEquals(".SoftgamesWebView", next(adverts));
	}
}
