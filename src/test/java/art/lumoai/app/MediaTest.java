/*
 * Robolectric tests that drive the app's download handler and media bridge, then check what
 * reaches the shadowed content resolver and the latest toast. The resolver's insert statements
 * show the MediaStore row values, such as name, MIME type and relative path. Streams registered
 * under the expected item URIs capture the bytes the app writes. After each call, finish waits for
 * the bridge's background work and then runs what it posted to the main thread, so toasts can be
 * read. The second test serves a real file through UpdateServer on a free port, which lets it also
 * check that cookies are forwarded and that a 404 is reported.
 */
package art.lumoai.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.CookieManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;
import server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    MainActivity activity;
    ShadowContentResolver resolver;
    /**
     * Captures the bytes written to the one URI each test registers it under; JUnit builds a new
     * test instance per test, so it starts empty every time.
     */
    final ByteArrayOutputStream written = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        resolver = shadowOf(activity.getContentResolver());
    }

    /**
     * get() returns once the no-op task has run; for an executor that runs tasks in submission
     * order, that means earlier saves are done. Idling the main looper afterwards shows any toast
     * those saves posted.
     */
    void finish() throws Exception {
        activity.mediaBridge.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the newest MediaStore insert. If nothing was inserted, the index is -1 and get throws.
     */
    ContentValues lastInsert() {
        return resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1).getContentValues();
    }

    @Test
    public void dataUrlDownloadAndBridgeCallSaveToGallery() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The ids 1 and 2 are the ones the test expects the shadow resolver to give the first and
        // second inserts. The video save's bytes go to a throwaway stream, so written holds only
        // the image.
        resolver.registerOutputStream(android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), written);
        resolver.registerOutputStream(android.content.ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2), new ByteArrayOutputStream());
        // The flag 0 is Base64.DEFAULT. With no Content-Disposition, the expected name is LumoAI_
        // plus digits plus ".png", taken from the MIME type.
        new app.update.DownloadHandler(activity).onDownloadStart("data:image/png;base64," + Base64.encodeToString(png, 0),
                "UA", null, "image/png", png.length);
        finish();
        assertArrayEquals(png, written.toByteArray());
        assertEquals("image/png", lastInsert().getAsString("mime_type"));
        assertEquals("Pictures/MediaApp", lastInsert().getAsString("relative_path"));
        assertTrue(lastInsert().getAsString("_display_name").matches("LumoAI_\\d+\\.png"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存到相册 (LumoAI_"));

        // The name "clip" has no extension, so "clip.mp4" shows the extension is expected to come
        // from video/mp4.
        activity.mediaBridge.saveBase64Media(Base64.encodeToString("movie".getBytes(), 0), "clip", "video/mp4");
        finish();
        assertEquals("clip.mp4", lastInsert().getAsString("_display_name"));
        assertEquals("Movies/MediaApp", lastInsert().getAsString("relative_path"));
        assertEquals("视频已保存到相册 (clip.mp4)", ShadowToast.getTextOfLatestToast());

        // The data-URL prefix is valid but the payload is not Base64, so the save must fail and
        // show a toast that starts with the failure prefix.
        activity.mediaBridge.saveBase64Media("data:image/png;base64,@@not base64@@", "bad.png", "image/png");
        finish();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存失败："));
    }

    @Test
    public void httpDownloadSendsCookiesAndSavesFile() throws Exception {
        File served = folder.newFolder();
        byte[] pdf = "%PDF-1.4 report".getBytes();
        Files.write(new File(served, "report.pdf").toPath(), pdf);
        // Port 0 lets the OS pick a free port. The version arguments don't matter here; only file
        // serving and lastCookie are used.
        HttpServer server = UpdateServer.start(served, 0, "report.pdf", 1, "1.0.1");
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // lastCookie holds the Cookie header of the server's most recent request, so this
            // shows the handler copied the WebView cookie for that URL.
            CookieManager.getInstance().setCookie(base + "/report.pdf", "session=abc");
            resolver.registerOutputStream(android.content.ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), written);
            new app.update.DownloadHandler(activity).onDownloadStart(base + "/report.pdf", "UA", "attachment; filename=\"report.pdf\"", "application/pdf", pdf.length);
            finish();
            assertEquals("session=abc", UpdateServer.lastCookie);
            assertArrayEquals(pdf, written.toByteArray());
            assertEquals("report.pdf", lastInsert().getAsString("_display_name"));
            assertEquals("Download/MediaApp", lastInsert().getAsString("relative_path"));
            assertEquals("文件已保存到下载目录 (report.pdf)", ShadowToast.getTextOfLatestToast());

            // missing.png is not in the served folder, so the server answers 404 and the expected
            // toast names that status.
            new app.update.DownloadHandler(activity).onDownloadStart(base + "/missing.png", "UA", "", "image/png", 0);
            finish();
            assertEquals("下载失败（HTTP 404）", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
