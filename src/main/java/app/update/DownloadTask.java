/*
 * Downloads an update APK into the app cache's "updates" folder and checks it, reporting back only
 * by posting UI tasks to UpdateManager.mainHandler. Bytes are written to a ".part" file and fed to
 * a SHA-256 digest in one pass, while throttled ProgressUpdateTask posts drive the progress bar.
 * After the stream ends, the code checks the byte count, hash and expected size, then moves the
 * file to its final ".apk" name and posts the success task. Cancelling works through the
 * AtomicBoolean shared with the dialog's cancel button (OptionClickListener). Any other exception
 * ends in an UpdateResultTask error dialog.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;

import codec.Hex;
import dialog.ProgressDialog;
import files.FileCopier;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import tasks.DialogActivityTask;
import tasks.DialogUiTask;

public final class DownloadTask implements Runnable {
    public final Context context;
    public final UpdateInfo info;
    /**
     * Shared with the cancel button, which sets it to true; the loop checks it before each read
     * and once more after the streams close.
     */
    public final AtomicBoolean cancelled;
    public final ProgressDialog progressDialog;
    public final ProgressBar progressBar;
    public final TextView statusView;
    public final Activity activity;

    public DownloadTask(Context context, UpdateInfo info, AtomicBoolean cancelled, ProgressDialog progressDialog, ProgressBar progressBar, TextView statusView, Activity activity) {
        this.context = context;
        this.info = info;
        this.cancelled = cancelled;
        this.progressDialog = progressDialog;
        this.progressBar = progressBar;
        this.statusView = statusView;
        this.activity = activity;
    }

    @Override
    public final void run() {
        Handler handler = UpdateManager.mainHandler;
        UpdateInfo info = this.info;
        Intrinsics.checkNotNullParameter(info, "$info");
        String expectedSha256 = info.expectedSha256;
        AtomicBoolean cancelled = this.cancelled;
        Intrinsics.checkNotNullParameter(cancelled, "$cancelled");
        ProgressDialog progressDialog = this.progressDialog;
        Intrinsics.checkNotNullParameter(progressDialog, "$progressDialog");
        ProgressBar progressBar = this.progressBar;
        Intrinsics.checkNotNullParameter(progressBar, "$progressBar");
        TextView statusView = this.statusView;
        Intrinsics.checkNotNullParameter(statusView, "$statusView");
        Activity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "$activity");
        File dir = new File(context.getCacheDir(), "updates");
        dir.mkdirs();
        // Both names come from versionName and versionCode, so versionName "1.2" and versionCode
        // 12 give a name ending "-v1.2-12.apk.part", with the finished file ending "-v1.2-12.apk".
        File part = new File(dir, "LumoAI-v" + info.versionName + "-" + info.versionCode + ".apk.part");
        File apk = new File(dir, "LumoAI-v" + info.versionName + "-" + info.versionCode + ".apk");
        HttpURLConnection conn = null;
        try {
            // Leftovers from an earlier attempt at the same version are removed, so the stream
            // starts from zero bytes and an old APK is never treated as the new download.
            if (part.exists()) part.delete();
            if (apk.exists()) apk.delete();
            conn = UpdateManager.openConnection(info.downloadUrl, 15000, 30000);
            int code = conn.getResponseCode();
            // Only status 200 is accepted, so a 206 or an unfollowed 3xx aborts with a message
            // that includes the code.
            if (code != 200) throw new IllegalStateException("服务器返回 HTTP " + code);
            long contentLen = conn.getContentLengthLong();
            // The header length is used when it is positive, otherwise expectedBytes when
            // positive, otherwise -1 for unknown. For example, a missing Content-Length (-1) with
            // expectedBytes 5000000 gives total 5000000.
            long total = contentLen <= 0 ? (info.expectedBytes > 0 ? info.expectedBytes : -1L) : contentLen;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[16384];
            long downloaded = 0;
            long lastTs = 0L;
            InputStream input = conn.getInputStream();
            Throwable inputError = null;
            try {
                FileOutputStream out = new FileOutputStream(part);
                Throwable outError = null;
                try {
                    while (true) {
                        // Cancel takes effect between chunks. A read that is already blocking is
                        // not interrupted by this flag.
                        if (cancelled.get()) throw new InterruptedException("CANCELLED");
                        int n = input.read(buf);
                        if (n == -1) break;
                        out.write(buf, 0, n);
                        // The digest sees exactly the bytes written, so the final hash matches the
                        // file without reading it back.
                        digest.update(buf, 0, n);
                        downloaded += n;
                        long ts = System.currentTimeMillis();
                        // Throttle progress updates, but always report the final chunk
                        if (ts - lastTs >= 80 || (total > 0 && downloaded >= total)) {
                            // The task receives copies of total and downloaded, because both
                            // values keep changing on this thread after the post.
                            handler.post(new ProgressUpdateTask(progressDialog, total, downloaded, progressBar, statusView));
                            lastTs = ts;
                        }
                    }
                    // Forces the data to disk before the file is verified and renamed.
                    out.getFD().sync();
                } catch (Throwable e) {
                    outError = e;
                    throw e;
                } finally {
                    // closeFinally closes the stream. If the block failed, any close error is
                    // attached to that failure as suppressed instead of replacing it.
                    CloseableKt.closeFinally(out, outError);
                }
            } catch (Throwable e) {
                inputError = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(input, inputError);
            }
            // Catches a cancel made after the last read, so verification and renaming never run
            // after the user cancels.
            if (cancelled.get()) throw new InterruptedException("CANCELLED");
            handler.post(new DialogUiTask(progressDialog, progressBar, statusView, 1));

            // An empty body fails even when no hash or size is expected.
            if (downloaded <= 0) throw new IllegalStateException("下载文件为空");
            String actualSha256 = Hex.toHex(digest.digest());
            // An empty expected hash skips this check. The comparison ignores case, so an
            // upper-case hex value still matches.
            if (expectedSha256.length() > 0 && !actualSha256.equalsIgnoreCase(expectedSha256)) throw new IllegalStateException("安装包 SHA-256 校验未通过，请重试");
            // Runs only when expectedBytes is positive. For example, 4999000 bytes received
            // against 5000000 expected fails with both numbers in the message.
            if (info.expectedBytes > 0 && downloaded != info.expectedBytes) throw new IllegalStateException("安装包大小校验不一致（" + downloaded + "B / " + info.expectedBytes + "B）");

            // Copy when the rename does not succeed
            if (!part.renameTo(apk)) {
                // Copying and then deleting the part file leaves the same end state as a
                // successful rename.
                FileCopier.copy(part, apk);
                part.delete();
            }

            handler.post(new DialogUiTask(progressDialog, activity, apk, 2));
        } catch (InterruptedException ignored) {
            part.delete();
            handler.post(new DialogActivityTask(progressDialog, 5, activity));
        } catch (Exception e) {
            part.delete();
            apk.delete();
            String msg = e.getMessage();
            // A null or blank exception message is replaced by a generic network-failure text, so
            // the dialog never shows an empty reason.
            if (msg == null || StringsKt.isBlank(msg)) msg = "网络异常，下载失败";
            handler.post(new UpdateResultTask(progressDialog, activity, msg, info));
        } finally {
            // Runs on success, cancel and failure alike, including Errors that pass both catch
            // blocks.
            if (conn != null) conn.disconnect();
        }
    }
}
