/*
 * Carries an IntentSender, a fill-in Intent and a pair of flag ints, and flattens them into a
 * Parcel; the static CREATOR is the Parcelable factory for rebuilding an instance.
 */
package activity.result;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import parcels.IndexedCreator;

/**
 * {@link IntentSender} вместе с дополняющим intent и флагами,
 * передаваемый через {@link Parcel}.
 */
public final class IntentSenderRequest implements android.os.Parcelable {

    public static final Parcelable.Creator<IntentSenderRequest> CREATOR =
            new IndexedCreator(10);

    public final IntentSender intentSender;

    public final Intent fillInIntent;

    public final int flagsValues;
    public final int flagsMask;

    public IntentSenderRequest(IntentSender intentSender, Intent intent, int flagsValues, int flagsMask) {
        this.intentSender = intentSender;
        this.fillInIntent = intent;
        this.flagsValues = flagsValues;
        this.flagsMask = flagsMask;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format: sender, fill-in intent, flag values, flag mask.
        // Whatever reads the Parcel back must consume them in exactly this sequence.
        dest.writeParcelable(this.intentSender, flags);
        dest.writeParcelable(this.fillInIntent, flags);
        dest.writeInt(this.flagsValues);
        dest.writeInt(this.flagsMask);
    }
}
