/*
 * Receiver that the activity registers in onStart for the two ringtone result actions; it compares
 * the incoming action with each one and takes no further step in either branch.
 */
package com.mivorio.dev86290.app252127;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4514$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast4514 activity;

    public Podcast4514$SetRingtoneReceiver(Podcast4514 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (Podcast4514.BROADCAST_SET_RINGTONE.equals(action)) {
        } else if (Podcast4514.BROADCAST_SET_RINGTONE_ERROR.equals(action)) {
        }
    }
}
