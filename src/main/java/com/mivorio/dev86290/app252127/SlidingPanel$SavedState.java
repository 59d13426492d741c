/*
 * Carries the panel's open flag through view state saving and restoring: writeToParcel appends one
 * int after the superclass state, and the parcel constructor reads it back in that same order.
 */
package com.mivorio.dev86290.app252127;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new SavedStateCreator(); 

    /**
     * 1 for open and 0 for closed, as set in SlidingPanel.onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    int savedValue; 

    private SlidingPanel$SavedState(Parcel in) {
        super(in);
        savedValue = in.readInt();
    }

    SlidingPanel$SavedState(Parcelable superState) {
        super(superState);
    }

    // Lets the creator reach the private constructor
    SlidingPanel$SavedState(Parcel in, byte unused) {
        this(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Must stay after the superclass write, because the parcel constructor reads the
        // superclass state first.
        out.writeInt(savedValue);
    }    

}
