package x0;

import android.content.Context;
import android.content.res.ColorStateList;

public final class a_2 {
    /** The colour resource with this id, as a ColorStateList. */
    public static ColorStateList b(Context context, int id) {
        return context.getColorStateList(id);
    }
}
