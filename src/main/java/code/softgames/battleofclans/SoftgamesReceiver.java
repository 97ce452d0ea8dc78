/*
 * Broadcast receiver that only re-arms the notification alarm chain through
 * Softgames.scheduleAlarm, for any broadcast it receives.
 */
package code.softgames.battleofclans;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 
 * Broadcast receiver that schedules the next notification alarm
 * 
 */
public class SoftgamesReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("SoftgamesReceiver", "onReceive");

		// schedule alarm
		Softgames.scheduleAlarm(context);

	}
}
