/*
 * Hosts a WebView portal inside a single activity. The constructor registers an activity-result
 * launcher before the lifecycle starts. onCreate binds the views, enables cookies and WebView
 * features, attaches a JavaScript bridge and clients, loads a URL from the launching intent or a
 * default, and queues an update check on a background executor. onNewIntent reuses the same URL
 * filter. onResume installs a package file held in UpdateManager.pendingApk once allowed, and
 * onPause flushes cookies. onDestroy releases a pending file chooser and the WebView. Static
 * helpers open non-web links and fade out the splash.
 */
package art.lumoai.app;

import activityresult.LauncherObserver;
import activity.result.ActivityResultRegistry;
import activity.result.LifecycleRecord;
import activity.result.RegisteredLauncher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import base.BaseActivity;
import base.ContextReadyListener;
import base.LifecycleRegistry;

import compat.WindowInsetsConfig;

import contracts.StartActivityForResult;

import handlers.ActivityResultHandler;
import handlers.BackPressHandler;
import handlers.ClickHandler;
import handlers.InsetsListener;

import runnables.ActivityAction;

import state.DelegateStateProvider;

import updates.UpdateCheckTask;

import viewsupport.ViewHelper;

import app.update.ChromeClient;
import app.update.DownloadHandler;
import app.update.MediaBridge;
import app.update.PageClient;
import app.update.UpdateManager;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;

public final class MainActivity extends BaseActivity {
    public static final int NO_VALUE = 0;
    public WebView webView;
    public LinearLayout splashOverlay;
    public LinearLayout panelLayout;
    public ProgressBar progressBar;
    /**
     * A pending file chooser callback; onDestroy answers it with null if it is still set.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public MediaBridge mediaBridge;
    public long lastBackPress;
    /**
     * Guards hideSplash so the fade animation starts at most once.
     */
    public boolean splashHidden;
    public final RegisteredLauncher activityLauncher;

    public MainActivity() {
        savedStateRegistryController.registry.registerSavedStateProvider("androidx:appcompat", new DelegateStateProvider(this));
        addOnContextAvailableListener(new ContextReadyListener(this));
        StartActivityForResult contract = new StartActivityForResult(2);
        ActivityResultHandler callback = new ActivityResultHandler(this);
        ActivityResultRegistry registry = activityResultRegistry;
        // Each construction takes the next counter value, so a counter at 3 yields the key
        // activity_rq#3 and leaves the counter at 4.
        String key = "activity_rq#" + nextLocalRequestCode.getAndIncrement();
        LifecycleRegistry lifecycle = this.lifecycleRegistry;
        // Registration is only allowed before the owner reaches STARTED.
        if (lifecycle.currentState.compareTo(androidx.lifecycle.Lifecycle.State.STARTED) >= 0) {
            throw new IllegalStateException("LifecycleOwner " + this + " is attempting to register while current state is "
                    + lifecycle.currentState + ". LifecycleOwners must call register before they are STARTED.");
        }
        // The key is registered only after the state check passes, so a rejected registration
        // leaves the registry untouched.
        registry.registerKey(key);
        LinkedHashMap records = registry.keyToLifecycleRecords;
        // An existing record for this key is reused; otherwise a new record binds the key to this
        // activity's lifecycle.
        LifecycleRecord record = (LifecycleRecord) records.get(key);
        if (record == null) {
            record = new LifecycleRecord(lifecycle);
        }
        LauncherObserver observer = new LauncherObserver(registry, key, callback, contract);
        // The observer goes both on the lifecycle and into the record's list, and the record is
        // put back into the map so a newly created one is stored.
        record.lifecycle.addObserver(observer);
        record.observers.add(observer);
        records.put(key, record);
        // The launcher carries the same key and contract, so launch() resolves against the
        // registration made above.
        this.activityLauncher = new RegisteredLauncher(registry, key, contract);
    }

    /**
     * Returns false only for http and https, which leaves those to the WebView. Every other
     * scheme, including a missing one, is handed to an activity and returns true even when that
     * fails, so the caller treats the link as handled.
     */
    public static final boolean openExternalUri(final MainActivity activity, Uri uri) {
        String scheme = uri.getScheme();
        // A missing scheme becomes the empty string, so the comparisons below never see null.
        // Locale.ROOT keeps lower-casing independent of the device language, so HTTPS becomes
        // https.
        String lower = scheme != null ? scheme.toLowerCase(Locale.ROOT) : null;
        if (lower == null) {
            lower = "";
        }
        if (lower.equals("http") || lower.equals("https")) return false;
        try {
            Intent intent;
            if (lower.equals("intent")) {
                // An intent: URI is parsed into a full Intent, then given the browsable category
                // with its component and selector cleared, so it resolves only through ordinary
                // intent matching.
                intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            String msg;
            if (lower.startsWith("weixin")) msg = "\u672a\u68c0\u6d4b\u5230\u5fae\u4fe1\u5ba2\u6237\u7aef";
            else if (lower.startsWith("alipay")) msg = "\u672a\u68c0\u6d4b\u5230\u652f\u4ed8\u5b9d\u5ba2\u6237\u7aef";
            else msg = "\u65e0\u6cd5\u6253\u5f00\u5916\u90e8\u5e94\u7528 (" + lower + ")";
            android.widget.Toast.makeText(activity, msg, android.widget.Toast.LENGTH_SHORT).show();
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    public static final void hideSplash(MainActivity activity) {
        // splashHidden is set before the animation starts, so repeated calls return at once. The
        // overlay fades to alpha 0 over 260 ms, then runs its end action.
        if (activity.splashHidden) return;
        activity.splashHidden = true;
        LinearLayout splash = activity.splashOverlay;
        if (splash == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("splashOverlay");
            throw null;
        }
        splash.animate().alpha(0.0F).setDuration(260L).withEndAction(new ActivityAction(10, activity)).start();
    }

    public static String getUrlFromIntent(Intent intent) {
        Uri data;
        if (intent == null || (data = intent.getData()) == null) return null;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(data.getScheme(), "https")) return null;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(data.getHost(), "webportal.example")) return null;
        return data.toString();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is laid out edge to edge, so window insets reach the listener set on the root
        // view below.
        WindowInsetsConfig.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_main);
        View rootView = findViewById(R.id.root);
        InsetsListener insetsListener = new InsetsListener(7);
        ViewHelper.setOnApplyWindowInsetsListener(rootView, insetsListener);
        View findViewById = findViewById(R.id.webView);
        // Each lookup is null-checked before the cast, so a layout that lacks one of these ids
        // fails here rather than at first use.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.webView = (WebView) findViewById;
        View findViewById2 = findViewById(R.id.splashOverlay);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.splashOverlay = (LinearLayout) findViewById2;
        View findViewById3 = findViewById(R.id.panelLayout);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.panelLayout = (LinearLayout) findViewById3;
        View findViewById4 = findViewById(R.id.progressBar);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.progressBar = (ProgressBar) findViewById4;
        Context applicationContext = getApplicationContext();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        this.mediaBridge = new MediaBridge(applicationContext);
        ((Button) findViewById(R.id.btnLaunch)).setOnClickListener(new ClickHandler(4, this));
        // Cookies are accepted, and third-party cookies are accepted for this WebView; onPause
        // later flushes the store.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        WebView webView = this.webView;
        if (webView == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The token is appended to the platform's default user agent rather than replacing it, so
        // a default string X becomes "X PortalAndroid/1.0.1".
        settings.setUserAgentString(settings.getUserAgentString() + " PortalAndroid/1.0.1");
        // Page scripts can reach the same MediaBridge instance that is stored in mediaBridge,
        // under the name given here.
        webView.addJavascriptInterface(this.mediaBridge, "LumoAndroid");
        webView.setDownloadListener(new DownloadHandler(this));
        webView.setWebViewClient(new PageClient(this));
        webView.setWebChromeClient(new ChromeClient(this));
        getOnBackPressedDispatcher().addCallback(this, new BackPressHandler(this));
        // A deep link that passes getUrlFromIntent is loaded; anything else falls back to the
        // portal root.
        String url = getUrlFromIntent(getIntent());
        if (url == null) {
            url = "https://webportal.example/";
        }
        webView.loadUrl(url);
        Context appContext = getApplicationContext();
        UpdateCheckTask updateCheckTask = new UpdateCheckTask(appContext, this);
        // The update check is queued on UpdateManager's shared I/O executor, so onCreate does not
        // wait for it.
        UpdateManager.ioExecutor.execute(updateCheckTask);
    }

    @Override
    public final void onResume() {
        super.onResume();
        File apk = UpdateManager.pendingApk;
        if (apk != null) {
            // A pending file that is gone or empty is dropped for good.
            if (!apk.exists() || apk.length() <= 0) {
                UpdateManager.pendingApk = null;
                return;
            }
            // On API 26 and later, the file stays pending while the app may not request installs,
            // so a later resume retries it once that permission is granted.
            if (Build.VERSION.SDK_INT >= 26 && !getPackageManager().canRequestPackageInstalls()) {
                return;
            }
            // The field is cleared before installApk, so each file is handed to the installer only
            // once.
            UpdateManager.pendingApk = null;
            UpdateManager.installApk(this, apk);
        }
    }

    @Override
    public final void onDestroy() {
        // A pending file chooser is answered with null and the field is cleared, so the page is
        // not left waiting. The WebView is destroyed before super.onDestroy runs.
        ValueCallback<Uri[]> valueCallback = this.filePathCallback;
        if (valueCallback != null) valueCallback.onReceiveValue(null);
        this.filePathCallback = null;
        WebView webView = this.webView;
        if (webView == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        // The same URL filter as onCreate applies. A missing or rejected URL leaves the current
        // page untouched, and a call that arrives before webView is bound throws.
        String urlFromIntent = getUrlFromIntent(intent);
        if (urlFromIntent == null) return;
        WebView webView = this.webView;
        if (webView != null) webView.loadUrl(urlFromIntent);
        else kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("webView");
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cookies are flushed on every pause, so those accepted since the last flush reach
        // persistent storage.
        CookieManager.getInstance().flush();
    }
}
