/*
 * Rebuilds parcelled objects from a Parcel and chooses the type by mode: 9 gives ActivityResult,
 * and any other value gives IntentSenderRequest. newArray follows the same split.
 */
package parcels;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import activity.result.ActivityResult;
import activity.result.IntentSenderRequest;

/** Parcelable creators: case 9 reads an {@link ActivityResult}, case 10 an {@link IntentSenderRequest}. */
public final class IndexedCreator implements Parcelable.Creator {
    public final int mode;

    public IndexedCreator(int mode) {
        this.mode = mode;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        if (mode == 9) {
            int resultCode = in.readInt();
            // A zero int after the result code marks a null data intent; any other value means the
            // Intent follows inline.
            return new ActivityResult(resultCode, in.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(in));
        }
        IntentSender intentSender = in.readParcelable(IntentSender.class.getClassLoader());
        Intent fillInIntent = in.readParcelable(Intent.class.getClassLoader());
        // Fields are read in parcel order: the sender, the fill-in intent, then two ints passed in
        // constructor order.
        return new IntentSenderRequest(intentSender, fillInIntent, in.readInt(), in.readInt());
    }

    @Override
    public Object[] newArray(int size) {
        return mode == 9 ? new ActivityResult[size] : new IntentSenderRequest[size];
    }
}
