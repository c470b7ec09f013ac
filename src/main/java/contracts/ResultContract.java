package contracts;

import android.content.Intent;

/** Base of the result contracts and launchers; a contract turns an activity's result into its output. */
public abstract class ResultContract {
    public Object parseResult(int resultCode, Intent intent) {
        throw new UnsupportedOperationException("not a contract: " + this);
    }
}
