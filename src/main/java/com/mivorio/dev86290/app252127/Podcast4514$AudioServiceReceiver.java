/*
 * Mirrors player-service broadcasts into the activity's list, seek bar, elapsed-time view and
 * title view. Every broadcast is dropped unless isServicePlayingPlaylist shows that the service
 * holds the same playlist as the activity, so updates for any other playlist never touch this
 * screen.
 */
package com.mivorio.dev86290.app252127;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast4514$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast4514 activity;

    public Podcast4514$AudioServiceReceiver(Podcast4514 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (this.activity.isServicePlayingPlaylist()) {
            if ("com.mivorio.dev86290.app252127.broadcast.STATE_CHANGED".equals(action)) {
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev86290.app252127.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are skipped while seekBar is null; onStop sets it to null.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev86290.app252127.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);

                    // The time view is looked up lazily and cached in the activity's field, which
                    // setCurrentTime shares, so findViewById runs only until the view is found.
                    if (this.activity.timeCurrentView == null) {
                        this.activity.timeCurrentView = (TextView) this.activity.findViewById(R.id.time_current);
                    }

                    if (this.activity.timeCurrentView != null) {
                        this.activity.timeCurrentView.setText(TimeFormat.formatMillis(position));
                    }
                }
            } else if ("com.mivorio.dev86290.app252127.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev86290.app252127.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev86290.app252127.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.ERROR_MESSAGE");

                // A non-null error text replaces the track title, and setTrackTitle also stores it
                // as statusText so it survives recreation.
                if (error != null) {
                    this.activity.setTrackTitle(error);
                }
            }
        }
    }
}
