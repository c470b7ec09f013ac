package contracts;

import android.content.Intent;

import activity.result.ActivityResult;

/** Case 2: the start-activity-for-result contract; its result is an {@link ActivityResult}. */
public final class StartActivityForResult extends ResultContract {
    public final int mode;

    public StartActivityForResult(int mode) {
        this.mode = mode;
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }
}
