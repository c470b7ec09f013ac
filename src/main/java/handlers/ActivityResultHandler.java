/*
 * Turns the file picker's result into the Uri array that MainActivity's pending WebView file
 * callback takes, then clears that callback.
 */
package handlers;

import android.app.Activity;
import android.content.ClipData;
import android.net.Uri;
import android.webkit.ValueCallback;

import activity.result.ActivityResult;
import activity.result.ResultCallback;
import art.lumoai.app.MainActivity;

/** Hands the files picked for the page's file input (null on cancel) to its callback. */
public final class ActivityResultHandler implements ResultCallback {
    public final MainActivity activity;

    public ActivityResultHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        Uri[] uris = null;
        // A result other than RESULT_OK, or one with no data intent, leaves uris null.
        if (activityResult.resultCode == Activity.RESULT_OK && activityResult.data != null) {
            ClipData clip = activityResult.data.getClipData();
            // ClipData, when present, wins over the single data Uri. With neither, uris stays null
            // even on RESULT_OK.
            if (clip != null) {
                uris = new Uri[clip.getItemCount()];
                for (int i = 0; i < uris.length; i++) uris[i] = clip.getItemAt(i).getUri();
            } else if (activityResult.data.getData() != null) {
                uris = new Uri[] {activityResult.data.getData()};
            }
        }
        ValueCallback<Uri[]> callback = activity.filePathCallback;
        if (callback != null) callback.onReceiveValue(uris);
        // The field is cleared after every result, whether or not a callback was set, so a WebView
        // callback is answered at most once here.
        activity.filePathCallback = null;
    }
}
