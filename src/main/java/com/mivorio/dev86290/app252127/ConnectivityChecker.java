/*
 * Static checks whose only state is one stored context. isConnected asks the platform for the
 * active network, and the storage check reads the external storage state, which needs no context.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Whether the network and external storage can be used. The network is asked through the
 * application context that AudioCacheService hands over when it starts.
 */
public final class ConnectivityChecker {

    /**
     * Volatile, so a context that init stores on one thread is seen by checks on another. Only the
     * application context is kept, so no activity is held.
     */
    private static volatile Context context;

    private ConnectivityChecker() {
    }

    static void init(Context anyContext) {
        context = anyContext.getApplicationContext();
    }

    /** A network is connected; false until init. */
    public static boolean isConnected() {
        // The field is read once into a local, so the null check and the call use the same value.
        Context app = context;
        if (app == null) {
            return false;
        }
        NetworkInfo info = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** External storage is mounted for writing. */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
