/*
 * Reacts to page events of the main WebView for MainActivity. A page start hides the activity's
 * panel, a main-frame load error hides the splash and shows the panel, and a finished page hides
 * the splash and flushes cookies. Every navigation is offered to openExternalUri, whose result
 * decides whether WebView keeps it.
 */
package app.update;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import art.lumoai.app.MainActivity;

public final class PageClient extends WebViewClient {
    public final MainActivity activity;

    public PageClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView view, String url) {
        MainActivity.hideSplash(this.activity);
        // flush writes in-memory cookies to persistent storage so they outlast the process.
        CookieManager.getInstance().flush();
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.activity.panelLayout.setVisibility(View.GONE);
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures show the panel; failed subresources such as images are ignored.
        if (request.isForMainFrame()) {
            MainActivity mainActivity = this.activity;
            MainActivity.hideSplash(mainActivity);
            mainActivity.panelLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        MainActivity mainActivity = this.activity;
        Uri uri = request.getUrl();
        // Returning true cancels the load in this WebView; false lets it continue.
        return MainActivity.openExternalUri(mainActivity, uri);
    }
}
