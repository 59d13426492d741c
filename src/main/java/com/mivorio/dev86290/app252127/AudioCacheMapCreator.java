/*
 * Parcelable creator that rebuilds AudioCacheMap objects from a parcel and allocates typed
 * AudioCacheMap arrays for unparcelling.
 */
package com.mivorio.dev86290.app252127;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {

    @Override
    public AudioCacheMap createFromParcel(Parcel source) {
        return new AudioCacheMap(source);
    }

    @Override
    public AudioCacheMap[] newArray(int size) {
        return new AudioCacheMap[size];
    }

}
