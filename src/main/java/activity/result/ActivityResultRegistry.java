package activity.result;

import android.app.Activity;
import android.content.Intent;

import base.LifecycleRegistry;
import contracts.ResultContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/** The activity-result registry: request codes by key, and results handed to their callbacks. */
public final class ActivityResultRegistry {
    /** Key to request code. */
    public final LinkedHashMap keyToRequestCode = new LinkedHashMap();
    /** Key to the lifecycle record of its launcher. */
    public final LinkedHashMap keyToLifecycleRecords = new LinkedHashMap();
    /** Keys launched and not yet answered. */
    public final ArrayList launchedKeys = new ArrayList();
    public final HashMap<Integer, String> requestCodeKeys = new HashMap<>();
    public final HashMap<String, ContractCallbackPair> callbacks = new HashMap<>();
    /** Results that arrived while their key had no callback. */
    public final HashMap<String, ActivityResult> pendingResults = new HashMap<>();
    public final Activity activity;
    private int nextRequestCode = 1;

    public ActivityResultRegistry(Activity activity) {
        this.activity = activity;
    }

    public final void registerKey(String key) {
        if (keyToRequestCode.get(key) != null) return;
        int requestCode = nextRequestCode++;
        keyToRequestCode.put(key, requestCode);
        requestCodeKeys.put(requestCode, key);
    }

    public final void onLaunch(int requestCode, ResultContract contract, Intent input) {
        activity.startActivityForResult(input, requestCode);
    }

    public final void unregister(String key) {
        // A launched key keeps its request code, so that its result can still be recognised.
        if (!launchedKeys.contains(key)) {
            Object requestCode = keyToRequestCode.remove(key);
            if (requestCode != null) requestCodeKeys.remove(requestCode);
        }
        callbacks.remove(key);
        pendingResults.remove(key);
        LifecycleRecord record = (LifecycleRecord) keyToLifecycleRecords.remove(key);
        if (record != null) {
            for (Object observer : record.observers) record.lifecycle.remove((LifecycleRegistry.Observer) observer);
            record.observers.clear();
        }
    }

    /** Hands a result to the callback of its key, or keeps it; false when the code is not ours. */
    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        String key = requestCodeKeys.get(requestCode);
        if (key == null) return false;
        launchedKeys.remove(key);
        ContractCallbackPair pair = callbacks.get(key);
        if (pair != null) pair.callback.onActivityResult(pair.contract.parseResult(resultCode, data));
        else pendingResults.put(key, new ActivityResult(resultCode, data));
        return true;
    }
}
