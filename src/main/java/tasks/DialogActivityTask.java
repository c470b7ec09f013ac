/*
 * Cleans up after a cancelled download: it clears UpdateManager.downloading, closes the progress
 * dialog if it is still shown, and shows a toast.
 */
package tasks;

import android.app.Activity;
import android.widget.Toast;

import app.update.UpdateManager;
import dialog.ProgressDialog;

/** Case 5: the download was cancelled. */
public final class DialogActivityTask implements Runnable {
    public final ProgressDialog progressDialog;
    public final int mode;
    public final Activity activity;

    public DialogActivityTask(ProgressDialog progressDialog, int mode, Activity activity) {
        this.progressDialog = progressDialog;
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        UpdateManager.downloading.set(false);
        // Checking isShowing first skips the dismiss when the dialog is already closed.
        if (progressDialog.isShowing()) progressDialog.dismiss();
        Toast.makeText(activity, "已取消下载", Toast.LENGTH_SHORT).show();
    }
}
