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
        splash.onSplashFinished();
    }

    public final void onTick(final long l) {
        // Post-increment compares the old value. Starting from 0, delayedView appears from the
        // 12th tick, about a second in.
        if(splash.tickCount++>10) {
            splash.delayedView.setVisibility(View.VISIBLE);
        }
    }

}
