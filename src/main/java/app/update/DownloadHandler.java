/*
 * Saves files the WebView offers for download, choosing the path by URL scheme. Blob URLs are read
 * by injected JavaScript and sent back through the page's bridge as a data URL; data URLs go
 * straight to MediaBridge.saveBase64Media; http and https URLs are queued as a SaveFileTask on the
 * bridge's single background executor after a toast. Other schemes are ignored.
 */
package app.update;

import android.webkit.DownloadListener;
import android.widget.Toast;

import art.lumoai.app.MainActivity;

import kotlin.text.StringsKt;

public final class DownloadHandler implements DownloadListener {
    public final MainActivity activity;

    public DownloadHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.webkit.DownloadListener
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (url.startsWith("blob:")) {
            // Blob URLs only resolve inside the page, so the page reads the data and hands it back through the JS bridge.
            String escapedBlobUrl = url.replace("'", "\\'");
            String escapedMime = (mimetype != null ? mimetype : "").replace("'", "\\'");
            // The script passes an empty file name and prefers the blob's own type, falling back
            // to the listener's mimetype; fetch errors are swallowed, so nothing is saved then.
            String js = "\n            (function(){\n              fetch('" + escapedBlobUrl + "')\n                .then(function(r){ return r.blob(); })\n                .then(function(b){\n                  var reader = new FileReader();\n                  reader.onloadend = function(){\n                    if (window.LumoAndroid && reader.result) {\n                      window.LumoAndroid.saveBase64Media(String(reader.result), '', b.type || '" + escapedMime + "');\n                    }\n                  };\n                  reader.readAsDataURL(b);\n                })\n                .catch(function(){});\n            })();\n        ";
            // trimIndent strips the common leading indentation of the script text.
            String trimmedJs = StringsKt.trimIndent(js);
            this.activity.webView.evaluateJavascript(trimmedJs, null);
            return;
        }
        if (url.startsWith("data:")) {
            // A data URL already carries its bytes, so no page round trip is needed; the file name
            // is passed as null.
            this.activity.mediaBridge.saveBase64Media(url, null, mimetype);
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Toast.makeText(this.activity, "正在保存到相册…", Toast.LENGTH_SHORT).show();
            MediaBridge mediaBridge = this.activity.mediaBridge;
            mediaBridge.executor.execute(new SaveFileTask(mediaBridge, mimetype, url, contentDisposition, userAgent));
        }
    }
}
