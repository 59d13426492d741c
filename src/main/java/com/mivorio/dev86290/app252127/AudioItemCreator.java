/*
 * Parcelable creator that rebuilds AudioItem objects from a parcel and allocates AudioItem arrays
 * for unparcelling.
 */
package com.mivorio.dev86290.app252127;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {

    @Override
    public AudioItem createFromParcel(Parcel source) {
        return new AudioItem(source);
    }

    @Override
    public AudioItem[] newArray(int size) {
        return new AudioItem[size];
    }

}
