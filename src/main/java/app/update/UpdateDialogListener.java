/*
 * Button handler for the download-failure dialog built by UpdateResultTask. Mode 0 (the retry
 * button) and any mode other than 1 call UpdateManager.startDownload again with the same activity
 * and UpdateInfo. Mode 1 (the browser button) hands info.downloadUrl to whichever app handles
 * ACTION_VIEW.
 */
package app.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class UpdateDialogListener implements DialogInterface.OnClickListener {
    /**
     * Selects the action in onClick: 1 opens the URL in another app, and every other value
     * restarts the download.
     */
    public final int mode;
    public final Activity activity;
    public final UpdateInfo info;

    public UpdateDialogListener(Activity activity, UpdateInfo info, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.info = info;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                Activity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "$activity");
                UpdateInfo info = this.info;
                Intrinsics.checkNotNullParameter(info, "$info");
                UpdateManager.startDownload(activity, info);
                return;
            }
            case 1: {
                Activity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "$activity");
                UpdateInfo info = this.info;
                Intrinsics.checkNotNullParameter(info, "$info");
                try {
                    // If no app can handle the URL, the exception is caught and nothing else
                    // happens, so the click has no visible effect.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl)));
                    return;
                } catch (Throwable error) {
                    ResultKt.createFailure(error);
                    return;
                }
            }
            default: {
                Activity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "$activity");
                UpdateInfo info = this.info;
                Intrinsics.checkNotNullParameter(info, "$info");
                UpdateManager.startDownload(activity, info);
                return;
            }
        }
    }
}
