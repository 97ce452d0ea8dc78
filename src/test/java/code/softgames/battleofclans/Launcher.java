/*
 * Each started intent's target class is built as the next activity, and the main looper's clock is
 * advanced one second at a time so the screen timers can fire.
 */
package code.softgames.battleofclans;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the app's start under Robolectric, its host here (the README's start command). It
 * launches SoftgamesStarter as the home screen does, lets the screens' timers run, and prints each
 * screen as it opens, up to the first one that waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SoftgamesStarter.class);
		// The loop ends when a screen starts nothing within five simulated seconds; the check in
		// the for condition leaves intent null at that point.
		while (intent != null) {
			// asSubclass throws if the started class is not an Activity.
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			System.out.println("screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
			for (int second = 0; second < 5 && (intent = shadowOf(screen).getNextStartedActivity()) == null; second++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
		}
		System.out.println("waiting for the user");
	}
}
