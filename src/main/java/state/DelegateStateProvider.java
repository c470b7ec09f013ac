package state;

import android.app.Activity;
import android.os.Bundle;

/** The state saved under "androidx:appcompat"; without an appcompat delegate it is empty. */
public final class DelegateStateProvider {
    public final Activity activity;

    public DelegateStateProvider(Activity activity) {
        this.activity = activity;
    }

    public Bundle saveState() {
        return new Bundle();
    }
}
