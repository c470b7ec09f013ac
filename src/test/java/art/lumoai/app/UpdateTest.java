/*
 * Robolectric tests of the in-app update flow, run against a local UpdateServer that offers a
 * pseudo-random APK as version 2, "1.0.2". start stores the update URL in the "update" preferences
 * and sets whether installs may be requested, then builds the activity, whose startup runs the
 * check. settle drains the main looper and both of UpdateManager's executors. Each test reads the
 * newest alert dialog or toast and presses its buttons to walk the flow. UpdateManager's
 * downloading flag and pendingApk are static, so the tests assert they end up cleared.
 */
package art.lumoai.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import app.update.UpdateInfo;
import app.update.UpdateManager;
import com.sun.net.httpserver.HttpServer;
import server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    HttpServer server;
    String base;
    /**
     * Filled with seed 1, so every run uses the same bytes. The server derives update.json's size
     * and SHA-256 from the file itself, so none of them has to be hard-coded.
     */
    byte[] apk = new byte[200_000];

    @Before
    public void setUp() throws Exception {
        new Random(1).nextBytes(apk);
        File served = folder.newFolder();
        Files.write(new File(served, "LumoAI.apk").toPath(), apk);
        server = UpdateServer.start(served, 0, "LumoAI.apk", 2, "1.0.2");
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Both settings are written before the activity is built, because the update check starts as
     * the activity comes up and settle only waits for it. commit() writes the preference
     * synchronously.
     */
    ActivityController<MainActivity> start(String updateUrl, boolean mayInstall) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("update", 0).edit().putString("update_url", updateUrl).commit();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(mayInstall);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    /**
     * Order matters. The first idle runs main-thread work that may queue jobs. The io wait comes
     * before the download wait, so a download queued by io work is also waited for. The last idle
     * runs the UI updates those jobs posted.
     */
    static void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        UpdateManager.ioExecutor.submit(() -> { }).get();
        UpdateManager.downloadExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no dialog has been shown in this test; the tests rely on that to assert
     * that no dialog appeared.
     */
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionDownloadsThroughRedirectAndInstalls() throws Exception {
        // An APK last modified 25 hours ago (90,000,000 ms back) should be deleted during startup.
        File updates = new File(RuntimeEnvironment.getApplication().getCacheDir(), "updates");
        updates.mkdirs();
        File old = new File(updates, "old.apk");
        Files.write(old.toPath(), new byte[] {1});
        old.setLastModified(System.currentTimeMillis() - 25L * 3600 * 1000);
        MainActivity activity = start(base + "/update.json", true).get();
        assertFalse(old.exists());
        assertEquals("发现新版本 v1.0.2", shadowOf(dialog()).getTitle().toString());
        // The positive button starts the download from downloadUrl. That points at /download,
        // which the server answers with a 302 to /LumoAI.apk, so this test also covers following
        // the redirect.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在下载 LumoAI v1.0.2", shadowOf(dialog()).getTitle().toString());
        settle();
        // Expected name: "LumoAI-v", then the version name, then "-", then the version code, then
        // ".apk", which gives LumoAI-v1.0.2-2.apk here.
        File downloaded = new File(updates, "LumoAI-v1.0.2-2.apk");
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        // The install intent's data is a content URI, and reading it back through the resolver
        // must give the exact APK bytes.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, activity.getContentResolver().openInputStream(install.getData()).readAllBytes());
        assertFalse(UpdateManager.downloading.get());
    }

    @Test
    public void equalVersionShowsNoDialog() throws Exception {
        // Replaces the setUp server with one offering 1 / "1.0.1"; tearDown then stops this new
        // server through the reassigned field.
        server.stop(0);
        File served = folder.newFolder();
        Files.write(new File(served, "LumoAI.apk").toPath(), apk);
        server = UpdateServer.start(served, 0, "LumoAI.apk", 1, "1.0.1");
        start("http://127.0.0.1:" + server.getAddress().getPort() + "/update.json", true);
        assertNull(dialog());
    }

    @Test
    public void withoutInstallPermissionAsksThenInstallsOnResume() throws Exception {
        // With installs not allowed, the finished download should lead to a permission dialog,
        // then to the unknown-sources settings screen. Once permission is granted, pause and
        // resume should trigger the install and clear pendingApk.
        ActivityController<MainActivity> controller = start(base + "/update.json", false);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("需要安装权限", shadowOf(dialog()).getTitle().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(controller.get()).getNextStartedActivity().getAction());
        shadowOf(controller.get().getPackageManager()).setCanRequestPackageInstalls(true);
        controller.pause().resume();
        assertEquals("application/vnd.android.package-archive", shadowOf(controller.get()).getNextStartedActivity().getType());
        assertNull(UpdateManager.pendingApk);
    }

    @Test
    public void badChecksumOrSizeShowsErrorDialog() throws Exception {
        // missing.json answers 404, so no update dialog appears. The activity is then only a
        // context for direct startDownload calls.
        MainActivity activity = start(base + "/missing.json", true).get();
        assertNull(dialog());
        // The expected hash "00ff" cannot match a 64-hex-digit SHA-256. Even with 0 expected
        // bytes, the error must be the checksum one.
        UpdateManager.startDownload(activity, new UpdateInfo(2, "1.0.2", base + "/download", "00ff", 0, ""));
        settle();
        assertEquals("更新下载失败", shadowOf(dialog()).getTitle().toString());
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("安装包 SHA-256 校验未通过"));
        assertNotNull(dialog().getButton(DialogInterface.BUTTON_NEUTRAL));
        assertNotNull(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        // An empty hash with 5 expected bytes, against 200,000 served, must give the size error
        // instead.
        UpdateManager.startDownload(activity, new UpdateInfo(2, "1.0.2", base + "/download", "", 5, ""));
        settle();
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("安装包大小校验不一致"));
        assertFalse(UpdateManager.downloading.get());
    }

    @Test
    public void cancelStopsDownload() throws Exception {
        MainActivity activity = start(base + "/missing.json", true).get();
        CountDownLatch hold = new CountDownLatch(1);
        // This blocking task occupies the download executor, so the queued download can only start
        // after hold is released. That lets the cancel click on the progress dialog land before
        // any bytes arrive.
        UpdateManager.downloadExecutor.execute(() -> {
            try { hold.await(); } catch (InterruptedException ignored) { }
        });
        UpdateManager.startDownload(activity, new UpdateInfo(2, "1.0.2", base + "/download", "", 0, ""));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        hold.countDown();
        settle();
        assertEquals("已取消下载", ShadowToast.getTextOfLatestToast());
        // A cancelled download must leave no APK behind and must reset the downloading flag.
        assertFalse(new File(activity.getCacheDir(), "updates/LumoAI-v1.0.2-2.apk").exists());
        assertFalse(UpdateManager.downloading.get());
    }
}
