/*
 * Runs download steps on the UI. Mode 1 switches a still-open progress dialog to an indeterminate
 * checking state. Any other mode ends the download and then installs the APK or first asks for
 * install permission. first and second change type with mode: progress bar and label for mode 1,
 * activity and APK file otherwise.
 */
package tasks;

import android.app.Activity;
import android.os.Build;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import alert.AlertBuilder;
import app.update.DismissClickListener;
import app.update.OptionClickListener;
import app.update.UpdateManager;
import dialog.AlertParams;
import dialog.ProgressDialog;

/** Case 1: the download is read, the package is being checked. Case 2: done, install it. */
public final class DialogUiTask implements Runnable {
    public final ProgressDialog progressDialog;
    public final Object first;
    public final Object second;
    public final int mode;

    public DialogUiTask(ProgressDialog progressDialog, Object first, Object second, int mode) {
        this.progressDialog = progressDialog;
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 1) {
            // If the dialog has already been closed, for example by a cancel, the checking state
            // is not shown.
            if (!progressDialog.isShowing()) return;
            ((ProgressBar) first).setIndeterminate(true);
            ((TextView) second).setText("正在校验安装包…");
            return;
        }
        Activity activity = (Activity) first;
        File apk = (File) second;
        UpdateManager.downloading.set(false);
        if (progressDialog.isShowing()) progressDialog.dismiss();
        // The flag is cleared and the dialog closed before this check, so a finishing or destroyed
        // activity still leaves a clean state, just with no install.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // From API 26 installing packages needs the user's permission; below that, or once it is
        // granted, the APK installs directly.
        if (Build.VERSION.SDK_INT >= 26 && !activity.getPackageManager().canRequestPackageInstalls()) {
            // MainActivity.onResume installs it once the permission is granted.
            UpdateManager.pendingApk = apk;
            AlertBuilder builder = new AlertBuilder(activity);
            AlertParams params = builder.params;
            params.title = "需要安装权限";
            params.message = "请允许 LumoAI 安装未知应用，返回后将自动安装。";
            params.positiveText = "去设置";
            params.positiveListener = new OptionClickListener(0, activity);
            params.negativeText = "取消";
            params.negativeListener = new DismissClickListener();
            builder.create().show();
            return;
        }
        UpdateManager.installApk(activity, apk);
    }
}
