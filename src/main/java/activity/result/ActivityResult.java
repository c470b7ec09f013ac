package activity.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import parcels.IndexedCreator;

public final class ActivityResult implements android.os.Parcelable {

    public static final Parcelable.Creator<ActivityResult> CREATOR =
            new IndexedCreator(9);

    /**
     * Result code returned by the launched activity.
     */
    public final int resultCode;

    /**
     * Optional data returned by the launched activity.
     */
    public final Intent data;

    /**
     * Creates an {@link ActivityResult} with the specified {@code resultCode} and {@code data}.
     *
     * @param resultCode the integer result code returned by the launched activity
     * @param data       the optional {@link Intent} returned by the launched activity
     */
    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.resultCode);
        dest.writeInt(this.data == null ? 0 : 1);
        if (this.data != null) {
            this.data.writeToParcel(dest, flags);
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ActivityResult");
        builder.append('{');
        builder.append("resultCode=");
        builder.append(resultCode != Activity.RESULT_OK ? (resultCode != Activity.RESULT_CANCELED ? String.valueOf(resultCode) :
                "RESULT_CANCELED") : "RESULT_OK");
        builder.append(", ");
        builder.append("data=");
        builder.append(data);
        builder.append('}');
        return builder.toString();
    }
}
