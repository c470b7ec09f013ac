/*
 * Robolectric tests of the WebView file-upload path and of two Parcelable result types. accepting
 * builds chooser params that differ only in their accept types. The tests call onShowFileChooser
 * on the chrome client installed on the activity's WebView, take the chooser intent the activity
 * started for a result, and feed a result back through receiveResult. received::add acts as the
 * ValueCallback, so each delivery, including null, becomes one list entry. A pick that arrives
 * while the activity is stopped is expected to be delivered only after start.
 */
package art.lumoai.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import activity.result.ActivityResult;
import activity.result.IntentSenderRequest;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * The mode is always MODE_OPEN_MULTIPLE. createIntent returns null, so the picker inspected
     * here must be one the app builds from the accept types.
     */
    static WebChromeClient.FileChooserParams accepting(String... types) {
        return new WebChromeClient.FileChooserParams() {
            public String[] getAcceptTypes() { return types; }
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void fileInputOpensChooserAndHandsPickedFilesBack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Uri[]> received = new ArrayList<>();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();

        assertTrue(chrome.onShowFileChooser(activity.webView, received::add, accepting("image/*", "video/*")));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("*/*", picker.getType());
        assertArrayEquals(new String[] {"image/*", "video/*"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Two URIs sent as ClipData items must arrive together, in order. filePathCallback is
        // cleared afterwards, so the next chooser starts fresh.
        Uri a = Uri.parse("content://media/1"), b = Uri.parse("content://media/2");
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        data.setClipData(clip);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, data);
        assertArrayEquals(new Uri[] {a, b}, received.get(0));
        assertNull(activity.filePathCallback);

        // The blank " " type is expected to be dropped. That leaves one type, which becomes the
        // picker's own type.
        assertTrue(chrome.onShowFileChooser(activity.webView, received::add, accepting("image/png", " ")));
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/png", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // A cancelled pick must still call the callback, with null, so the page is not left
        // waiting.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(2, received.size());
        assertNull(received.get(1));
    }

    @Test
    public void resultArrivingWhileStoppedIsHandedOnAtStart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        List<Uri[]> received = new ArrayList<>();
        // accepting() with no types still opens a chooser. Here a single pick comes back through
        // setData rather than ClipData.
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, received::add, accepting());
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result arrives after stop, so nothing is delivered until controller.start().
        controller.pause().stop();
        Uri picked = Uri.parse("content://media/9");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(received.isEmpty());
        controller.start();
        assertArrayEquals(new Uri[] {picked}, received.get(0));
    }

    /**
     * Writes three objects into one parcel, rewinds it to position 0 and reads them back in the
     * same order. Each createFromParcel must read exactly what writeToParcel wrote, or every later
     * read is misaligned. Null data and a null intentSender must come back as null, and flags 4
     * and 6 must keep their separate fields.
     */
    @Test
    public void resultsSurviveParcelRoundTrip() {
        Parcel parcel = Parcel.obtain();
        new ActivityResult(Activity.RESULT_OK, new Intent("pick").setData(Uri.parse("content://x/1"))).writeToParcel(parcel, 0);
        new ActivityResult(Activity.RESULT_CANCELED, null).writeToParcel(parcel, 0);
        new IntentSenderRequest(null, new Intent("fill"), 4, 6).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ActivityResult ok = ActivityResult.CREATOR.createFromParcel(parcel);
        assertEquals(Activity.RESULT_OK, ok.resultCode);
        assertEquals("content://x/1", ok.data.getDataString());
        ActivityResult cancelled = ActivityResult.CREATOR.createFromParcel(parcel);
        assertEquals(Activity.RESULT_CANCELED, cancelled.resultCode);
        assertNull(cancelled.data);
        IntentSenderRequest request = IntentSenderRequest.CREATOR.createFromParcel(parcel);
        assertNull(request.intentSender);
        assertEquals("fill", request.fillInIntent.getAction());
        assertEquals(4, request.flagsValues);
        assertEquals(6, request.flagsMask);
        // Returns the parcel to Android's pool once all reads are done.
        parcel.recycle();
    }
}
