/*
 * Fetches a JSON update description over HTTP and compares its versionCode with the installed one.
 * When the remote one is higher, it posts a dialog through UpdateManager.mainHandler. The network
 * work and parsing happen in run, and the dialog is built later in showDialog. Any failure along
 * the way ends the check with nothing shown.
 */
package updates;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import alert.AlertBuilder;
import app.update.UpdateDialogListener;
import app.update.UpdateInfo;
import app.update.UpdateManager;
import dialog.AlertParams;
import kotlin.io.ByteStreamsKt;

/**
 * Clears old update files, fetches the update description and offers a newer version. The
 * description's URL is the "update_url" setting of the "update" preferences, else DEFAULT_URL.
 */
public final class UpdateCheckTask implements Runnable {
    public static final String DEFAULT_URL = "https://webportal.example/app/update.json";
    public final Context context;
    public final Activity activity;

    public UpdateCheckTask(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void run() {
        UpdateManager.clearOldUpdates(context);
        HttpURLConnection conn = null;
        try {
            String url = context.getSharedPreferences("update", Context.MODE_PRIVATE).getString("update_url", DEFAULT_URL);
            conn = UpdateManager.openConnection(url, 15000, 30000);
            // Any status other than 200 ends the check with no dialog; finally still disconnects.
            if (conn.getResponseCode() != 200) return;
            String body;
            try (InputStream input = conn.getInputStream()) {
                body = new String(ByteStreamsKt.readBytes(input), StandardCharsets.UTF_8);
            }
            JSONObject json = new JSONObject(body);
            // versionCode, versionName and downloadUrl are required, and a missing one throws into
            // the silent catch. The other three fall back to the opt defaults: empty string or 0.
            UpdateInfo info = new UpdateInfo(json.getInt("versionCode"), json.getString("versionName"),
                    json.getString("downloadUrl"), json.optString("expectedSha256"), json.optLong("expectedBytes"),
                    json.optString("releaseNotes"));
            int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // Example: installed 12 and remote 13 posts the dialog; a remote 12 or lower does
            // nothing.
            if (info.versionCode > current) UpdateManager.mainHandler.post(() -> showDialog(info));
        } catch (Exception e) {
            // A failed check stays silent.
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private void showDialog(UpdateInfo info) {
        // The post runs later, so the activity may have finished by then; in that case no dialog
        // is built.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        AlertBuilder builder = new AlertBuilder(activity);
        AlertParams params = builder.params;
        params.title = "发现新版本 v" + info.versionName;
        params.message = info.releaseNotes;
        params.positiveText = "立即更新";
        params.positiveListener = new UpdateDialogListener(activity, info, 2);
        // No negative listener is set, so this button only closes the dialog.
        params.negativeText = "稍后";
        builder.create().show();
    }
}
