/*
 * Serves as the client of a temporary popup WebView that ChromeClient creates. The first usable
 * URL the popup sees, whether at a page start or a navigation request, is passed to
 * openExternalUri and loaded in the main WebView when that returns false. The navigated flag makes
 * this happen once per popup, after which destroy is posted to the popup's queue.
 */
package app.update;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import art.lumoai.app.MainActivity;

import kotlin.text.StringsKt;

// Forwards the first real URL of a popup window to the main WebView, then discards the popup.
public final class PopupClient extends WebViewClient {
    public final MainActivity activity;
    /**
     * Set once the first usable URL is handled, so every later call to navigateTo on this client
     * returns at once.
     */
    public boolean navigated;
    public final WebView webView;

    public PopupClient(MainActivity mainActivity, WebView webView) {
        this.activity = mainActivity;
        this.webView = webView;
    }

    public final void navigateTo(Uri uri) {
        if (this.navigated || uri == null) {
            return;
        }
        String target = uri.toString();
        // Blank targets and about:blank leave navigated false, so a later real URL is still
        // forwarded.
        if (StringsKt.isBlank(target) || target.equals("about:blank")) {
            return;
        }
        this.navigated = true;
        MainActivity mainActivity = this.activity;
        if (!MainActivity.openExternalUri(mainActivity, uri)) {
            WebView mainWebView = mainActivity.webView;
            mainWebView.loadUrl(target);
        }
        final WebView popup = this.webView;
        // Destroy is posted rather than called directly, so it runs after the current WebView
        // callback returns.
        popup.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                popup.destroy();
            }
        });
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (url != null && !StringsKt.isBlank(url)) {
            navigateTo(Uri.parse(url));
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        navigateTo(request.getUrl());
        // Always true, so the popup itself never loads the requested URL.
        return true;
    }
}
