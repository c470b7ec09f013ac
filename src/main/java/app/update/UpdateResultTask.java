/*
 * Runnable that does one of two unrelated jobs, chosen by which constructor built it. The first
 * constructor sets mode 0 and, when run, shows the download-failure dialog. The second sets mode 1
 * and decodes base64 data, then saves it through MediaBridge. The four object fields are reused
 * with a different meaning in each mode, and run casts them according to mode.
 */
package app.update;

import android.app.Activity;
import android.util.Base64;

import java.io.ByteArrayInputStream;

import alert.AlertBuilder;
import dialog.AlertParams;
import dialog.ProgressDialog;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UpdateResultTask implements Runnable {
    public final int mode;
    /**
     * A ProgressDialog in mode 0, a MediaBridge in mode 1.
     */
    public final Object target;
    /**
     * An Activity in mode 0, a MIME type string (which may be null) in mode 1.
     */
    public final Object activityOrMimeType;
    public final String message;
    /**
     * An UpdateInfo in mode 0, a file name string (which may be null) in mode 1.
     */
    public final Object infoOrFileName;

    public UpdateResultTask(ProgressDialog progressDialog, Activity activity, String errMsg, UpdateInfo info) {
        this.mode = 0;
        this.target = progressDialog;
        this.activityOrMimeType = activity;
        this.message = errMsg;
        this.infoOrFileName = info;
    }

    public UpdateResultTask(String base64Data, MediaBridge bridge, String mimeType, String fileName) {
        this.mode = 1;
        this.message = base64Data;
        this.target = bridge;
        this.activityOrMimeType = mimeType;
        this.infoOrFileName = fileName;
    }

    private final void showDownloadError() {
        ProgressDialog progressDialog = (ProgressDialog) target;
        Intrinsics.checkNotNullParameter(progressDialog, "$progressDialog");
        Activity activity = (Activity) activityOrMimeType;
        Intrinsics.checkNotNullParameter(activity, "$activity");
        String errMsg = message;
        Intrinsics.checkNotNullParameter(errMsg, "$errMsg");
        UpdateInfo info = (UpdateInfo) infoOrFileName;
        Intrinsics.checkNotNullParameter(info, "$info");
        // The shared downloading flag is cleared first, even if the activity is already finishing
        // and no dialog will be shown.
        UpdateManager.downloading.set(false);
        if (progressDialog.isShowing()) progressDialog.dismiss();
        // Showing a dialog on a finishing or destroyed activity is avoided by returning here.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        AlertBuilder builder = new AlertBuilder(activity);
        AlertParams params = builder.params;
        params.title = "更新下载失败";
        params.message = errMsg.concat("\n\n你可以直接重试，或改用系统浏览器下载。");
        // Retry calls UpdateManager.startDownload again with the same UpdateInfo.
        UpdateDialogListener retry = new UpdateDialogListener(activity, info, 0);
        params.positiveText = "重试";
        params.positiveListener = retry;
        // Hands the same download URL to an external app instead of downloading in-app.
        UpdateDialogListener browser = new UpdateDialogListener(activity, info, 1);
        params.neutralText = "浏览器下载";
        params.neutralListener = browser;
        params.negativeText = "取消";
        params.negativeListener = null;
        builder.create().show();
    }

    private final void saveBase64Data() {
        String mimeType = (String) activityOrMimeType;
        String encoded = message;
        Intrinsics.checkNotNullParameter(encoded, "$base64Data");
        MediaBridge bridge = (MediaBridge) target;
        Intrinsics.checkNotNullParameter(bridge, "this$0");
        byte[] bytes;
        try {
            // Keep only the part after a "base64," prefix, if there is one
            int index = StringsKt.indexOf(encoded, "base64,", 0, false);
            if (index != -1) {
                encoded = encoded.substring("base64,".length() + index, encoded.length());
            }
            // Invalid base64 throws IllegalArgumentException, which the catch below turns into a
            // failure toast.
            bytes = Base64.decode(encoded, Base64.DEFAULT);
        } catch (Exception e) {
            String msg = e.getLocalizedMessage();
            bridge.showToast("保存失败：" + (msg != null ? msg : "数据异常"));
            return;
        }
        String fileName = (String) infoOrFileName;
        String mime;
        String fname;
        ByteArrayInputStream stream;
        try {
            // A null file name is passed as an empty string, so the type is resolved from mimeType
            // alone.
            mime = MediaBridge.resolveMimeType(mimeType, fileName != null ? fileName : "");
            String base = fileName;
            if (base == null || StringsKt.isBlank(base)) {
                // A blank name is replaced by one built from the current time in milliseconds.
                base = "LumoAI_" + System.currentTimeMillis();
            }
            fname = MediaBridge.ensureExtension(base, mime);
            stream = new ByteArrayInputStream(bytes);
        } catch (Exception e) {
            String msg = e.getLocalizedMessage();
            bridge.showToast("保存失败：" + (msg != null ? msg : "数据异常"));
            return;
        }
        Throwable streamError = null;
        try {
            // The in-memory stream is closed whether or not saving succeeds. A close error on a
            // failed save is attached as suppressed.
            try {
                bridge.saveStream(stream, fname, mime);
            } catch (Throwable e) {
                streamError = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(stream, streamError);
            }
            // The success toast is shown only after saveStream returns without throwing.
            bridge.showToast(MediaBridge.savedMessage(mime, fname));
        } catch (Exception e) {
            String msg = e.getLocalizedMessage();
            bridge.showToast("保存失败：" + (msg != null ? msg : "数据异常"));
        }
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                showDownloadError();
                return;
            default:
                saveBase64Data();
                return;
        }
    }
}
