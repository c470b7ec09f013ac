/*
 * Applies window insets as view padding and passes the insets on unchanged.
 */
package handlers;

import android.view.View;
import android.view.WindowInsets;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final int mode;

    public InsetsListener(int mode) {
        this.mode = mode;
    }

    // Case 7: pads the view by the system-bar insets.
    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // Example: insets of left 1, top 40, right 2, bottom 60 give those four padding values, so
        // top padding is 40 and bottom is 60.
        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        return insets;
    }
}
