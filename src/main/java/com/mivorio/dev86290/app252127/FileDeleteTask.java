/*
 * Started with paths through execute. The deletes run off the main thread, and the single result
 * reaches the listener in onPostExecute.
 */
package com.mivorio.dev86290.app252127;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the files at the given paths in the background, then tells the listener whether all
 * of them were deleted.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    private final FileDeleteListener listener;

    FileDeleteTask(FileDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            // &= does not short-circuit, so every path is still tried after a failure. A missing
            // file counts as a failure, and an empty list gives true.
            deleted &= new File(path).delete();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        listener.onDeleteFinished(deleted);
    }
}
