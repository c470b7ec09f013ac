/*
 * Stand-in for androidx's ContextCompat (not to be had as a jar here), compiled with the app:
 * the one member the app calls.
 */
package androidx.core.content;

import android.content.Context;
import android.content.res.ColorStateList;

public final class ContextCompat {
    /** The colour resource with this id, as a ColorStateList. */
    public static ColorStateList getColorStateList(Context context, int id) {
        return context.getColorStateList(id);
    }
}
