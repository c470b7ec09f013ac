/*
 * Runs from BaseActivity.onBackPressed through the back dispatcher.
 */
package handlers;

import android.webkit.WebView;
import android.widget.Toast;

import art.lumoai.app.MainActivity;

/** MainActivity's back callback: back in the WebView, else a second press in two seconds exits. */
public final class BackPressHandler implements Runnable {
    public final MainActivity activity;

    public BackPressHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        WebView webView = activity.webView;
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        long now = System.currentTimeMillis();
        // lastBackPress holds the time of the previous unhandled press. A press 1500 ms later
        // finishes the activity; one 2500 ms later only records a new time and shows the toast
        // again.
        if (now - activity.lastBackPress < 2000) {
            activity.finish();
            return;
        }
        activity.lastBackPress = now;
        Toast.makeText(activity, "再按一次退出", Toast.LENGTH_SHORT).show();
    }
}
