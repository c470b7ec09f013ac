/*
 * Saves media bytes into shared storage and reports results as toasts. Work goes to one
 * single-threaded executor, so saves run one at a time off the UI thread, while showToast posts to
 * the main looper because toasts are shown there. The static helpers derive a MIME type and a file
 * name with an extension; saveStream writes through MediaStore from API 29 on, or into a public
 * directory on older versions. saveBase64Media is also reachable from page JavaScript.
 */
package app.update;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import kotlin.io.ByteStreamsKt;
import kotlin.text.StringsKt;

public final class MediaBridge {
    public final Context context;
    public final ExecutorService executor;
    public final Handler mainHandler;

    public MediaBridge(Context context) {
        this.context = context;
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * An extension is added only when the name has no dot or ends in .bin; the MimeTypeMap lookup
     * wins, then image/ gives png, video/ gives mp4, anything else bin. E.g. ("clip.bin",
     * "video/mp4") gives clip.mp4 when MimeTypeMap knows that type, while ("a.jpg", any type)
     * comes back unchanged.
     */
    public static String ensureExtension(String fileName, String mimeType) {
        if (fileName.indexOf('.') < 0 || fileName.endsWith(".bin")) {
            String ext = null;
            String fromMime = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (fromMime != null) {
                ext = fromMime;
            } else if (mimeType.startsWith("image/")) {
                ext = "png";
            } else if (mimeType.startsWith("video/")) {
                ext = "mp4";
            } else {
                ext = "bin";
            }
            // The four-character .bin suffix is removed so the new extension replaces it rather
            // than following it.
            if (fileName.endsWith(".bin")) {
                fileName = fileName.substring(0, fileName.length() - 4);
            }
            return fileName + "." + ext;
        }
        return fileName;
    }

    public static String generateFileName(String url, String contentDisposition, String mimeType) {
        String generatedName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        // Characters other than ASCII letters, digits, dot, underscore, hyphen and U+4E00 to
        // U+9FA5 become underscores, e.g. "my file(1).png" becomes "my_file_1_.png".
        String fileName = Pattern.compile("[^a-zA-Z0-9._\\-\\u4e00-\\u9fa5]").matcher(generatedName).replaceAll("_");
        // URLUtil's default name carries no information, so use a timestamped one instead.
        if (StringsKt.isBlank(fileName) || fileName.equals("downloadfile.bin")) {
            // The timestamped name has no dot, so ensureExtension always gives it an extension.
            fileName = "MediaApp_" + System.currentTimeMillis();
        }
        return ensureExtension(fileName, mimeType);
    }

    // Uses the server's type unless it is missing or generic, then guesses from the URL's extension.
    public static String resolveMimeType(String serverMime, String url) {
        String cleaned = null;
        if (serverMime != null) {
            String raw = serverMime;
            // Parameters after a semicolon are dropped and the rest trimmed and lowercased, e.g.
            // "Video/MP4; codecs=x" becomes "video/mp4".
            int semicolon = raw.indexOf(';');
            if (semicolon != -1) {
                raw = raw.substring(0, semicolon);
            }
            cleaned = StringsKt.trim(raw).toString().toLowerCase(Locale.ROOT);
        }
        String s = cleaned;
        if (s == null) {
            s = "";
        }
        if (s.length() > 0 && !s.equals("application/octet-stream")) {
            return s;
        }
        // Only the end of the URL is checked: ".../a.PNG" gives image/png, but ".../a.png?x=1"
        // gives application/octet-stream.
        String lower = url.toLowerCase(Locale.ROOT);
        s = lower.endsWith(".mp4") ? "video/mp4" : lower.endsWith(".mov") ? "video/quicktime" : lower.endsWith(".webm") ? "video/webm" : lower.endsWith(".png") ? "image/png" : lower.endsWith(".webp") ? "image/webp" : (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) ? "image/jpeg" : "application/octet-stream";
        return s;
    }

    /**
     * Picks the toast text by type family and appends the file name in parentheses; non-media
     * types are described as saved to downloads, matching where saveStream puts them.
     */
    public static String savedMessage(String mimeType, String fileName) {
        return (mimeType.startsWith("image/") ? "图片已保存到相册 (" : mimeType.startsWith("video/") ? "视频已保存到相册 (" : "文件已保存到下载目录 (") + fileName + ")";
    }

    /**
     * Routes by MIME prefix: image/ to Pictures, video/ to Movies, anything else to Downloads,
     * each under one fixed subfolder. The input stream is read to its end but not closed here, so
     * the caller keeps ownership of it.
     */
    public final void saveStream(InputStream input, String fileName, String mimeType) throws IOException, IllegalAccessException, InvocationTargetException {
        String sub;
        boolean isImage = mimeType.startsWith("image/");
        boolean isVideo = mimeType.startsWith("video/");
        if (Build.VERSION.SDK_INT >= 29) {
            Uri collectionUri = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            String folderName = isImage ? Environment.DIRECTORY_PICTURES : isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_DOWNLOADS;
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            cv.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            cv.put(MediaStore.MediaColumns.RELATIVE_PATH, folderName + "/MediaApp");
            // Keep the entry hidden from other apps until the data is fully written.
            cv.put(MediaStore.MediaColumns.IS_PENDING, 1);
            ContentResolver cr = this.context.getContentResolver();
            // A null Uri means MediaStore refused the row, and the save fails with
            // IllegalStateException.
            Uri uri = cr.insert(collectionUri, cv);
            if (uri == null) {
                throw new IllegalStateException("无法创建系统媒体文件");
            }
            OutputStream output2 = cr.openOutputStream(uri);
            if (output2 == null) {
                throw new IllegalStateException("无法写入系统相册");
            }
            // try-with-resources closes the output; on a copy failure the half-written entry is
            // deleted and the error rethrown, so no pending row is left.
            try (OutputStream output = output2) {
                ByteStreamsKt.copyTo(input, output, 8192);
            } catch (IOException | RuntimeException e) {
                cr.delete(uri, null, null);
                throw e;
            }
            // Clearing first makes the update change only IS_PENDING, publishing the finished
            // file.
            cv.clear();
            cv.put(MediaStore.MediaColumns.IS_PENDING, 0);
            cr.update(uri, cv, null, null);
        } else {
            if (isImage) {
                sub = Environment.DIRECTORY_PICTURES;
            } else {
                sub = isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_DOWNLOADS;
            }
            // If the folder cannot be created, opening the FileOutputStream below throws instead.
            File folder = new File(Environment.getExternalStoragePublicDirectory(sub), "MediaApp");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // An existing file with the same name is truncated and overwritten.
            File destFile = new File(folder, fileName);
            try (FileOutputStream output = new FileOutputStream(destFile)) {
                ByteStreamsKt.copyTo(input, output, 8192);
            } catch (IOException | RuntimeException e) {
                destFile.delete();
                throw e;
            }
        }
    }

    public final void showToast(String message) {
        this.mainHandler.post(() -> Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show());
    }

    // Called from the page's JavaScript; decoding and saving run on the background executor.
    @JavascriptInterface
    public final void saveBase64Media(final String base64Data, final String fileName, final String mimeType) {
        this.executor.execute(new UpdateResultTask(base64Data, this, mimeType, fileName));
    }
}
