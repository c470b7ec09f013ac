/*
 * Supplies MainActivity's base. It drives lifecycleRegistry from the activity's own callbacks and
 * sends onActivityResult through the activity-result registry. It writes each saved-state
 * provider's bundle into the outgoing state and routes back presses to a single dispatcher
 * callback. Context listeners run at the very start of onCreate.
 */
package base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import activity.result.ActivityResultRegistry;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import state.DelegateStateProvider;

/**
 * The activity base of MainActivity: saved-state and context listeners, the activity-result
 * registry, a lifecycle moved by the activity's own callbacks, and the back-press dispatcher.
 */
public class BaseActivity extends Activity {
    public final SavedStateController savedStateRegistryController = new SavedStateController();
    public final ActivityResultRegistry activityResultRegistry = new ActivityResultRegistry(this);
    public final AtomicInteger nextLocalRequestCode = new AtomicInteger();
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry();
    /**
     * Only onCreate reads this list, so a listener added after onCreate never runs.
     */
    private final ArrayList<ContextReadyListener> contextListeners = new ArrayList<>();
    private final BackDispatcher backDispatcher = new BackDispatcher();

    public static final class SavedStateController {
        public final SavedStateRegistry registry = new SavedStateRegistry();
    }

    /**
     * A second registration under the same key replaces the first provider, and the LinkedHashMap
     * keeps insertion order, which is the order onSaveInstanceState writes them in.
     */
    public static final class SavedStateRegistry {
        final LinkedHashMap<String, DelegateStateProvider> providers = new LinkedHashMap<>();

        public void registerSavedStateProvider(String key, DelegateStateProvider provider) {
            providers.put(key, provider);
        }
    }

    public static final class BackDispatcher {
        /**
         * Holds a single callback: each addCallback replaces the previous one, and the owner
         * argument is not kept.
         */
        Runnable callback;

        public void addCallback(Activity owner, Runnable callback) {
            this.callback = callback;
        }
    }

    public final void addOnContextAvailableListener(ContextReadyListener listener) {
        contextListeners.add(listener);
    }

    public final BackDispatcher getOnBackPressedDispatcher() {
        return backDispatcher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Listeners run before Activity.onCreate, in the order they were added.
        for (ContextReadyListener listener : contextListeners) listener.onContextAvailable(this);
        super.onCreate(savedInstanceState);
        // Observers hear CREATED only after super.onCreate has returned.
        lifecycleRegistry.moveTo(Lifecycle.State.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.moveTo(Lifecycle.State.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleRegistry.moveTo(Lifecycle.State.RESUMED);
    }

    @Override
    protected void onPause() {
        // On the way down the lifecycle moves before the super call, the mirror of the way up.
        // Returning to STARTED here makes LauncherObserver install its callback again.
        lifecycleRegistry.moveTo(Lifecycle.State.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // CREATED makes LauncherObserver drop its callback, so results that arrive while stopped
        // are kept as pending.
        lifecycleRegistry.moveTo(Lifecycle.State.CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleRegistry.moveTo(Lifecycle.State.DESTROYED);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (String key : savedStateRegistryController.registry.providers.keySet()) {
            outState.putBundle(key, savedStateRegistryController.registry.providers.get(key).saveState());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // dispatchResult returns false for request codes with no registered key, and only those
        // reach the framework's handler.
        if (!activityResultRegistry.dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // With no callback registered, the framework's default back handling runs.
        if (backDispatcher.callback != null) backDispatcher.callback.run();
        else super.onBackPressed();
    }
}
