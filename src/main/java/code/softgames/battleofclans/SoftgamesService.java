/*
 * Service started by the notification alarm. It picks a message from the time counted since the
 * last play, shows it, re-arms the alarm and adds the chosen interval to the stored counter before
 * it stops. Every markPlayed call resets the counter to 0, so the sequence starts over each time
 * the game is opened.
 */
package code.softgames.battleofclans;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import code.softgames.battleofclans.util.StreamReader;

/**
 * Scheduled alarm notification(s)
 * 
 */
public class SoftgamesService extends Service {

	private final String tag = "SoftgamesService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, final int startId) {
		super.onStart(intent, startId);

		String message = null;

		// get the time counted by notifications since the last play
		long notificationCounter = StreamReader.getNotificationCounter(this);

		// Messages match only exact milestones; this works because each hourly run adds exactly
		// 3,600,000 ms. The first run after a reset sees 0 and shows nothing, and the sixth sees
		// 21,600,000 and shows the 6-hour text. Values between milestones leave the message null.
		if (notificationCounter == (60 * 60 * 1000)) {
			// 1 hour
			message = "Come back to Battle of Clans and fight!";

		} else if (notificationCounter == (60 * 60 * 1000 * 6)) {
			// 6 hours
			message = "Your energy is fully refilled! Visit Battle of Clans!";

		} else if (notificationCounter == (60 * 60 * 1000 * 12)) {
			// half day
			message = "Your warrior is waiting in Battle of Clans!";

		} else if (notificationCounter == (60 * 60 * 1000 * 24)) {
			// 1 day
			message = "Someone has defeated you in Battle of Clans! Fight back!";
			
		} else if (notificationCounter == (60 * 60 * 1000 * 36)) {
			// 1.5 days
			message = "New Quests are avaialable in Battle of Clans! Play now!";

		} else if (notificationCounter == (60 * 60 * 1000 * 24 * 2)) {
			// 2 days
			message = "Your friends in Battle of Clans miss you! Come back today!";

		} else if (notificationCounter == (60 * 60 * 1000 * 24 * 3)) {
			// 3 days
			message = "Get the newest items for your hero and become godlike!";

		} else if (notificationCounter == (60 * 60 * 1000 * 24 * 4)) {
			// 4 days
			message = "Have you checked your mine today? Play Battle of Clans!";

		} else if (notificationCounter == (60 * 60 * 1000 * 24 * 5)) {
			// 5 days
			message = "Train your hero and equip new items in Battle of Clans!";

		} else if (notificationCounter == (60 * 60 * 1000 * 24 * 6)) {
			// 6 days
			message = "Dont miss your daily reward today! Play Battle of Clans today!";

		} else if (notificationCounter == (60 * 60 * 1000 * 24 * 7)) {
			// 7 days
			message = "Play Battle of Clans today and check out some new features!";

		} else if (notificationCounter > (60 * 60 * 1000 * 24 * 7)) {
			// after 7 days
			message = "Get new awesome item for your hero and fight others!";

		}

		// show notification in status bar
		if (message != null) {
			// Once the counter passes a week, every run reaches the last branch and shows a
			// notification.
			Softgames.showNotification(this, message);
		}

		// schedule next run
		long interval = Softgames.scheduleAlarm(this);

		// increment notification interval counter
		notificationCounter = notificationCounter + interval;

		// save notification interval
		StreamReader.setNotificationCounter(this, notificationCounter);

		// scheduleAlarm ran with the counter as stored before this increment, so the daily pace
		// begins one run after the counter first exceeds a week. The log labels any interval that
		// is not exactly one hour as a day.
		Log.e(tag, "count: " + notificationCounter + " interval: " + (interval == (60 * 60 * 1000) ? "hour" : "day") + " msg: " + message);

		// The service stops after one pass; the next pass comes from the alarm just set.
		stopSelf();
	}

}
