/*
 * Launches the contract registered under a key by looking up the key's request code in the
 * registry, marking the key as launched and handing the input to the registry's onLaunch. A key
 * with no request code is rejected with an IllegalStateException.
 */
package activity.result;

import android.content.Intent;

import contracts.ResultContract;
import contracts.StartActivityForResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Наследник {@link ResultContract}, запускающий контракт,
 * зарегистрированный под ключом {@link #key}.
 */
public final class RegisteredLauncher extends ResultContract {

    public final ActivityResultRegistry activityRegistry;

    public final String key;

    public final ResultContract contract;

    public final void launch(Object input) {
        ActivityResultRegistry registry = this.activityRegistry;
        String key = this.key;
        ResultContract contract = this.contract;
        LinkedHashMap keyToRcMap = registry.keyToRequestCode;
        Object requestCodeObj = keyToRcMap.get(key);

        if (requestCodeObj != null) {
            int requestCode = ((Number) requestCodeObj).intValue();
            ArrayList pendingKeys = registry.launchedKeys;
            // The key is recorded before onLaunch runs. If onLaunch throws, the key is removed
            // again and the exception is rethrown, so a failed launch leaves no stale entry in
            // launchedKeys.
            pendingKeys.add(key);

            try {
                // The input is cast to Intent, so a non-null input of any other type fails here
                // with ClassCastException, which the catch also unwinds.
                registry.onLaunch(requestCode, contract, (Intent) input);
                return;
            } catch (Exception e) {
                pendingKeys.remove(key);
                throw e;
            }
        }

        throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract "
                + contract + " and input " + input + ". You must ensure the ActivityResultLauncher is registered before calling launch().");
    }

    public RegisteredLauncher(ActivityResultRegistry activityRegistry, String str,
                              StartActivityForResult contract) {
        this.activityRegistry = activityRegistry;
        this.key = str;
        this.contract = contract;
    }
}
