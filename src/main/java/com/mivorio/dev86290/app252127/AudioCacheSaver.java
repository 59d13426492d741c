/*
 * Runs each request on IntentService's worker thread, one at a time. It is the writing half of the
 * pair with AudioCacheLoader, which reads the same file and shares these EXTRA_ keys. The map's
 * write method sets the file's layout.
 */
package com.mivorio.dev86290.app252127;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap of an intent (AUDIO_CACHE) to the app's private file FILENAME, then
 * broadcasts SAVED, or ERROR when it cannot, with the FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    public static final String BROADCAST_SAVED = "com.mivorio.dev86290.app252127.AudioCacheSaver.broadcast.SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev86290.app252127.AudioCacheSaver.broadcast.ERROR";
    public static final String EXTRA_FILENAME = "com.mivorio.dev86290.app252127.extra.FILENAME";
    public static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev86290.app252127.extra.AUDIO_CACHE";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap map = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
        String action = BROADCAST_ERROR;
        // A missing name or map writes nothing and reports ERROR.
        if (fileName != null && fileName.length() > 0 && map != null) {
            try {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                        openFileOutput(fileName, Context.MODE_PRIVATE)));
                try {
                    map.write(out);
                } finally {
                    // Closing flushes the buffer, so a failure at close also leaves the action at
                    // ERROR.
                    out.close();
                }
                // Reached only after both write and close have succeeded.
                action = BROADCAST_SAVED;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent broadcast = new Intent(action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, fileName);
        sendBroadcast(broadcast);
    }
}
