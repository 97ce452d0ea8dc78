package code.softgames.battleofclans;

import android.os.CountDownTimer;

final class IntroTimer extends CountDownTimer {
    final SoftgamesIntro intro;
    IntroTimer(final SoftgamesIntro intro) {
        // Calls openSplash once, 3000 ms after start; the 100 ms ticks do nothing.
        super(3000,100);
        this.intro = intro;
    }
    public final void onFinish() {
        intro.openSplash();
    }

    public final void onTick(final long millisUntilFinished) {
    }

}
