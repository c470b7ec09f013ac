package base;

import android.app.Activity;
import android.content.Context;

/**
 * Runs when the activity has its context, before its content is set. This app has no appcompat
 * delegate to install, so there is nothing to do here.
 */
public final class ContextReadyListener {
    public final Activity activity;

    public ContextReadyListener(Activity activity) {
        this.activity = activity;
    }

    public void onContextAvailable(Context context) {
    }
}
