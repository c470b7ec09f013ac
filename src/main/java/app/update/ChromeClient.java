/*
 * Connects the main WebView's browser events to MainActivity: requests for new windows, load
 * progress and file-chooser requests. A new window gets a fresh WebView driven by PopupClient,
 * progress drives the activity's progress bar and splash, and a file request becomes a GET_CONTENT
 * chooser launched through the activity's launcher. The pending file callback lives on the
 * activity, so only one chooser request is outstanding at a time, and a new request first answers
 * any earlier one with null.
 */
package app.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import art.lumoai.app.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.text.StringsKt;

public final class ChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public ChromeClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The message's obj holds a WebViewTransport when the engine wants the app to supply the
        // new window; any other obj, or a null message, leaves transport null.
        Object obj = resultMsg != null ? resultMsg.obj : null;
        WebView.WebViewTransport transport = obj instanceof WebView.WebViewTransport ? (WebView.WebViewTransport) obj : null;
        MainActivity mainActivity = this.activity;
        if (transport != null) {
            // The popup must be set on the transport before sendToTarget returns the message to
            // the engine, which then loads the new window into it; returning true reports that a
            // window was created.
            WebView popup = new WebView(mainActivity);
            popup.setWebViewClient(new PopupClient(mainActivity, popup));
            transport.setWebView(popup);
            resultMsg.sendToTarget();
            return true;
        }
        // Without a transport, open the link under the cursor directly.
        WebView.HitTestResult hitResult = view != null ? view.getHitTestResult() : null;
        // SRC_ANCHOR_TYPE means the hit was a link whose URL is in getExtra; any other hit type,
        // or a blank URL, refuses the window.
        if (hitResult != null && hitResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            String extra = hitResult.getExtra();
            if (extra != null && !StringsKt.isBlank(extra)) {
                Uri parse = Uri.parse(hitResult.getExtra());
                if (!MainActivity.openExternalUri(mainActivity, parse)) {
                    mainActivity.webView.loadUrl(hitResult.getExtra());
                    return false;
                }
            }
        }
        return false;
    }

    @Override // android.webkit.WebChromeClient
    public final void onProgressChanged(WebView view, int newProgress) {
        MainActivity mainActivity = this.activity;
        // At 95 or above the page counts as loaded: progress 96 hides the bar and the splash,
        // while progress 40 shows the bar filled to 40.
        if (newProgress >= 95) {
            mainActivity.progressBar.setVisibility(View.GONE);
            MainActivity.hideSplash(mainActivity);
            return;
        }
        mainActivity.progressBar.setVisibility(View.VISIBLE);
        mainActivity.progressBar.setProgress(newProgress);
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        MainActivity mainActivity = this.activity;
        // The earlier callback is answered with null, meaning cancelled, before it is replaced, so
        // every callback WebView handed over gets one answer.
        ValueCallback<Uri[]> existing = mainActivity.filePathCallback;
        if (existing != null) {
            existing.onReceiveValue(null);
        }
        mainActivity.filePathCallback = filePathCallback;
        String[] accept = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
        List<String> acceptMime = null;
        if (accept != null) {
            ArrayList<String> dest = new ArrayList<>();
            for (String str : accept) {
                if (!StringsKt.isBlank(str)) {
                    dest.add(str);
                }
            }
            acceptMime = dest;
        }
        if (acceptMime == null) {
            acceptMime = Collections.emptyList();
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        String type;
        if (acceptMime.size() == 1) {
            type = acceptMime.get(0);
        } else {
            type = "*/*";
        }
        intent.setType(type);
        if (acceptMime.size() > 1) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptMime.toArray(new String[0]));
        }
        // Returning true tells WebView the callback will be answered later; if launching throws,
        // the stored callback is cleared and false reports that no chooser was shown.
        try {
            mainActivity.activityLauncher.launch(Intent.createChooser(intent, "选择图片或视频素材"));
            return true;
        } catch (Exception e) {
            mainActivity.filePathCallback = null;
            return false;
        }
    }
}
