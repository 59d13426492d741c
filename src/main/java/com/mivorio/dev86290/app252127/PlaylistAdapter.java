/*
 * Adapts a Playlist to a two-line list: the title goes on the first line and the cache's status
 * label for the item's uri on the second. Either the playlist or the cache may be null or replaced
 * later; the adapter then shows no rows or no status.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The podcast list's rows: each episode's title, and its download or playback status from the
 * cache when one is attached.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final Context context;
    private Playlist playlist;
    private CacheStore cache;

    PlaylistAdapter(Context context, Playlist playlist, CacheStore cache) {
        this.context = context;
        this.playlist = playlist;
        this.cache = cache;
    }

    void setPlaylist(Playlist playlist) {
        // Both setters notify the list, so visible rows are rebuilt at once.
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    void setCache(CacheStore cache) {
        this.cache = cache;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change meaning when a new playlist is set.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses a recycled row when one is given; only a new row is inflated.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        AudioItem item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item != null ? item.getTitle() : "");
        ((TextView) view.findViewById(android.R.id.text2)).setText(item != null && cache != null
                ? cache.getState(item.getUri()).getLabel(context) : "");
        return view;
    }
}
