/*
 * Binders implement it so that a bound client can call the service directly.
 */
package com.mivorio.dev86290.app252127;

import android.app.Service;

/**
 * A binder of a service in this process, which hands the service itself to whoever binds.
 */
public interface LocalBinder {

    Service getService();
}
