/*
 * Runs MainActivity once under Robolectric and prints what a start produced: the loaded URL,
 * overlay and panel visibility, any showing dialog and the latest toast. The system properties url
 * and updateUrl can supply a deep link and a stored update description URL before the start.
 */
package art.lumoai.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.update.UpdateManager;

/** Starts MainActivity in its host: mvn -q test -Dtest=Launch [-Durl=deep link] [-DupdateUrl=update description]. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String updateUrl = System.getProperty("updateUrl");
        // commit writes synchronously, so the update check started with the activity reads this
        // URL.
        if (updateUrl != null) app.getSharedPreferences("update", 0).edit().putString("update_url", updateUrl).commit();
        Intent intent = new Intent(app, MainActivity.class);
        String url = System.getProperty("url");
        if (url != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits for an empty task on ioExecutor, then idles the main looper so that work posted
        // back from it, such as the update dialog, runs before the checks below.
        UpdateManager.ioExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("WebView loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("splash overlay visible: " + (activity.splashOverlay.getVisibility() == View.VISIBLE));
        System.out.println("offline panel visible: " + (activity.panelLayout.getVisibility() == View.VISIBLE));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is printed; one already dismissed is skipped.
        if (dialog != null && dialog.isShowing()) {
            ShadowAlertDialog shadow = shadowOf((android.app.AlertDialog) dialog);
            System.out.println("dialog: " + shadow.getTitle() + " / " + shadow.getMessage());
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
