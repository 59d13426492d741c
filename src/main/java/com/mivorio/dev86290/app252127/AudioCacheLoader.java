/*
 * Works on IntentService's worker thread, one request at a time. It reads with the map's DataInput
 * constructor, so the file must have been written by AudioCacheMap.write. Receivers tell requests
 * apart by the FILENAME extra.
 */
package com.mivorio.dev86290.app252127;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the AudioCacheMap that AudioCacheSaver wrote to the app's private file FILENAME and
 * broadcasts LOADED with it (AUDIO_CACHE); a file that is not there yet loads as an empty map.
 * A file that cannot be read gives ERROR. Both carry the FILENAME.
 */
public class AudioCacheLoader extends IntentService {

    public static final String BROADCAST_LOADED = "com.mivorio.dev86290.app252127.AudioCacheLoader.broadcast.LOADED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev86290.app252127.AudioCacheLoader.broadcast.ERROR";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(AudioCacheSaver.EXTRA_FILENAME);
        AudioCacheMap map = null;
        // A null or empty name skips the read: map stays null and ERROR goes out.
        if (fileName != null && fileName.length() > 0) {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
                try {
                    map = new AudioCacheMap(in);
                } finally {
                    // Closed in finally, so the file is released even when parsing throws.
                    in.close();
                }
            } catch (FileNotFoundException e) {
                // This catch must stay ahead of the IOException one, since FileNotFoundException
                // is a subclass of it.
                map = new AudioCacheMap();
            } catch (IOException | IllegalArgumentException e) {
                // A truncated file ends in EOFException, and a status name the enum lacks ends in
                // IllegalArgumentException from valueOf; both leave map null, so the broadcast is
                // ERROR.
                e.printStackTrace();
            }
        }
        Intent broadcast = new Intent(map != null ? BROADCAST_LOADED : BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(AudioCacheSaver.EXTRA_FILENAME, fileName);
        if (map != null) {
            broadcast.putExtra(AudioCacheSaver.EXTRA_AUDIO_CACHE, map);
        }
        sendBroadcast(broadcast);
    }
}
