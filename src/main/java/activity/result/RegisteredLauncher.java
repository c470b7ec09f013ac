package activity.result;

import android.content.Intent;

import androidx.activity.l_2;
import androidx.fragment.app.D;

import contracts.ResultContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Наследник {@link ResultContract}, запускающий контракт,
 * зарегистрированный под ключом {@link #key}.
 */
public final class RegisteredLauncher extends ResultContract {

    public final l_2 activityRegistry;

    public final String key;

    public final ResultContract contract;

    public final void launch(Object input) {
        l_2 registry = this.activityRegistry;
        String key = this.key;
        ResultContract contract = this.contract;
        LinkedHashMap keyToRcMap = registry.b;
        Object requestCodeObj = keyToRcMap.get(key);

        if (requestCodeObj != null) {
            int requestCode = ((Number) requestCodeObj).intValue();
            ArrayList pendingKeys = registry.d;
            pendingKeys.add(key);

            try {
                registry.b(requestCode, contract, (Intent) input);
                return;
            } catch (Exception e) {
                pendingKeys.remove(key);
                throw e;
            }
        }

        throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract "
                + contract + " and input " + input + ". You must ensure the ActivityResultLauncher is registered before calling launch().");
    }

    public RegisteredLauncher(l_2 activityRegistry, String str,
                              D contract) {
        this.activityRegistry = activityRegistry;
        this.key = str;
        this.contract = contract;
    }
}
