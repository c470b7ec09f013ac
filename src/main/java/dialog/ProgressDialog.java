package dialog;

import android.app.AlertDialog;
import android.content.Context;

/** The dialog that {@link alert.AlertBuilder} creates. */
public final class ProgressDialog extends AlertDialog {
    public ProgressDialog(Context context) {
        super(context);
    }
}
