/*
 * One callback, which is true only when every path handed to the task was deleted.
 */
package com.mivorio.dev86290.app252127;

/**
 * Told by FileDeleteTask, on the main thread, whether the file was deleted.
 */
interface FileDeleteListener {

    void onDeleteFinished(boolean successful);
}
