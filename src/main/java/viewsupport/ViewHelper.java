/*
 * Sets a view's window-insets listener, replacing any listener set before.
 */
package viewsupport;

import android.view.View;

public final class ViewHelper {
    public static void setOnApplyWindowInsetsListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
