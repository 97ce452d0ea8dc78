package code.softgames.battleofclans;

import android.os.CountDownTimer;
import android.view.View;

final class SplashTimer extends CountDownTimer {
    final SoftgamesSplash splash;
    SplashTimer(final SoftgamesSplash splash) {
        super(3000,100);
        this.splash = splash;
    }
    public final void onFinish() {
        splash.startNextScreen();
    }

    public final void onTick(final long millisUntilFinished) {
        // Post-increment compares the old value. Starting from 0, the spinner appears from the
        // 12th tick, about a second in.
        if(splash.counter++>10) {
            splash.spinner.setVisibility(View.VISIBLE);
        }
    }

}
