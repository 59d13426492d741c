/*
 * Wraps a Service in a Binder, so that the client receiving it from onBind can get the service
 * object back through getService.
 */
package com.mivorio.dev86290.app252127;

import android.app.Service;
import android.os.Binder;

/**
 * The LocalBinder that the app's bindable services return from onBind.
 */
public final class ServiceBinder extends Binder implements LocalBinder {

    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    @Override
    public Service getService() {
        return service;
    }
}
