/*
 * Support screen that the splash opens when its launch counter is 0. It records a play and routes
 * five views to one click handler. Start moves to SoftgamesWebView and closes the screen; rate,
 * Facebook, Twitter and more open outside content and leave the screen in place so the player
 * comes back to it.
 */
package code.softgames.battleofclans;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Showing support screen
 * 
 */
public class SoftgamesSupport extends Activity implements View.OnClickListener {

	private Button startButton;
	private ImageView rateButton;
	private ImageView facebookButton;
	private ImageView twitterButton;
	private ImageView moreButton;

	@Override
	public void onClick(View v) {

		// Views are matched by identity, so only the five fields set in onCreate trigger anything.
		if (v == startButton) {
			Intent i = new Intent(this, SoftgamesWebView.class);
			startActivity(i);

			// close support screen
			finish();

		} else if (v == rateButton) {

			// show android market
			Uri url = Uri.parse("market://details?id=" + this.getApplicationContext().getPackageName());
			// The market URI names this app's own package, so the store opens on this app's
			// listing.
			startActivity(new Intent(Intent.ACTION_VIEW, url));

		} else if (v == facebookButton) {

			// The Facebook and Twitter targets come from string resources, so changing them needs
			// no code change.
			Uri url = Uri.parse(this.getResources().getString(R.string.app_facebook));
			startActivity(new Intent(Intent.ACTION_VIEW, url));

		} else if (v == twitterButton) {

			Uri url = Uri.parse(this.getResources().getString(R.string.app_twitter));
			startActivity(new Intent(Intent.ACTION_VIEW, url));

		} else if (v == moreButton) {
			new SupportLinkTask(this, this).execute();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Mark as played
		Softgames.markPlayed(this);

		// View support screen layout
		setContentView(R.layout.support);

		// define buttons
		this.startButton = (Button) findViewById(R.id.start);
		this.facebookButton = (ImageView) findViewById(R.id.facebook);
		this.twitterButton = (ImageView) findViewById(R.id.twitter);
		this.rateButton = (ImageView) findViewById(R.id.rate);
		this.moreButton = (ImageView) findViewById(R.id.more);

		// icon click listeners for start, facebook, twitter, rate and more
		startButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		rateButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
	}

}
