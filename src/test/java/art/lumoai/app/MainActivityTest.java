/*
 * Checks MainActivity's behaviour under Robolectric through its views and the shadows of its
 * WebView: the first load, deep links, external schemes, popups, the offline panel and back
 * handling. Each test starts a fresh activity with start. request builds the WebResourceRequest
 * objects that the WebView callbacks take.
 */
package art.lumoai.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A null deepLink starts the plain launch intent; otherwise an ACTION_VIEW intent carries the
     * link as its data.
     */
    static MainActivity start(String deepLink) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (deepLink != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(deepLink));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Only the URL and the main-frame flag vary: every request is a GET with a gesture, no headers
     * and no redirect.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void startLoadsPortalEdgeToEdgeAndFadesSplash() {
        MainActivity activity = start(null);
        assertEquals("https://webportal.example/", shadowOf(activity.webView).getLastLoadedUrl());
        View root = activity.findViewById(R.id.root);
        // Insets of left 1, top 40, right 2, bottom 60 must come back as the root's padding, which
        // shows the content is drawn behind the bars and padded by hand.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(1, 40, 2, 60)).build());
        assertEquals(40, root.getPaddingTop());
        assertEquals(60, root.getPaddingBottom());
        assertTrue(CookieManager.getInstance().acceptCookie());

        // At progress 40 the bar shows that value while the splash still covers the page.
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 40);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(40, activity.progressBar.getProgress());
        assertEquals(View.VISIBLE, activity.splashOverlay.getVisibility());
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 95);
        // Progress 95 plus half a second of main-looper time must hide both the bar and the
        // splash, so any delayed fade has to finish within 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, activity.splashOverlay.getVisibility());
    }

    @Test
    public void deepLinksOpenOnlyPortalPages() {
        MainActivity activity = start("https://webportal.example/works/7");
        assertEquals("https://webportal.example/works/7", shadowOf(activity.webView).getLastLoadedUrl());
        // A new portal intent while running replaces the loaded page.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://webportal.example/me")));
        assertEquals("https://webportal.example/me", shadowOf(activity.webView).getLastLoadedUrl());
        // A different host and the same host over plain http are both ignored, so the last loaded
        // URL stays at /me.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/x")));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://webportal.example/x")));
        assertEquals("https://webportal.example/me", shadowOf(activity.webView).getLastLoadedUrl());
        // A non-portal deep link at start falls back to the portal root.
        assertEquals("https://webportal.example/", shadowOf(start("https://other.example/").webView).getLastLoadedUrl());
    }

    @Test
    public void externalSchemesOpenAppsOrToast() {
        MainActivity activity = start(null);
        // With checkActivities on, starting an intent that no activity handles fails, which is
        // what produces the not-installed toasts below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        android.webkit.WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // Portal https links stay in the WebView (false), while app schemes are always taken over
        // (true), whether or not an app opens.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://webportal.example/a", true)));
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("weixin://dl/pay", true)));
        assertEquals("未检测到微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("alipays://platformapi", true)));
        assertEquals("未检测到支付宝客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView,
                request("intent://scan#Intent;scheme=zxing;package=com.example.scan;end", true)));
        assertEquals("无法打开外部应用 (intent)", ShadowToast.getTextOfLatestToast());

        // With checks off, the tel: link's ACTION_VIEW intent is recorded as started and can be
        // inspected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("tel:10086", true)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("tel:10086", started.getDataString());
    }

    @Test
    public void popupWindowLandsInMainWebView() {
        MainActivity activity = start(null);
        WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
        Message message = Message.obtain(new android.os.Handler(Looper.getMainLooper()), 1, transport);
        // onCreateWindow must return true and place a new WebView into the transport carried by
        // the message.
        assertTrue(shadowOf(activity.webView).getWebChromeClient().onCreateWindow(activity.webView, false, true, message));
        WebView popup = transport.getWebView();
        assertNotNull(popup);
        android.webkit.WebViewClient popupClient = shadowOf(popup).getWebViewClient();
        // After the popup's first page start, its next main-frame navigation is consumed by the
        // popup and loaded in the main WebView instead.
        popupClient.onPageStarted(popup, "about:blank", null);
        assertTrue(popupClient.shouldOverrideUrlLoading(popup, request("https://webportal.example/share", true)));
        assertEquals("https://webportal.example/share", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void mainFrameErrorShowsOfflinePanelAndRetryReloads() {
        MainActivity activity = start(null);
        android.webkit.WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        WebResourceError error = null;
        // A failed sub-resource leaves the panel hidden; only the main-frame failure below shows
        // it, with the same null error.
        client.onReceivedError(activity.webView, request("https://cdn.example/a.png", false), error);
        assertEquals(View.GONE, activity.panelLayout.getVisibility());
        client.onReceivedError(activity.webView, request("https://webportal.example/", true), error);
        assertEquals(View.VISIBLE, activity.panelLayout.getVisibility());
        // btnLaunch is the panel's retry button: one click hides the panel and reloads exactly
        // once.
        activity.findViewById(R.id.btnLaunch).performClick();
        assertEquals(View.GONE, activity.panelLayout.getVisibility());
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void backGoesBackThenExitsOnSecondPress() {
        MainActivity activity = start(null);
        shadowOf(activity.webView).setCanGoBack(true);
        // With history the press goes back once. Without history the first press only shows a
        // toast, and the immediate second press finishes the activity.
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        shadowOf(activity.webView).setCanGoBack(false);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
