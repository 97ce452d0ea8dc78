/*
 * Full-screen intro shown after the network check: it records a play, schedules the next
 * notification alarm and starts IntroTimer. openSplash then moves on to SoftgamesSplash and closes
 * the intro.
 */
package code.softgames.battleofclans;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Simple intro screen with timer
 * 
 */
public class SoftgamesIntro extends Activity {

	int counter = 0;

	/**
	 * Open Splash Activity
	 */
	public final void openSplash() {

		Intent i = new Intent(this, SoftgamesSplash.class);
		// The splash receives an extra named action with the value check.
		i.putExtra("action", "check");
		startActivity(i);

		// close intro screen
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Mark as played and schedule the next notification
		Softgames.markPlayedAndSchedule(this);

		// Go to full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.intro);

		IntroTimer t = new IntroTimer(this);
		t.start();
	}
}
