/*
 * Checks SoftgamesService's notifications, the boot receiver and Softgames.scheduleAlarm. All of
 * them are driven by the notification counter and last-play time that StreamReader keeps in the
 * default preferences, and the results are read from Robolectric's shadows of the alarm and
 * notification services.
 */
package code.softgames.battleofclans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import code.softgames.battleofclans.util.StreamReader;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	/**
	 * In milliseconds, the same unit as the counter and the alarm times.
	 */
	private static final long HOUR = 60 * 60 * 1000;
	private static final long DAY = 24 * HOUR;

	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the service for the given counter and returns the notifications it showed */
	private List<Notification> remind(long counter) {
		StreamReader.setNotificationCounter(app, counter);
		// create followed by one start command (flags 0, start id 1) runs the service once. The
		// returned list holds every notification posted in this test so far.
		Robolectric.buildService(SoftgamesService.class).create().startCommand(0, 1);
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	private long nextAlarm() {
		// Throws a NullPointerException when no alarm has been scheduled.
		return shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().getTriggerAtMs();
	}

	@Test
	public void serviceRemindsAndSchedulesTheNextAlarm() {
		Notification notification = remind(HOUR).get(0);
		assertEquals("Come back to Battle of Clans and fight!", notification.tickerText.toString());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SoftgamesStarter.class.getName(), opens.getComponent().getClassName());
		// A counter of HOUR gives a message and moves the counter to 2 * HOUR. The alarm is set
		// for the time stored in pref_next_alarm.
		assertEquals(2 * HOUR, StreamReader.getNotificationCounter(app));
		assertEquals(PreferenceManager.getDefaultSharedPreferences(app).getLong("pref_next_alarm", 0), nextAlarm());
	}

	@Test
	public void receiverSchedulesTheAlarmAfterBoot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ScreensTest.idle(0);
		// The default of -1 makes the check fail if the receiver stored no alarm time.
		assertEquals(PreferenceManager.getDefaultSharedPreferences(app).getLong("pref_next_alarm", -1), nextAlarm());
	}

	@Test
	public void onlyTheCountedTimesGiveAMessage() {
		assertTrue(remind(0).isEmpty());
		// Counters of 0 and 2 * HOUR show nothing, while 8 * DAY shows the new-item message.
		assertTrue(remind(2 * HOUR).isEmpty());
		assertEquals("Get new awesome item for your hero and fight others!", remind(8 * DAY).get(0).tickerText.toString());
	}

	@Test
	public void remindersGoDailyOnlyWhenCounterAndLastPlayAreOverAWeekOld() {
		StreamReader.setNotificationCounter(app, 8 * DAY);
		StreamReader.setLastPlay(app, System.currentTimeMillis());
		// Trace: a counter of 8 days with play just now gives HOUR. Adding a last play 8 days ago
		// gives DAY. A counter of exactly 7 days gives HOUR again, so the counter must be over 7
		// days.
		assertEquals(HOUR, Softgames.scheduleAlarm(app));
		StreamReader.setLastPlay(app, System.currentTimeMillis() - 8 * DAY);
		assertEquals(DAY, Softgames.scheduleAlarm(app));
		StreamReader.setNotificationCounter(app, 7 * DAY);
		assertEquals(HOUR, Softgames.scheduleAlarm(app));
	}
}
