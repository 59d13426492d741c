/*
 * Marks a service as stopped exactly when Android would end it. ServiceHost calls started with
 * each new start id before onStartCommand. stopSelf() always sets stopped, but stopSelf(id) sets
 * it only for the latest id, and ServiceHost then reads stopped to destroy the service.
 */
package com.mivorio.dev86290.app252127;

import android.app.IntentService;
import android.app.Service;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

/**
 * The host's part: Robolectric only notes a service's stopSelf(). On Android the service ends when
 * it stops itself with no id, or with the id of its latest start; this marks it stopped then, for
 * ServiceHost to end it.
 */
@Implements(Service.class)
public class SelfStopShadow extends ShadowService {
    private int latestStartId;
    /**
     * Volatile because an IntentService worker thread can set it while ServiceHost reads it on the
     * test thread.
     */
    volatile boolean stopped;

    /** A new start: the service goes on, whatever it asked before. */
    synchronized void started(int startId) {
        latestStartId = startId;
        stopped = false;
    }

    @Implementation
    @Override
    protected synchronized void stopSelf() {
        super.stopSelf();
        stopped = true;
    }

    @Implementation
    @Override
    protected synchronized void stopSelf(int startId) {
        super.stopSelf(startId);
        // Example: after starts 1 and 2, stopSelf(1) leaves the service running, and stopSelf(2)
        // stops it.
        if (startId == latestStartId) {
            stopped = true;
        }
    }

    /** IntentService has a shadow of its own in Robolectric; this one takes its place. */
    @Implements(IntentService.class)
    public static class OfIntentService extends SelfStopShadow {
    }
}
