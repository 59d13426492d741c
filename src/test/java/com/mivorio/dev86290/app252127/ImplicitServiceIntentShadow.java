/*
 * Robolectric shadow of ContextImpl for the app's tests: it applies the parent's implicit-intent
 * check only from target SDK 21 up. It also records each successful binding in a static map, and
 * unbinding removes it.
 */
package com.mivorio.dev86290.app252127;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's part: Android accepts implicit service intents from an app that targets an SDK below
 * 21, as this app's manifest does; Robolectric refuses them always. It also keeps which intent each
 * connection holds bound, as ServiceHost ends a stopped service only when no connection binds it.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ImplicitServiceIntentShadow extends ShadowContextImpl {

    /** The app's bound connections and the intents they bound; ServiceHost clears it for each test. */
    static final Map<ServiceConnection, Intent> BOUND = new ConcurrentHashMap<>();

    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
        // The target SDK comes from the running application's info, so the manifest's value
        // decides whether the parent's check runs at all.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
            super.validateServiceIntent(service);
        }
    }

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // Only a successful bind is recorded, so a refused intent never appears in BOUND.
        boolean bound = super.bindService(service, conn, flags);
        if (bound) {
            // A connection that binds again has its entry replaced, so the map holds the latest
            // intent for each connection.
            BOUND.put(conn, service);
        }
        return bound;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection conn) {
        // The entry is dropped before the parent unbinds; removing a connection that was never
        // recorded leaves the map unchanged.
        BOUND.remove(conn);
        super.unbindService(conn);
    }
}
