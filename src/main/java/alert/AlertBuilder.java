/*
 * Collects dialog settings in params and turns them into a ProgressDialog in create(). Callers
 * fill params first, then call create() and show the dialog it returns.
 */
package alert;

import android.content.Context;
import android.content.DialogInterface;

import dialog.AlertParams;
import dialog.ProgressDialog;

public final class AlertBuilder {
    public final Context context;
    public final AlertParams params = new AlertParams();

    public AlertBuilder(Context context) {
        this.context = context;
    }

    public ProgressDialog create() {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(params.title);
        if (params.message != null) dialog.setMessage(params.message);
        if (params.view != null) dialog.setView(params.view);
        dialog.setCancelable(params.cancelable);
        // Each button is added only when its text is set, so a listener without text adds no
        // button.
        if (params.positiveText != null) dialog.setButton(DialogInterface.BUTTON_POSITIVE, params.positiveText, params.positiveListener);
        if (params.neutralText != null) dialog.setButton(DialogInterface.BUTTON_NEUTRAL, params.neutralText, params.neutralListener);
        if (params.negativeText != null) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, params.negativeText, params.negativeListener);
        return dialog;
    }
}
