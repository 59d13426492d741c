/*
 * Rebuilds SlidingPanel$SavedState objects from a parcel and allocates arrays of them, as the
 * Parcelable.Creator contract asks.
 */
package com.mivorio.dev86290.app252127;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads SlidingPanel's saved state back from a parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel in) {
        return new SlidingPanel$SavedState(in, (byte) 0);
    }

    @Override
    public Object[] newArray(int size) {
        return new SlidingPanel$SavedState[size];
    }
}
