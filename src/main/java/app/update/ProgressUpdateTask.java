/*
 * Runs on the main thread (posted by DownloadTask) and shows one progress snapshot in the download
 * dialog. The percentage is derived from the byte counts it was given, and the status text is
 * built with UpdateManager.formatMegabytes. When the total is unknown, the bar switches to
 * indeterminate mode.
 */
package app.update;

import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import dialog.ProgressDialog;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class ProgressUpdateTask implements Runnable {
    public final ProgressDialog progressDialog;
    /**
     * A value of 0 or less means the size is unknown (DownloadTask passes -1).
     */
    public final long totalBytes;
    public final long downloadedBytes;
    public final ProgressBar progressBar;
    public final TextView statusView;

    public ProgressUpdateTask(ProgressDialog progressDialog, long totalBytes, long downloadedBytes, ProgressBar progressBar, TextView statusView) {
        this.progressDialog = progressDialog;
        this.totalBytes = totalBytes;
        this.downloadedBytes = downloadedBytes;
        this.progressBar = progressBar;
        this.statusView = statusView;
    }

    @Override
    public final void run() {
        Dialog dialog = progressDialog;
        Intrinsics.checkNotNullParameter(dialog, "$progressDialog");
        ProgressBar progressBar = this.progressBar;
        Intrinsics.checkNotNullParameter(progressBar, "$progressBar");
        TextView statusView = this.statusView;
        Intrinsics.checkNotNullParameter(statusView, "$statusView");
        // Updates are skipped once the dialog is gone, because posts queued before a cancel or
        // failure can still arrive afterwards.
        if (dialog.isShowing()) {
            String status;
            if (totalBytes > 0) {
                // For example, 2621440 of 5242880 bytes gives 50. The cap keeps the value at 100
                // when more bytes arrive than the reported total.
                int pct = RangesKt.coerceAtMost((int) ((downloadedBytes * 100) / totalBytes), 100);
                progressBar.setIndeterminate(false);
                progressBar.setProgress(pct);
                String downloadedText = UpdateManager.formatMegabytes(downloadedBytes);
                String totalText = UpdateManager.formatMegabytes(totalBytes);
                status = "已下载 " + downloadedText + " / " + totalText + "（" + pct + "%）";
            } else {
                // With no known total, no percentage can be computed, so only the downloaded
                // amount is shown.
                progressBar.setIndeterminate(true);
                status = "已下载 " + UpdateManager.formatMegabytes(downloadedBytes) + "…";
            }
            statusView.setText(status);
        }
    }
}
