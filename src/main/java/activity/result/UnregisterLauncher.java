package activity.result;

import contracts.ResultContract;

/**
 * Наследник {@link ResultContract}, снимающий регистрацию ключа
 * {@link #key} при помощи {@link #unregister()}.
 */
public final class UnregisterLauncher extends ResultContract {

    public final ActivityResultRegistry activityRegistry;

    public final String key;

    public final void unregister() {
        this.activityRegistry.unregister(this.key);
    }

    public UnregisterLauncher(ActivityResultRegistry activityRegistry, String str,
                              ResultContract contract
    ) {
        this.activityRegistry = activityRegistry;
        this.key = str;
    }
}
