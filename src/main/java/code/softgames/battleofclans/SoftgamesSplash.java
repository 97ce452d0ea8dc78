/*
 * Full-screen splash that records a play, hides its spinner and starts SplashTimer.
 * startNextScreen chooses the next screen from a launch counter kept in the default preferences,
 * then finishes the splash.
 */
package code.softgames.battleofclans;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

/**
 * Simple splash screen with timer
 * 
 */
public class SoftgamesSplash extends Activity {

	int counter = 0;

	public final void startNextScreen() {

		Intent i;

		// number of times the active has been launched
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// pref_run_count cycles through 0, 1, 2 and 3: 0, including the very first launch, opens
		// the support screen and the other values open the adverts.
		int run_count = sp.getInt("pref_run_count", 0);

		// open support screen
		if (run_count == 0) {
			i = new Intent(this, SoftgamesSupport.class);
		} else {
			i = new Intent(this, SoftgamesAdverts.class);
		}

		// show adverts 3 times and support screen
		run_count++;

		// Example: a stored 3 opens the adverts, becomes 4 and wraps to 0, so the next launch
		// shows the support screen again.
		if (run_count >= 4) {
			run_count = 0;
		}

		// update run count
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("pref_run_count", run_count);
		editor.commit();

		// start activity and close the splash screen
		startActivity(i);
		finish();
	}

	// progress bar
	ProgressBar spinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Add current time to preferences
		Softgames.markPlayed(this);

		// Go to full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.splash);

		// View progress bar
		spinner = (ProgressBar) findViewById(R.id.spinner);
		spinner.setVisibility(View.INVISIBLE);

		// Start the timer
		SplashTimer t = new SplashTimer(this);
		t.start();
	}
}
