package androidx.fragment.app;

import android.content.Intent;

import activity.result.ActivityResult;
import contracts.ResultContract;

/** Case 2: the start-activity-for-result contract; its result is an {@link ActivityResult}. */
public final class D extends ResultContract {
    public final int mode;

    public D(int mode) {
        this.mode = mode;
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }
}
