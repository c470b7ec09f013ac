/*
 * Sets MainActivity's splash overlay to GONE, taking it out of layout so it no longer covers the
 * page. run does not read mode.
 */
package runnables;

import android.view.View;

import art.lumoai.app.MainActivity;

public final class ActivityAction implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public ActivityAction(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    // Case 10: the end of the splash fade.
    @Override
    public void run() {
        activity.splashOverlay.setVisibility(View.GONE);
    }
}
