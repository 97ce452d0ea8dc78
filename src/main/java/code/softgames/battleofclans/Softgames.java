/*
 * Application class that holds the app name and start URL and provides static helpers for the
 * return-to-game notifications. Screens call markPlayed or markPlayedAndSchedule, which store the
 * last-play time and reset the notification counter through StreamReader. scheduleAlarm sets an
 * AlarmManager wake-up that starts SoftgamesService, and that service calls scheduleAlarm again,
 * so the alarms keep renewing themselves. showNotification posts the status-bar message, and
 * tapping it reopens SoftgamesStarter.
 */
package code.softgames.battleofclans;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import code.softgames.battleofclans.util.StreamReader;

public class Softgames extends Application {

	/**
	 * These static defaults are overwritten in onCreate from string resources, so anything that
	 * reads them before the Application is created gets "Softgames" and an empty URL.
	 */
	public static String appName = "Softgames";
	public static String appUrl = "";

	private static final String TAG = "Softgames";

	public Softgames() {

	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "Starting...");

		appName = getResources().getString(R.string.app_name);
		appUrl = getResources().getString(R.string.app_url);

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.d(TAG, "Terminating...");
	}

	public static String getAppName() {

		return appName;
	}

	public static String getAppUrl() {

		return appUrl;
	}

	/**
	 * Show app notification
	 */
	@SuppressWarnings("deprecation")
	public static void showNotification(final Context context, final String msg) {

		String title = Softgames.appName;

		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.status, msg, when);

		Intent notificationIntent = new Intent(context, SoftgamesStarter.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		notification.setLatestEventInfo(context, title, msg, contentIntent);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The fixed id 0 makes each new notification replace the previous one instead of adding
		// another, and auto-cancel removes it once it is tapped.
		notificationManager.notify(0, notification);
	}

	/**
	 * Store the current time as the last play and reset the notification
	 * counter
	 */
	public static void markPlayed(Context context) {

		long current = System.currentTimeMillis();

		StreamReader.setLastPlay(context, current);
		// Setting the counter back to 0 restarts SoftgamesService's message sequence from its
		// first step.
		StreamReader.setNotificationCounter(context, 0);
	}

	/**
	 * Store the current time as the last play, reset the notification counter
	 * and schedule the next notification
	 */
	public static void markPlayedAndSchedule(Context context) {

		long current = System.currentTimeMillis();

		StreamReader.setLastPlay(context, current);
		StreamReader.setNotificationCounter(context, 0);

		scheduleAlarm(context);
	}

	/**
	 * Schedule next alarm
	 * 
	 * @return the interval until the next alarm
	 */
	public static long scheduleAlarm(Context context) {

		long next;
		long interval;
		long current = System.currentTimeMillis();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		// get last play time and notification counter
		long lastPlay = sp.getLong("pref_last_play", 0);
		// The last-play time is read directly from the default preferences under pref_last_play,
		// while the counter is read through StreamReader; a missing last play reads as 0.
		long notificationCounter = StreamReader.getNotificationCounter(context);

		// hourly, unless the counter and the last play are both over a week old
		if (!(notificationCounter > ((60 * 60 * 1000 * 24 * 7))) || lastPlay == 0 || current - lastPlay <= (60 * 60 * 1000 * 24 * 7)) {
			// A last play of 0 also keeps the hourly pace. Example: a counter of 8 days with a
			// last play 9 days ago gives the daily 86,400,000 ms, but the same counter with a play
			// 2 days ago stays at 3,600,000 ms.
			interval = 60 * 60 * 1000;

		} else {
			interval = 60 * 60 * 1000 * 24;

		}

		next = System.currentTimeMillis() + interval;

		// define AlarmManager
		Intent intent = new Intent(context, SoftgamesService.class);
		// Request code 0 and the same service intent are used on every call, so the set below
		// replaces any alarm still pending and only one wake-up stays queued.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// set alarm after given interval
		mgr.set(AlarmManager.RTC_WAKEUP, next, pendingIntent);

		sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("pref_next_alarm", next);
		editor.commit();

		// return interval
		return interval;
	}

}
