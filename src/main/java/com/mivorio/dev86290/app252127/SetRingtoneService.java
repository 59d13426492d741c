/*
 * Runs on the IntentService worker thread, one intent at a time. It reads the audio item, an
 * optional asset folder and the ringtone type from the extras. It copies the audio into the public
 * folder for that type, inserts a media store row flagged for that type, and makes that row the
 * system default for the type. Any IOException or RuntimeException along the way replaces the
 * success broadcast with the error one, so each intent ends in exactly one broadcast.
 */
package com.mivorio.dev86290.app252127;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies an episode's audio to the public ringtone, notification or alarm folder, registers it
 * with the media store and makes it the default sound of that type. Reports the result with the
 * Podcast4514.BROADCAST_SET_RINGTONE and BROADCAST_SET_RINGTONE_ERROR broadcasts.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.mivorio.dev86290.app252127.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.mivorio.dev86290.app252127.SetRingtoneService.AUDIO_FOLDER");
        // A missing type defaults to TYPE_RINGTONE. Any type other than alarm or notification also
        // lands in the ringtones folder.
        int type = intent.getIntExtra("com.mivorio.dev86290.app252127.SetRingtoneService.RINGTONE_TYPE",
                RingtoneManager.TYPE_RINGTONE);
        Intent result = new Intent(Podcast4514.BROADCAST_SET_RINGTONE);

        try {
            String uri = item.getUri();
            File dir = Environment.getExternalStoragePublicDirectory(type == RingtoneManager.TYPE_ALARM
                    ? Environment.DIRECTORY_ALARMS : type == RingtoneManager.TYPE_NOTIFICATION
                    ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
            dir.mkdirs();
            // The file name is what URLUtil guesses from the item's uri; an existing file of that
            // name is replaced by the copy.
            File file = new File(dir, URLUtil.guessFileName(uri, null, null));
            // Asset items open from the app's assets, under the folder when one is given: folder
            // "sounds" and uri "a.mp3" open "sounds/a.mp3". Other items are fetched from their
            // url.
            InputStream in = item.isAsset()
                    ? getAssets().open(TextUtils.isEmpty(folder) ? uri : folder + "/" + uri)
                    : new URL(uri).openStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            // For each of the three known types exactly one flag is true; any other type sets all
            // three false.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            Uri content = getContentResolver().insert(
                    MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, content);
        } catch (IOException | RuntimeException e) {
            // A missing item extra leaves item null, so its NullPointerException also ends up here
            // as the error broadcast.
            result = new Intent(Podcast4514.BROADCAST_SET_RINGTONE_ERROR);
        }

        // Added to both outcomes, so a receiver filtering on CATEGORY_DEFAULT gets either one.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }
}
