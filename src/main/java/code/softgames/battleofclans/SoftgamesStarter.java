/*
 * Entry activity, also reopened by tapping a notification. It records a play and checks
 * connectivity: with a network present or connecting it goes straight to SoftgamesIntro, otherwise
 * it shows a cancelable dialog whose Retry and Exit buttons are handled by StarterRetryListener
 * and StarterExitListener.
 */
package code.softgames.battleofclans;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

public class SoftgamesStarter extends Activity {

	/**
	 * Opens the intro screen if a network is available, otherwise offers
	 * retry or exit
	 */
	final void checkNetwork() {

		ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

		boolean hasNetwork = false;
		// getActiveNetworkInfo returns null when there is no default network; a connection still
		// being set up already counts as available.
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			hasNetwork = true;
		}

		if (!hasNetwork) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);

			builder.setMessage("Please check your Internet connection!");

			builder.setCancelable(true);

			builder.setPositiveButton("Retry", new StarterRetryListener(this));

			builder.setNegativeButton("Exit", new StarterExitListener(this));

			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// open intro screen right away
			Intent i = new Intent(this, SoftgamesIntro.class);
			startActivity(i);
			// Finishing here keeps this activity out of the back stack.
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Mark as played
		Softgames.markPlayed(this);

		// Check connection
		checkNetwork();
	}
}
