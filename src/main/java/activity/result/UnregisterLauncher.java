package activity.result;

import androidx.activity.l_2;

import contracts.ResultContract;

/**
 * Наследник {@link ResultContract}, снимающий регистрацию ключа
 * {@link #key} при помощи {@link #unregister()}.
 */
public final class UnregisterLauncher extends ResultContract {

    public final l_2 activityRegistry;

    public final String key;

    public final void unregister() {
        this.activityRegistry.e(this.key);
    }

    public UnregisterLauncher(l_2 activityRegistry, String str,
                              ResultContract contract
    ) {
        this.activityRegistry = activityRegistry;
        this.key = str;
    }
}
