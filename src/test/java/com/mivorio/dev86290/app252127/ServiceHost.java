package com.mivorio.dev86290.app252127;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part that Robolectric leaves out: runs the services that the app starts and binds,
 * one real instance per service class, as Android would.
 */
public final class ServiceHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    /** The running instance of a service class, created on first use. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T get(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService(cls, new Intent(app, cls)).create();
            services.put(cls, controller);
        }
        return (T) controller.get();
    }

    /** Lets a later bindService(intent) of the app reach the service that the intent resolves to. */
    public void bindable(Intent intent) {
        Service service = get(resolve(intent));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, service.getClass()), service.onBind(intent));
    }

    /** Runs every started intent, then the IntentServices' work and the main looper, until all is quiet. */
    public void run() {
        for (int round = 0; round < 50; round++) {
            boolean any = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                any = true;
                Service service = get(resolve(intent));
                service.onStartCommand(intent, 0, ++startId);
            }
            for (ServiceController<? extends Service> controller : services.values()) {
                if (controller.get() instanceof IntentService) {
                    Looper looper = serviceLooper(controller.get());
                    if (looper != null) {
                        shadowOf(looper).idle();
                    }
                }
            }
            ShadowLooper.idleMainLooper();
            if (!any && shadowOf(app).peekNextStartedService() == null) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Service> resolve(Intent intent) {
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                throw new IllegalStateException("no service for " + intent);
            }
            name = info.serviceInfo.name;
        }
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Looper serviceLooper(Service service) {
        try {
            Field field = IntentService.class.getDeclaredField("mServiceLooper");
            field.setAccessible(true);
            return (Looper) field.get(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
