/*
 * Podcast episode list screen: shows the playlist, lets the user play, download, delete, rewind,
 * share or set tracks as sounds from a context menu, and drives the bound player service. onCreate
 * either sends a LOAD request for the saved playlist file to the playlist manager or builds a
 * playlist on the spot. onStart binds the player and cache services and registers four receivers
 * that write results back into the package-visible fields here, and onStop undoes all of it. The
 * playlist field is shared with those receivers and is replaced whenever a loaded or expanded
 * parcel arrives. Track info is fetched by a background task behind a progress dialog, then shown
 * in a second dialog whose strings survive recreation.
 */
package com.mivorio.dev86290.app252127;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class Podcast4514 extends SherlockListActivity implements
        View.OnClickListener {
    /**
     * The ringtone success action; with the error action below, it forms SetRingtoneReceiver's
     * filter in onStart.
     */
    static final String BROADCAST_SET_RINGTONE =
            "com.mivorio.dev86290.app252127.SetRingtoneService.RINGTONE_SET";

    static final String BROADCAST_SET_RINGTONE_ERROR =
            "com.mivorio.dev86290.app252127.SetRingtoneService.ERROR";

    /**
     * Context-menu group ids. onCreateContextMenu adds each item with the list position as item id
     * and one of these as group, and onContextItemSelected switches on the group and adds
     * playlistOffset back to get the track.
     */
    static final int CM_START_TRACK = 14;

    static final int CM_PLAY_TRACK = 15;

    static final int CM_PAUSE = 16;

    static final int CM_STOP = 17;

    static final int CM_CACHE_AND_PLAY = 11;

    static final int CM_CACHE = 12;

    static final int CM_DELETE_DOWNLOAD = 19;

    /**
     * The ringtone, notification and alarm groups run only when the matching allowed flag is true.
     */
    private static final int CM_SET_RINGTONE = 1;

    private static final int CM_SET_NOTIFICATION = 2;

    private static final int CM_SET_ALARM = 3;

    private static final int CM_SHARE_SONG = 4;

    private static final int CM_SHOW_TRACK_INFO = 6;

    static final int CM_REWIND_TRACK = 18;

    static final int CM_CANCEL_DOWNLOAD = 13;

    /**
     * Sent as the maximum age with a normal LOAD request; one day is 86,400,000 ms.
     */
    private static final long REFRESH_INTERVAL_MILLISECS = TimeUnit.DAYS.toMillis(1);

    /**
     * Ids for showDialog: onCreateDialog builds each dialog once, and onPrepareDialog fills it
     * every time it is shown.
     */
    protected static final int DIALOG_DONATE_ASK = 0;

    static final int DIALOG_TRACK_INFO = 2;

    static final int TASK_WORKING_DIALOG = 3;

    /**
     * The file name sent with every load, expand and save request to the playlist manager.
     */
    private static final String PLAYLIST_FILENAME = "Podcast4514_playlist.json";

    /**
     * Playlist-manager actions; onStart registers them for PlaylistManagerReceiver, which compares
     * them with equals.
     */
    static final String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev86290.app252127.Podcast4514.PlaylistManager.broadcast.PLAYLIST_LOADED";

    static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev86290.app252127.Podcast4514.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    static final String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev86290.app252127.Podcast4514.PlaylistManager.broadcast.PLAYLIST_SAVED";

    static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev86290.app252127.Podcast4514.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    static final String BROADCAST_PLAYLIST_MANAGER_ERROR =
            "com.mivorio.dev86290.app252127.Podcast4514.PlaylistManager.broadcast.ERROR";

    /**
     * The id given to every playlist built with PlaylistExpander here.
     */
    private static final String PLAYLIST_ID = "Podcast4514/podcast_playlist_252127_86290_4514";

    protected static final String REQUEST_SCREEN = "Podcast";

    /**
     * -1 means not loaded; onCreate loads it from ActionBarHelper once, and it then selects
     * action-bar theming and the activity title used in share text.
     */
    int themeIndex = -1;

    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayMode streamMode = PlayMode.STREAM;

    /**
     * One toast reused by setRepeatMode, so quick repeat taps replace its text instead of queuing
     * new toasts.
     */
    private Toast statusToast = null;

    /**
     * onStop unbinds the player only when this is true, then clears it together with
     * serviceBindRequested.
     */
    boolean serviceBound = false;

    /**
     * Bound player service, null until connected and again after onDestroy; almost every control
     * path checks it for null first.
     */
    AudioService audioService;

    private boolean serviceBindRequested = false;

    /**
     * Checked before the notification action runs.
     */
    private boolean ringtoneAllowed = false;

    private boolean notificationAllowed = false;

    private boolean alarmAllowed = false;

    private boolean shareAllowed = true;

    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring a
     * ShareActionProvider.
     */
    private boolean shareActionEnabled = false;

    boolean showTimeOnBlink = false;

    /**
     * Posts the track-info error and toast runnables from onPrepareDialog, so they run after that
     * callback returns.
     */
    private final Handler handler = new Handler();

    /**
     * The one connection object used for every bind and unbind of the player service.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection(
            this);

    /**
     * Seek bar that the position receiver moves; onStop sets it to null.
     */
    SeekBar seekBar;

    TextView timeCurrentView;

    private TextView trackTitleView;

    private ImageView backgroundImageView;

    /**
     * Last text given to setTrackTitle; saved in onSaveInstanceState and put back on the title
     * view in onCreate.
     */
    private String statusText;

    private Podcast4514$AudioServiceReceiver audioServiceReceiver;

    /**
     * Connection for the cache service. onStart binds it only when neither audioCacheBinding (bind
     * in flight) nor audioCacheBound (bound) is set, and onStop clears both after unbinding.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);

    AudioCacheService audioCacheService;

    private boolean audioCacheBinding;

    boolean audioCacheBound;

    /**
     * Each receiver field is non-null exactly while it is registered: onStart creates and
     * registers it when null, and onStop unregisters it and sets it back to null.
     */
    private Podcast4514$AudioCacheServiceReceiver audioCacheReceiver;

    private Podcast4514$SetRingtoneReceiver setRingtoneReceiver;

    private Podcast4514$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * The refresh action item, or null when the menu has none. While it is null,
     * showRefreshProgress sets progressPending instead, and onCreateOptionsMenu starts the spinner
     * once the item exists.
     */
    private MenuItem refreshMenuItem;

    private boolean progressPending;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; true when a saved playlist
     * exists.
     */
    private boolean needRefreshAction;

    /**
     * showingTrackInfo, pendingTrackInfoItem and the trackInfo strings are saved in
     * onSaveInstanceState and read in onCreate, so the info dialog and its pending fetch survive
     * recreation.
     */
    boolean showingTrackInfo;

    AudioItem pendingTrackInfoItem;

    /**
     * The running track-info task; onDestroy cancels it.
     */
    MetadataTask infoTask;

    /**
     * Current podcast playlist, shared with the receivers. It is replaced whole when the manager
     * delivers a parcel, and it is null until a playlist is built or delivered.
     */
    Playlist playlist;

    /**
     * Task started by the cache LOADED broadcast; onStop and cancelCacheRefreshTask cancel it and
     * drop the reference.
     */
    CacheRefreshTask cacheLoadTask;

    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Scroll offset of the track-info dialog, read from its scroll view only while it is showing.
     */
    int trackInfoScrollY;

    /**
     * The inflated track-info layout, kept so onPrepareDialog and onSaveInstanceState can reach
     * its child views.
     */
    private View trackInfoView;

    /**
     * List scroll state from onSaveInstanceState, read back in onRestoreInstanceState and applied
     * once in onResume, then cleared.
     */
    private Parcelable savedListState;

    /**
     * Added to list and menu positions to turn them into playlist indexes.
     */
    private int playlistOffset;

    private ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable(
            this));

    /**
     * True when a saved playlist file exists; onStop writes the playlist back only in that case.
     */
    private boolean playlistExpandable;

    Runnable updateRunnable = new ProgressUpdater(this);

    /**
     * Set in onRetainNonConfigurationInstance and cleared in every onPause.
     */
    private boolean configurationChanging;

    CacheStore pendingLoader;
    
    /**
     * Builds share text for one item. With a title, the result is listening_to, the title, an
     * optional parenthesized album, artist and date, and then the URL. Without a title, it is
     * listening_to and the URL, or an empty string when the URL is empty too. A null item also
     * gives an empty string. For example, title T with artist A and a date gives listening_to, T,
     * (A, short date), and the URL, separated by spaces.
     */
    private String getNowPlayingText(AudioItem item) {
        StringBuilder builder = new StringBuilder();
        String nowPlayingText;

        if (item != null) {
            String listeningText = getString(R.string.listening_to);
            String title = item.getTitle();

            if (title != null && title.length() > 0) {
                builder.append(listeningText);
                builder.append(" ");
                builder.append(title);

                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getDate();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Parentheses appear only when at least one of album, artist or date is non-empty,
                // with the parts joined by commas in that order.
                if (hasAlbum || hasArtist || hasYear) {
                    builder.append(" (");

                    if (hasAlbum) {
                        builder.append(album);

                        if (hasArtist) {
                            builder.append(", ");
                            builder.append(artist);
                        }

                        if (hasYear) {
                            builder.append(", ");
                            // The stored date goes through DateParser and is printed as an
                            // abbreviated locale date, not in its stored form.
                            builder.append(DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL));
                        }
                    } else if (hasArtist) {
                        builder.append(artist);

                        if (hasYear) {
                            builder.append(", ");
                            builder.append(DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL));
                        }
                    } else if (hasYear) {
                        builder.append(DateUtils.formatDateTime(this, DateParser
                                .parse(year).getTime(),
                                DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL));
                    }

                    builder.append(")");
                }

                // The title was appended above, so this always adds the space that separates it
                // from the URL.
                if (builder.length() > 0) {
                    builder.append(" ");
                }

                builder.append(item.getUrl());
            } else {
                // With no title, only a non-empty URL produces text; otherwise the builder stays
                // empty.
                String url = item.getUrl();

                if (url != null && url.length() > 0) {
                    builder.append(listeningText);
                    builder.append(" ");
                    builder.append(item.getUrl());
                }
            }

            nowPlayingText = builder.toString();
        } else {
            nowPlayingText = "";
        }

        return nowPlayingText;
    }
    
    /**
     * Sends the track to SetRingtoneService with its playlist folder and RingtoneManager type.
     * Before that it checks that external storage is mounted, a playlist exists, track is a valid
     * index and the item is not a stream. Each failed check shows a long toast naming the cause,
     * with the sound type named by getRingtoneTypeName.
     */
    private void setAsRingtone(int track, int ringtoneType) {
        String externalStorageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            if (playlist != null) {
                AudioItem item = (playlist.isValidIndex(track)) ? playlist
                    .getItem(track) : null;
                
                if (item != null) {
                    // Streams are refused with a toast that names the requested sound type.
                    if (item.getStreamType().isStream()) {
                        Toast.makeText(
                            this,
                            getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this,
                            SetRingtoneService.class);
    
                        intent.putExtra("com.mivorio.dev86290.app252127.SetRingtoneService.AUDIO_ITEM", item);
    
                        // The service gets the playlist folder with the item, so it can locate the
                        // track within the playlist's folder.
                        String folder = playlist.getFolder();
    
                        intent.putExtra("com.mivorio.dev86290.app252127.SetRingtoneService.AUDIO_FOLDER", folder);
                        intent.putExtra("com.mivorio.dev86290.app252127.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_attached_playlist,
                    Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                this,
                getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                .show();
        }
    }

    /**
     * Creates the PlaylistAdapter on first use, or points the existing one at the current playlist
     * and cache service. It then restores the scroll position that savePlaybackState stored. A
     * null list view does nothing.
     */
    void refreshListView(ListView listView) {
        if (listView != null) {
            ListAdapter adapter = getListAdapter();

            if (adapter == null) {
                adapter = new PlaylistAdapter(this, playlist, audioCacheService);

                setListAdapter(adapter);
            } else {
                // Assumes any adapter already set is a PlaylistAdapter; another adapter type would
                // fail this cast.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();

                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);

                    // A null cache service leaves the adapter's previous cache in place; onStop is
                    // what sets it to null.
                    if (audioCacheService != null) {
                        playlistAdapter.setCache(audioCacheService);
                    }
                }
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);

            if (preferences != null) {
                // listIndex and listTop come from savePlaybackState; with nothing saved, 0 and 0
                // scroll to the top.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, top);
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist, stores its name under REPEAT_MODE in a
     * named preferences file, and shows message in the reused status toast when it is non-empty.
     * Menu callers pass null so the change is silent.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences(
            "com.mivorio.dev86290.app252127.SoundBoardActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();

            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously, so the stored mode is written before the toast
                // shows.
                edit.commit();
            }
        }

        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (statusToast == null) {
                    statusToast = Toast.makeText(this, "",
                        Toast.LENGTH_SHORT);
                }

                if (statusToast != null) {
                    statusToast.setText(message);
                    statusToast.show();
                }
            }
        }
    }

    /**
     * Stores the text in statusText for onSaveInstanceState, then writes it to the title view. The
     * view is looked up again whenever the cached reference is null, which happens after playTrack
     * and onStop clear it.
     */
    void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /** Podcast episodes play one at a time: the service stops at the end of each, unless it repeats. */
    static boolean isSingleMode() {
        return true;
    }

    void configListView() {
        refreshListView(getListView());
    }

    /**
     * Cancels with interruption allowed and drops the reference, so the next LOADED broadcast
     * starts a new task.
     */
    void cancelCacheRefreshTask() {
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
    }

    /**
     * Drops the reference without cancelling the task; onDestroy cancels only a task that is still
     * stored.
     */
    void clearTrackInfoAsyncTask() {
        infoTask = null;
    }

    /** The item whose info was asked for; kept across recreation until its info is shown. */
    void clearTrackInfoStreams() {
        pendingTrackInfoItem = null;
    }

    /** Metadata may lack any field: the dialog reads "" for those. */
    void updateTrackInfoStrings() {
        trackInfoTitle = trackInfoTitle != null ? trackInfoTitle : "";
        trackInfoArtist = trackInfoArtist != null ? trackInfoArtist : "";
        trackInfoAlbum = trackInfoAlbum != null ? trackInfoAlbum : "";
        trackInfoYear = trackInfoYear != null ? trackInfoYear : "";
        trackInfoShoutcast = trackInfoShoutcast != null ? trackInfoShoutcast : "";
        trackInfoDescription = trackInfoDescription != null ? trackInfoDescription : "";
    }

    /**
     * Uses the same lazy lookup as the position receiver and shares the timeCurrentView field with
     * it.
     */
    void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * True only when the cache service is bound, the URL is non-empty and a file exists at the
     * cache path for it; while the service is unbound, every item reads as not downloaded.
     */
    boolean isDownloaded(String url) {
        return audioCacheService != null && url != null && url.length() > 0
            && new File(audioCacheService.getPath(url)).exists();
    }

    /**
     * Plays list row track. It moves the playlist's current index, gives the playlist to the
     * service with play-on-ready, and sends the service's play action with the track index. When
     * the cache holds a stored position for the URL, that position goes as a seek target. If the
     * service is unbound, only the index move happens.
     */
    private void playTrack(int track) {
        if (playlist != null) {
            playlist.setCurrentIndex(track);
        }

        // The item is read through the list adapter, so track is taken as an adapter position.
        AudioItem item = (AudioItem) getListAdapter().getItem(track);

        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.prepareSession();
                audioService.setPlayOnReady(true);
                
                Intent intent = new Intent(audioService.getPlayAction());

                intent.putExtra("com.mivorio.dev86290.app252127.extra.TRACK_INDEX", track);

                if (audioCacheService != null) {
                    int position = audioCacheService.getIntValue(item.getUrl());

                    // Only stored values of 0 or more are sent as the seek target; a negative
                    // value sends none, and playback starts without a seek.
                    if (position >= 0) {
                        intent.putExtra("com.mivorio.dev86290.app252127.extra.SEEK_TO", position);
                    }
                }

                startService(intent);
                // Cleared so the next setTrackTitle finds the title view again.
                trackTitleView = null;

                // Binds with the same play intent when not bound yet; setting serviceBindRequested
                // keeps startAudioService from binding a second time.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }
    
    /**
     * Maps a RingtoneManager type to its display string. Any other value throws
     * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String typeName;

        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return typeName;
    }
    
    /**
     * Builds a playlist with this screen's id, item class, manual load mode, current playback
     * order and repeat off. The manager then fills it from the track-file, title, description and
     * type resource arrays and saves it under the playlist file. PlaylistManagerReceiver handles
     * the result, and the refresh spinner runs until that receiver hides it.
     */
    final void expandPlaylist() {
        Intent svc = new Intent(
            "com.mivorio.dev86290.app252127.Podcast4514.PlaylistManager.action.EXPAND", null,
            this, Podcast4514_PlaylistManager.class);
        
        // Unlike onCreate's build, no context is set on the builder here.
        Playlist temp = new PlaylistExpander(this).setPlaylistId(PLAYLIST_ID)
            .setLoadMode(LoadMode.MANUAL)
            .setPlaybackOrder(getPlaybackOrder())
            .setRepeatMode(RepeatMode.OFF)
            .setItemClass("com.mivorio.dev86290.app252127.Podcast4514_Episode").build();

        // When the builder returns null, a toast is shown and the list is redrawn with whatever
        // playlist is already current.
        if (temp != null) {
            svc.putExtra("com.mivorio.dev86290.app252127.PlaylistManager.extra.PLAYLIST", temp);
            svc.putExtra("com.mivorio.dev86290.app252127.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast4514_track_files);
            svc.putExtra("com.mivorio.dev86290.app252127.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast4514_track_titles);
            svc.putExtra("com.mivorio.dev86290.app252127.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast4514_track_descriptions);
            svc.putExtra("com.mivorio.dev86290.app252127.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast4514_track_types);
            svc.putExtra("com.mivorio.dev86290.app252127.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            svc.putExtra("com.mivorio.dev86290.app252127.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(svc);
            showRefreshProgress();
        } else {
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            refreshListView(getListView());
        }
    }

    /**
     * Order comes from the activity's playlist first, then from the bound service, and falls back
     * to SEQUENTIAL when neither exists.
     */
    final PlaybackOrder getPlaybackOrder() {
        PlaybackOrder currentOrder = null;

        if (currentOrder == null) {
            if (playlist != null) {
                currentOrder = playlist.getPlaybackOrder();
            } else if (audioService != null) {
                currentOrder = audioService.getPlaybackOrder();
            } else {
                currentOrder = PlaybackOrder.SEQUENTIAL;
            }
        }

        return currentOrder;
    }

    /**
     * Stores the list scroll position for refreshListView: the first visible row and its top
     * offset in pixels. It also stores the playlist's playback-state name and current index.
     */
    private void savePlaybackState() {
        int index = getListView().getFirstVisiblePosition();
        View firstVisibleItem = getListView().getChildAt(0);
        // An empty list has no child at 0, so the stored offset is 0.
        int top = (firstVisibleItem == null) ? 0 : firstVisibleItem.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();

            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);

                if (playlist != null) {
                    edit.putString("playerState", playlist.getPlaybackState()
                        .name());
                    edit.putInt("currentTrack",
                        playlist.getCurrentIndex());
                }

                edit.commit();
            }
        }
    }

    /**
     * True only when the service is bound, the activity has a playlist, and that playlist matches
     * the service's playlist. The receivers and the prev/next buttons use this to decide whether
     * the service is acting on this screen's playlist.
     */
    final boolean isServicePlayingPlaylist() {
        boolean matched = false;

        if (audioService != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (playlist != null) {
                matched = playlist.matches(servicePlaylist);
            }
        }

        return matched;
    }

    /**
     * Builds the plain-text share intent. An active service gives its title, unless it is the
     * no-track text, followed by its current item's URL. Otherwise the playlist's current item
     * goes through getNowPlayingText. If both give nothing, the text falls back to listening_to
     * plus the activity title.
     */
    private Intent buildShareIntent() {
        String nowPlayingText = "";

        if (audioService != null && audioService.isActive()) {
            String nowPlayingTitle = audioService.getTitle();
            String trackTitle = "";

            // The no_track text counts as no title, so it is never shared.
            if (nowPlayingTitle != null && nowPlayingTitle.length() > 0
                && !nowPlayingTitle.equals(getString(R.string.no_track))) {
                trackTitle = nowPlayingTitle;
                nowPlayingText = getString(R.string.listening_to) + " "
                    + trackTitle;
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }

                nowPlayingText += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
        }

        // With an empty result, the share still has text: listening_to followed by the themed
        // activity title.
        if (nowPlayingText.length() == 0) {
            String name = ActionBarHelper.getActivityTitle(this,
                themeIndex);
            nowPlayingText = getString(R.string.listening_to) + " "
                + name;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

        return intent;
    }

    /**
     * Puts the indeterminate progress view on the refresh item. If the menu is not built yet, it
     * sets progressPending so onCreateOptionsMenu starts the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears the pending flag even without a menu item, so a spinner requested earlier does not
     * start later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressPending = false;
    }

    /**
     * Asks the playlist manager to write the current playlist, sent in the intent, to the playlist
     * file.
     */
    final void savePlaylist() {
        Intent svc = new Intent("com.mivorio.dev86290.app252127.Podcast4514.PlaylistManager.action.SAVE",
            null, this, Podcast4514_PlaylistManager.class);

        svc.putExtra("com.mivorio.dev86290.app252127.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        svc.putExtra("com.mivorio.dev86290.app252127.PlaylistManager.extra.PLAYLIST", playlist);
        startService(svc);
    }

    /**
     * Binds the player service at most once. serviceBindRequested stays true until onStop unbinds,
     * so repeated calls from onStart and the cache receiver do not stack binds. PLAYER_TYPE 2 is
     * the same value that the play intents carry.
     */
    final void startAudioService() {
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;

            Intent svc = new Intent("com.mivorio.dev86290.app252127.audio.action.START");

            svc.putExtra("com.mivorio.dev86290.app252127.extra.PLAYER_TYPE", 2);
            bindService(svc, playerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports to ActivityTracker before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onActivityBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the two mode indicators. Play, pause and stop act only
     * with a bound service. Prev and next go to the service only when it is playing this playlist,
     * and otherwise just move the playlist's cursor and redraw the list.
     */
    @Override
    public void onClick(View src) {
        if (src != null) {
            int id = src.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.prepareSession();
                    
                    Intent intent = new Intent(audioService.getPlayAction());

                    intent.putExtra("com.mivorio.dev86290.app252127.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev86290.app252127.extra.PLAYER_TYPE", 2);
                    startService(intent);

                    Analytics.trackEvent("Podcast", "Play",
                        "Podcast4514");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction()));
                }
            } else if (id == R.id.prev) {
                // When the service runs this playlist, rewind and skip use its own actions;
                // otherwise the cursor moves locally and nothing plays.
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getRewindAction()));
                } else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getSkipAction()));
                } else if (playlist != null) {
                    playlist.advance(AdvanceMode.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaybackOrder order = getPlaybackOrder();

                // Toggles between SEQUENTIAL and SHUFFLE, where any order other than SEQUENTIAL
                // becomes SEQUENTIAL. Only the playlist changes, not the service.
                if (order == PlaybackOrder.SEQUENTIAL) {
                    order = PlaybackOrder.SHUFFLE;
                } else {
                    order = PlaybackOrder.SEQUENTIAL;
                }

                if (playlist != null) {
                    playlist.setPlaybackOrder(order);
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the
                // playlist's mode or OFF without one. For example, a playlist on ONE_TRACK moves
                // to ALL_TRACKS and shows that message.
                RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                        "Repeating current song.");
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                        "Repeating all songs.");
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                    break;
                }
            }
        }
    }

    /**
     * Runs a context-menu action. The group id is the action and the item id is the list position,
     * so track equals playlistOffset plus the item id; with offset 0, row 3 is track 3. Handled
     * groups return true, and unknown groups and items with id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        if (item.getItemId() != -1) {
            int track = playlistOffset + item.getItemId();

            switch (item.getGroupId()) {
            case CM_SET_RINGTONE:
                if (ringtoneAllowed) {
                    setAsRingtone(track, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case CM_SET_NOTIFICATION:
                if (notificationAllowed) {
                    setAsRingtone(track,
                        RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case CM_SET_ALARM:
                if (alarmAllowed) {
                    setAsRingtone(track, RingtoneManager.TYPE_ALARM);
                }
                break;
            // Shares one track's text from getNowPlayingText, with the same activity-title
            // fallback as buildShareIntent. A missing item or playlist shows a toast and shares
            // nothing.
            case CM_SHARE_SONG:
                if (shareAllowed) {
                    Intent intent = null;

                    if (playlist != null) {
                        AudioItem aItem = playlist.getItem(track);

                        if (aItem != null) {
                            String nowPlayingText = getNowPlayingText(aItem);

                            if (nowPlayingText.length() == 0) {
                                String name = ActionBarHelper.getActivityTitle(
                                    this, themeIndex);
                                nowPlayingText = getString(R.string.listening_to)
                                    + " " + name;
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                        } else {
                            Toast.makeText(this,
                                R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this,
                            R.string.error_no_attached_playlist,
                            Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Only downloadable, non-stream items are fetched. With the cache service bound, the
            // call goes to it directly. Otherwise a DOWNLOAD intent with the URL and AUTOPLAY true
            // is started, and the resulting DOWNLOADED broadcast starts playback in
            // AudioCacheServiceReceiver.
            case CM_CACHE_AND_PLAY:
                if (playlist != null) {
                    AudioItem aItem = playlist.getItem(track);

                    if (aItem != null && aItem.isDownloadable()
                        && !aItem.getStreamType().isStream()) {
                        if (audioCacheService != null) {
                            // The last argument is true here and false under CM_CACHE, mirroring
                            // the AUTOPLAY extra on the intent path.
                            audioCacheService.downloadItem(aItem.getUrl(), false, true);
                        } else {
                            Intent intent = new Intent(
                                "com.mivorio.dev86290.app252127.AudioCache.action.DOWNLOAD");

                            intent.putExtra(
                                "com.mivorio.dev86290.app252127.extra.FROM_URI",
                                aItem.getUrl());
                            intent.putExtra("com.mivorio.dev86290.app252127.extra.AUTOPLAY", true);
                            startService(intent);
                        }

                        Analytics.trackEvent("Podcast", "Play",
                            "Podcast4514");
                    }
                }
                break;
            // Same checks and paths as download-and-play, but with autoplay false, so the file is
            // only cached.
            case CM_CACHE:
                if (playlist != null) {
                    AudioItem aItem = playlist.getItem(track);

                    if (aItem != null && aItem.isDownloadable()
                        && !aItem.getStreamType().isStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadItem(aItem.getUrl(), false, false);
                        } else {
                            Intent intent = new Intent(
                                "com.mivorio.dev86290.app252127.AudioCache.action.DOWNLOAD");

                            intent.putExtra(
                                "com.mivorio.dev86290.app252127.extra.FROM_URI",
                                aItem.getUrl());
                            intent.putExtra("com.mivorio.dev86290.app252127.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            // Deletes the cached copy directly or through a DELETE intent; the DELETED broadcast
            // then shows a toast if the URL is still in the playlist.
            case CM_DELETE_DOWNLOAD:
                if (playlist != null) {
                    AudioItem aItem = playlist.getItem(track);

                    if (aItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(aItem.getUrl());
                        } else {
                            Intent intent = new Intent(
                                "com.mivorio.dev86290.app252127.AudioCache.action.DELETE");

                            intent.putExtra(
                                "com.mivorio.dev86290.app252127.extra.FROM_URI",
                                aItem.getUrl());
                            startService(intent);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; there is no intent path for it.
            case CM_CANCEL_DOWNLOAD:
                if (playlist != null && audioCacheService != null) {
                    AudioItem aItem = playlist.getItem(track);

                    if (aItem != null) {
                        audioCacheService.cancelDownload(aItem.getUrl());
                    }
                }
                break;
            case CM_SHOW_TRACK_INFO:
                if (playlist != null) {
                    AudioItem aItem = playlist.getItem(track);

                    if (aItem != null) {
                        aItem.getStreamType().isStream();

                        // The item is kept in pendingTrackInfoItem; showing the working dialog
                        // makes onPrepareDialog start the fetch for it.
                        pendingTrackInfoItem = aItem;
                        showDialog(TASK_WORKING_DIALOG);
                    }
                }
                break;
            // Start and play both go through playTrack and are counted as the same analytics
            // event.
            case CM_START_TRACK:
                playTrack(track);
                Analytics.trackEvent("Podcast", "Play",
                    "Podcast4514");
                break;
            case CM_PLAY_TRACK:
                playTrack(track);
                Analytics.trackEvent("Podcast", "Play",
                    "Podcast4514");
                break;
            // Pause and stop act only when the service runs this playlist and track is playable.
            case CM_PAUSE:
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist())) {
                        if (playlist.isPlayable(track)) {
                            audioService.prepareSession();
                            audioService.setPlayOnReady(true);
                            startService(new Intent(audioService.getPauseAction()));
                        }
                    }
                }
                break;
            case CM_STOP:
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist())) {
                        if (playlist.isPlayable(track)) {
                            audioService.prepareSession();
                            audioService.setPlayOnReady(true);
                            startService(new Intent(audioService.getStopAction()));
                        }
                    }
                }
                break;
            // Rewind seeks the live player to 0 when the service runs this playlist and track is
            // playable. With the cache bound, it also resets the stored resume position for the
            // URL to 0, in either case. The list is redrawn only when one of these happened.
            case CM_REWIND_TRACK:
                if (audioService != null && playlist != null) {
                    boolean modified = false;

                    if (playlist.matches(audioService.getPlaylist())
                        && playlist.isPlayable(track)) {
                        audioService.prepareSession();
                        audioService.setPlayOnReady(true);
                        audioService.seekTo(0);
                        modified = true;

                        if (audioCacheService != null) {
                            audioCacheService.putInt(
                                playlist.getUrlAt(track), 0);
                        }
                    } else if (audioCacheService != null) {
                        audioCacheService.putInt(playlist.getUrlAt(track), 0);
                        modified = true;
                    }

                    if (modified) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the screen: theme and action bar, the context menu on the list, restored track-info
     * and progress state, and then the playlist. The playlist comes from a LOAD request to the
     * manager when a saved file exists and the manager is idle, and is built on the spot when no
     * file exists. If the manager is already loading or expanding, its result arrives later
     * through PlaylistManagerReceiver, and only the spinner is restored here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        Analytics.startSession(this);

        // The theme is loaded only while the field still holds -1.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.loadTheme(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setDisplayHomeAsUp(actionBar, false);
            ActionBarHelper.applyTheme(actionBar, themeIndex);
        }

        ListView listView = getListView();

        registerForContextMenu(listView);

        View view = findViewById(R.id.background_frosting);

        if (view != null) {
            view.setBackgroundColor(0x7F333333);
        }

        boolean needPlaylistRefresh = false;

        if (savedInstanceState != null) {
            // needPlaylistRefresh starts as the saved showingTrackInfo and also becomes true when
            // an item's info was being fetched; either sends a LOAD with maximum age 0 instead of
            // one day.
            needPlaylistRefresh = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingTrackInfoItem != null) {
                needPlaylistRefresh = true;
            }

            // The track-info strings may be null here; onPrepareDialog treats null like empty.
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // When the manager is neither loading nor expanding, this activity starts the work itself.
        if (!Podcast4514_PlaylistManager.isLoadingOrExpanding(this)) {
            // Whether a saved playlist file exists decides between loading it and building a new
            // one, and also sets up the refresh item and the save in onStop.
            playlistExpandable = Playlist.exists(this);
            if (playlistExpandable) {
                needRefreshAction = true;
                Intent svc = new Intent("com.mivorio.dev86290.app252127.Podcast4514.PlaylistManager.action.LOAD",
                    null, this, Podcast4514_PlaylistManager.class);
                long maxAge;

                if (showingTrackInfo || needPlaylistRefresh) {
                    maxAge = 0L;
                } else {
                    maxAge = REFRESH_INTERVAL_MILLISECS;
                }

                svc.putExtra("com.mivorio.dev86290.app252127.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
                svc.putExtra("com.mivorio.dev86290.app252127.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(svc);
            } else {
                // No saved file: build the playlist directly and show it right away.
                playlist = new PlaylistExpander(this).setPlaylistId(PLAYLIST_ID)
                    .setContext(this)
                    .setLoadMode(LoadMode.MANUAL)
                    .setPlaybackOrder(getPlaybackOrder())
                    .setRepeatMode(RepeatMode.OFF)
                    .setItemClass("com.mivorio.dev86290.app252127.Podcast4514_Episode").build();
                refreshListView(listView);
            }
        } else {
            // On a fresh start while the manager is busy, the flags come from the file's
            // existence; after recreation, the restored values are kept.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.exists(this);
            }

            // Only an expand shows the spinner; a load in progress shows nothing until its
            // broadcast arrives.
            if (Podcast4514_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys control media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);

        ActivityTracker.attachLayout(this, layout);
        ScreenHelper.attach(this);
    }

    /**
     * Builds the per-track menu, adding every item with the list position as id and an action
     * constant as group. A downloadable remote item not yet in the cache gets download, cancel,
     * stream, pause, stop and rewind entries based on its cache state and the service. Any other
     * item gets play, pause, stop, rewind and delete entries based on the playlist's playback
     * state. Nothing is added for an invalid track.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
        ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The cast assumes the menu was opened on the list view, which onCreate registered.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int track = info.position;
        track += playlistOffset;

        // Cache-dependent entries need the bound cache service; without it only share can be
        // added.
        if (playlist != null && playlist.isValidIndex(track)) {
            AudioItem item = playlist.getItem(track);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                if (item != null && item.isDownloadable()
                    && !item.isLocal()
                    && !audioCacheService.containsKey(item.getUrl())) {
                    String uriString = item.getUrl();
                    boolean allowDownload = false;

                    if (audioCacheService != null) {
                        CacheStatus state = audioCacheService.getState(uriString);
                        // Download is offered unless the URL is queued, downloading, downloaded or
                        // playing.
                        allowDownload = state != CacheStatus.QUEUED && state != CacheStatus.DOWNLOADING
                            && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING;
                    }

                    if (allowDownload) {
                        // Download-and-play is also withheld while the URL is streaming.
                        if (audioCacheService.getState(item.getUrl()) != CacheStatus.STREAMING) {
                            menu.add(CM_CACHE_AND_PLAY,
                                info.position, Menu.NONE,
                                R.string.podcast_context_menu_download_and_play);
                        }
                        menu.add(CM_CACHE, info.position, Menu.NONE,
                            R.string.podcast_context_menu_download);
                    }

                    uriString = item.getUrl();
                    // Cancel is offered only while the URL is downloading.
                    boolean cancellable = audioCacheService != null
                        && audioCacheService.getState(uriString) == CacheStatus.DOWNLOADING;

                    if (cancellable) {
                        menu.add(CM_CANCEL_DOWNLOAD, info.position, Menu.NONE,
                            R.string.podcast_context_menu_cancel_download);
                    }

                    uriString = item.getUrl();
                    allowDownload = false;

                    if (audioCacheService != null) {
                        CacheStatus state = audioCacheService.getState(uriString);
                        // Stream is offered unless the URL is streaming, downloading, downloaded
                        // or playing; unlike the download check, QUEUED does not block it.
                        allowDownload = state != CacheStatus.STREAMING && state != CacheStatus.DOWNLOADING
                            && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING;
                    }

                    if (allowDownload) {
                        menu.add(CM_START_TRACK, info.position, Menu.NONE,
                            R.string.podcast_context_menu_stream);
                    }

                    // playable needs the service to be running this playlist and track to be
                    // playable; pause then also needs it playing, and stop needs it playing or
                    // paused.
                    boolean servicePlaying = audioService != null
                        && playlist.matches(audioService.getPlaylist());
                    boolean playable = servicePlaying && playlist.isPlayable(track);

                    if (playable && audioService.isPlaying()) {
                        menu.add(CM_PAUSE, info.position, Menu.NONE,
                            R.string.podcast_context_menu_pause);
                    }

                    if (playable
                        && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(CM_STOP, info.position, Menu.NONE,
                            R.string.podcast_context_menu_stop);

                        // With a live session, rewind appears once the player is past position 0.
                        if (audioService != null && audioService.getCurrentPosition() > 0) {
                            menu.add(CM_REWIND_TRACK, info.position, Menu.NONE,
                                R.string.podcast_context_menu_rewind);
                        }
                    } else {
                        // Without a live session for this track, a stored resume position above 0
                        // offers rewind instead.
                        int position = audioCacheService.getIntValue(item.getUrl());

                        if (position > 0) {
                            menu.add(CM_REWIND_TRACK, info.position, Menu.NONE,
                                R.string.podcast_context_menu_rewind);
                        }
                    }
                } else {
                    boolean servicePlaying = audioService != null
                        && playlist.matches(audioService.getPlaylist());
                    boolean playable = servicePlaying && playlist.isPlayable(track);
                    // For cached or local items, the options follow the playlist's own playback
                    // state rather than the service's flags.
                    PlaybackState state = playlist.getPlaybackState();

                    // Play is offered unless this playlist is the one playing and its state is
                    // Playing.
                    if (!playable || state != PlaybackState.Playing) {
                        menu.add(CM_PLAY_TRACK, info.position, Menu.NONE,
                            R.string.podcast_context_menu_play);
                    }

                    if (playable) {
                        // Pause is offered while Playing or Preparing, and stop in any state
                        // except Stopped.
                        if (state == PlaybackState.Playing
                            || state == PlaybackState.Preparing) {
                            menu.add(CM_PAUSE, info.position, Menu.NONE,
                                R.string.podcast_context_menu_pause);
                        }

                        if (state != PlaybackState.Stopped) {
                            menu.add(CM_STOP, info.position, Menu.NONE,
                                R.string.podcast_context_menu_stop);
                        }

                        if (audioService != null && audioService.getCurrentPosition() > 0) {
                            menu.add(CM_REWIND_TRACK, info.position, Menu.NONE,
                                R.string.podcast_context_menu_rewind);
                        }
                    } else {
                        int position = audioCacheService.getIntValue(item.getUrl());

                        if (position > 0) {
                            menu.add(CM_REWIND_TRACK, info.position, Menu.NONE,
                                R.string.podcast_context_menu_rewind);
                        }
                    }

                    // Delete is offered only for URLs the cache holds.
                    if (item != null && audioCacheService.containsKey(item.getUrl())) {
                        menu.add(CM_DELETE_DOWNLOAD, info.position, Menu.NONE,
                            R.string.podcast_context_menu_delete);
                    }
                }
            }

            // Share is added for any valid track when shareAllowed is true, whether or not the
            // cache service is bound.
            if (shareAllowed) {
                menu.add(CM_SHARE_SONG, info.position, Menu.NONE,
                    R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the donate, track-info and working dialogs once per id. The track-info view is kept
     * in trackInfoView for onPrepareDialog and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = null;

        switch (id) {
        case Podcast4514.DIALOG_DONATE_ASK:
            dialog = DialogFactory.createDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            // Inflated with a null parent because the AlertDialog provides the container.
            trackInfoView = LayoutInflater.from(this).inflate(
                R.layout.audio_track_info, null);
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.track_info_dialog_title);
            builder.setView(trackInfoView);
            builder.setPositiveButton(R.string.ok,
                new DialogClickListener(this));
            builder.setOnCancelListener(new DialogCancelListener(this));
            dialog = builder.create();
            break;
        case TASK_WORKING_DIALOG:
            // Indeterminate, because the fetch gives no progress; cancelling it goes through
            // TaskCancelListener.
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new TaskCancelListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * Inflates the options menu, wires or removes share, adds the helper's items, and keeps or
     * removes refresh. When refresh stays and progressPending is set, the spinner starts here;
     * this is how a request made before the menu existed takes effect.
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();

                sap.setShareHistoryFileName("share_history.xml");
                // The share intent is built here, so it reflects what was playing when the menu
                // was created.
                sap.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        // Without a saved playlist, there is nothing to refresh, so the item is removed and
        // refreshMenuItem stays null.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track-info task and drops the pending item, the service and the background
     * image's drawables.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingTrackInfoItem = null;
        audioService = null;

        if (backgroundImageView != null) {
            backgroundImageView.setImageDrawable(null);
            backgroundImageView.setBackgroundDrawable(null);
            backgroundImageView = null;
        }
    }

    /**
     * A row tap opens the episode screen for the track, passing its index and the playlist.
     * FLAG_ACTIVITY_CLEAR_TOP closes the activities above an episode screen that is already in the
     * task.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int track = playlistOffset + position;

        // With offset 0, every list position passes this check.
        if (track >= 0) {
            Intent intent = new Intent(this, Podcast4514_Episode.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", track);
            intent.putExtra("PLAYLIST", playlist);
            startActivity(intent);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles refresh, share, repeat, go-to-current-track, preferences and stop. Items not handled
     * here go to ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
        // Scroll and playback state are saved before the expand, so refreshListView can restore
        // the scroll once the new list arrives.
        case R.id.refresh:
            savePlaybackState();
            expandPlaylist();
            Analytics.trackEvent("Podcast", "Refresh", "Podcast4514");
            Analytics.trackEvent("Podcast", "Refresh", null);
            handled = true;
            break;
        case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on: {
            PlaybackOrder order = PlaybackOrder.SHUFFLE;
            break;
        }
        case R.id.shuffle_mode_off: {
            PlaybackOrder order = PlaybackOrder.SEQUENTIAL;
            break;
        }
        // Repeat items change the mode silently and count as handled only when a playlist exists.
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        // Opens the episode screen for the current track only when the service runs this playlist
        // and the playlist has a current index; otherwise a toast is shown. Either way the item
        // counts as handled.
        case R.id.goto_current_track:
            if (playlist != null && audioService != null) {
                boolean servicePlaying = playlist.matches(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();

                if (servicePlaying && currentIndex != -1) {
                    Intent intent = new Intent(this, Podcast4514_Episode.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX",
                        currentIndex);
                    intent.putExtra("PLAYLIST", playlist);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.no_current_track_available,
                        Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.no_current_track_available,
                    Toast.LENGTH_LONG).show();
            }
            handled = true;
            break;
        case R.id.preferences:
            Intent prefs = new Intent(this, PodcastPreferences.class);

            startActivity(prefs);
            handled = true;
            break;
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction()));
            }
            handled = true;
            break;
        }

        // Short-circuit order means the helper and the superclass see only items not handled
        // above.
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves list scroll and playback state each time the screen leaves the foreground, and tells
     * ActivityTracker.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savePlaybackState();
        ActivityTracker.onActivityPaused();
        ActivityTracker.clearTrackPending();
        // Cleared here because a configuration change marks it just before the activity is paused
        // and recreated.
        configurationChanging = false;
    }

    /**
     * For the info dialog, fills its fields from the trackInfo strings. For the working dialog,
     * starts the fetch for pendingTrackInfoItem that matches its kind. The donate dialog is handed
     * to DialogFactory.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (titleView != null) {
                    // An empty title shows the no_title string. Each other field below hides its
                    // heading, divider line and text when empty and shows all three otherwise.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.no_title));
                    }
                }

                View view = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null
                    && trackInfoDescription.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scroll != null) {
                            // The scroll is posted rather than run now, so it happens after the
                            // new text is laid out.
                            scroll.post(new ScrollToRunnable(this, scroll));
                        }
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == TASK_WORKING_DIALOG) {
            // A null item means nothing was asked for, or its info was lost; a toast runnable is
            // posted instead.
            AudioItem item = pendingTrackInfoItem;

            if (item != null) {
                // Streams use TrackInfoTask on the URL. Other items use a metadata task, given an
                // asset descriptor for bundled assets or the URL otherwise. The task is stored in
                // infoTask so onDestroy can cancel it.
                if (item.getStreamType().isStream()) {
                    pendingTrackInfoItem = item;
                    TrackInfoLoadListener listener = new TrackInfoLoadListener(this, item);
                    TrackInfoTask task = new TrackInfoTask(listener);

                    infoTask = task;
                    task.execute(item.getUrl());
                } else {
                    pendingTrackInfoItem = item;

                    MetadataLoadListener listener = new MetadataLoadListener(this, item);
                    String uri = item.getUrl();

                    if (item.isAsset()) {
                        MetadataExtractTask task = new MetadataExtractTask(listener);

                        infoTask = task;

                        try {
                            String folderName = "";
                            // The asset path is the playlist folder, a slash and the URL, or just
                            // the URL when the folder is empty; for example, folder a with url
                            // b.mp3 gives a/b.mp3.
                            String playListFolderName = playlist.getFolder();

                            if (!TextUtils.isEmpty(playListFolderName)) {
                                folderName += playListFolderName;
                            }

                            String path = uri;

                            if (folderName.length() > 0) {
                                path = folderName + "/" + uri;
                            }

                            AssetFileDescriptor description = getAssets().openFd(
                                path);

                            task.execute(description);
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingTrackInfoItem = null;

                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        UrlMetadataTask task = new UrlMetadataTask(listener);

                        infoTask = task;
                        task.execute(uri);
                    }
                }
            } else {
                // No item: the toast runnable is posted and the failure is recorded in Analytics.
                if (handler != null) {
                    handler.post(new TrackInfoToastRunnable(this));
                }
                Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == Podcast4514.DIALOG_DONATE_ASK) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    /**
     * Go-to-current-track is visible only when the service runs this playlist and the playlist has
     * a current index, the same test that onOptionsItemSelected applies.
     */
    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        com.actionbarsherlock.view.MenuItem menuItem = menu.findItem(R.id.goto_current_track);

        if (menuItem != null) {
            if (playlist != null && audioService != null) {
                boolean servicePlaying = playlist.matches(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();

                menuItem.setVisible(servicePlaying && currentIndex != -1);
            } else {
                menuItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Keeps the saved list state until onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The saved list state is applied once and then cleared, so later resumes keep the live
     * scroll.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        
        ActivityTracker.onActivityResumed(this);
    }

    /**
     * Marks a configuration change in progress; onPause clears the mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configurationChanging = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the pending info item, the dialog flag, its scroll offset and
     * strings, the refresh flags and the status text. onCreate and onRestoreInstanceState read
     * back the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is written only while the dialog is showing and its view exists.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);

            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player and cache services and registers the four receivers, each only once: the
     * bound, binding and null-receiver checks keep repeated starts from stacking binds or
     * registrations. Broadcasts sent while stopped are missed, because onStop unregisters every
     * receiver.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted();
        ActionBarHelper.applyThemeColors(getSupportActionBar(), themeIndex);
        // Play mode is read on every start, so preference changes made on another screen apply on
        // return.
        streamMode = PodcastPreferences.getPlayMode(this);
        startAudioService();

        if (!audioCacheBound && !audioCacheBinding) {
            // Marked before binding, so another onStart before the connection arrives does not
            // bind again.
            audioCacheBinding = true;

            Intent startCache = new Intent("com.mivorio.dev86290.app252127.AudioCache.action.START");

            bindService(startCache, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache filter lists every cache action that AudioCacheServiceReceiver compares
        // against.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app252127.AudioCache.broadcast.DOWNLOADED");

            filter.addAction("com.mivorio.dev86290.app252127.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev86290.app252127.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev86290.app252127.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev86290.app252127.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev86290.app252127.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app252127.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast4514$AudioCacheServiceReceiver(this);

            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.mivorio.dev86290.app252127.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev86290.app252127.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev86290.app252127.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev86290.app252127.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev86290.app252127.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast4514$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCAST_SET_RINGTONE);

            filter.addAction(BROADCAST_SET_RINGTONE_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Podcast4514$SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCAST_PLAYLIST_LOADED);

            filter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
            filter.addAction(BROADCAST_PLAYLIST_SAVED);
            filter.addAction(BROADCAST_PLAYLIST_EXPANDED);
            filter.addAction(BROADCAST_PLAYLIST_MANAGER_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast4514$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Counts a screen view on every start, not only on creation.
        Analytics.trackScreen(this, REQUEST_SCREEN);
    }

    /**
     * Reverses onStart. It saves the playlist when allowed, cancels the cache refresh, unbinds
     * both services, detaches the cache from the adapter, unregisters the receivers and clears the
     * view references and spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is written back only when a saved file exists, and not while the manager is
        // already saving or expanding it.
        if (playlistExpandable && !Podcast4514_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // Unbinding resets both player flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        // The cast assumes a PlaylistAdapter. The cache is removed from it before the cache
        // service is unbound.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

        if (adapter != null) {
            adapter.setCache(null);
        }

        // Clears the binding flag as well, so the next onStart can bind again.
        if (audioCacheBound) {
            unbindService(cacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }

        // Receivers are unregistered and nulled, so onStart registers new ones.
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        // Any pending spinner request is dropped, so a new start must ask for it again.
        hideRefreshProgress();
        ActivityTracker.onActivityStopped();
        Analytics.stopSession(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
    }
}
