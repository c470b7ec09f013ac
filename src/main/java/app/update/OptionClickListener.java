/*
 * Click handler with two behaviours chosen by mode, each with its own kind of target. Mode 0 takes
 * an Activity and opens the system screen for allowing installs from unknown sources for this
 * package. If that launch throws, it clears UpdateManager.pendingApk and shows a long toast. Any
 * other mode takes the AtomicBoolean shared with DownloadTask and sets it, which cancels the
 * download.
 */
package app.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class OptionClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    /**
     * Holds an Activity in mode 0 and an AtomicBoolean in every other mode. A mismatched pair
     * fails at the cast.
     */
    public final Object target;

    public OptionClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                Activity activity = (Activity) target;
                Intrinsics.checkNotNullParameter(activity, "$activity");
                Object result;
                try {
                    activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + activity.getPackageName())));
                    result = Unit.INSTANCE;
                } catch (Throwable error) {
                    result = ResultKt.createFailure(error);
                }
                // Opening the settings screen failed
                if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
                    // Drops the queued APK, because without the settings screen the install cannot
                    // continue from there.
                    UpdateManager.pendingApk = null;
                    Toast.makeText(activity, "请前往系统设置允许 LumoAI 安装未知应用", Toast.LENGTH_LONG).show();
                }
                return;
            }
            default: {
                AtomicBoolean cancelled = (AtomicBoolean) target;
                Intrinsics.checkNotNullParameter(cancelled, "$cancelled");
                cancelled.set(true);
                return;
            }
        }
    }
}
