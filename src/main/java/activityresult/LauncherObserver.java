/*
 * Ties one launcher key's callback to the lifecycle. While started, results for the key go
 * straight to the callback. Once back at CREATED the callback is removed, so
 * ActivityResultRegistry.dispatchResult keeps later results in pendingResults until the next start
 * delivers them. On destroy the key is unregistered.
 */
package activityresult;

import activity.result.ActivityResult;
import activity.result.ActivityResultRegistry;
import activity.result.ContractCallbackPair;
import activity.result.ResultCallback;
import androidx.lifecycle.Lifecycle;
import base.LifecycleRegistry;
import contracts.ResultContract;

/** Sets a launcher's callback while its owner is started, and unregisters it on destroy. */
public final class LauncherObserver implements LifecycleRegistry.Observer {
    public final ActivityResultRegistry registry;
    public final String key;
    public final ResultCallback callback;
    public final ResultContract contract;

    public LauncherObserver(ActivityResultRegistry registry, String key, ResultCallback callback, ResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override
    public void onStateChanged(Lifecycle.State state) {
        // RESUMED matches no branch, so it leaves the installed callback as it is.
        if (state == Lifecycle.State.STARTED) {
            registry.callbacks.put(key, new ContractCallbackPair(callback, contract));
            // Taking the kept result out of pendingResults before delivering it means a later
            // STARTED cannot deliver it a second time.
            ActivityResult kept = registry.pendingResults.remove(key);
            if (kept != null) callback.onActivityResult(contract.parseResult(kept.resultCode, kept.data));
        } else if (state == Lifecycle.State.CREATED) {
            registry.callbacks.remove(key);
        } else if (state == Lifecycle.State.DESTROYED) {
            registry.unregister(key);
        }
    }
}
