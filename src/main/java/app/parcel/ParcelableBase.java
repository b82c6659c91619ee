/*
 * Base for SafeParcelable types whose describeContents reports 0, meaning no special parcel
 * contents.
 */
package app.parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public abstract class ParcelableBase implements SafeParcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
