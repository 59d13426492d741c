/*
 * Drives the services a Robolectric test starts or binds. start takes each intent the app queued
 * with startService, resolves it to a class, records a fresh start id and calls onStartCommand on
 * that class's single cached instance. end destroys each instance whose SelfStopShadow says
 * stopped, unless an intent in ImplicitServiceIntentShadow.BOUND resolves to it, and drops it from
 * the map so the next get builds a new one. run repeats start, the IntentService worker loopers
 * and the main looper until nothing new arrives. Every service must carry SelfStopShadow, since
 * start and end cast its shadow to it.
 */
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The host's part that Robolectric leaves out: runs the services that the app starts and binds,
 * one real instance per service class, as Android would, and ends one that stops itself.
 */
public final class ServiceHost {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class; end removes an entry, so the class's next use builds and
     * creates a new instance.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<Looper> ending = new ArrayList<>();
    /**
     * Counts intents across all services, so each start gets a higher id than any before it; the
     * first id is 1.
     */
    private int startId;

    public ServiceHost() {
        // BOUND is reached through the class, so it outlives a single test; clearing it keeps old
        // bindings from holding services alive in end.
        ImplicitServiceIntentShadow.BOUND.clear();
    }

    /** The running instance of a service class, created on first use. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T get(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            // Runs onCreate only; onStartCommand comes later, from start.
            controller = Robolectric.buildService(cls, new Intent(app, cls)).create();
            services.put(cls, controller);
        }
        return (T) controller.get();
    }

    /** Lets a later bindService(intent) of the app reach the service that the intent resolves to. */
    public void bindable(Intent intent) {
        // Creates the service if needed and calls its onBind once, here; Robolectric then hands
        // that binder, under this component name, to the app's bindService for an equal intent.
        Service service = get(resolve(intent));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, service.getClass()), service.onBind(intent));
    }

    /** Runs every started intent, then the IntentServices' work and the main looper, until all is quiet. */
    public void run() {
        // At most 50 rounds, so services that keep starting each other cannot loop forever; after
        // the last round the method just returns.
        for (int round = 0; round < 50; round++) {
            boolean any = start();
            for (ServiceController<? extends Service> controller : services.values()) {
                // Only IntentServices have a worker looper, and idling it runs the intents queued
                // on it so far.
                if (controller.get() instanceof IntentService) {
                    Looper looper = serviceLooper(controller.get());
                    if (looper != null) {
                        shadowOf(looper).idle();
                    }
                }
            }
            // An ended IntentService's worker still finishes the intent in its hands.
            for (Looper looper : ending) {
                try {
                    looper.getThread().join();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            ending.clear();
            // Main-looper work may stop a service or queue another start, so end and the quiet
            // check below have to come after it.
            ShadowLooper.idleMainLooper();
            end();
            // Quiet means this round handed out no intent and none was queued while it ran.
            if (!any && shadowOf(app).peekNextStartedService() == null) {
                return;
            }
        }
    }

    /** Hands every started intent to its service, without waiting for the IntentServices' work. */
    public boolean start() {
        boolean any = false;
        // Idles the main looper after each intent, so whatever the service posted runs before the
        // next intent is taken.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ShadowLooper.idleMainLooper()) {
            any = true;
            // Ends a service that stopped during the previous intent, so this intent creates a new
            // instance, as on Android.
            end();
            Service service = get(resolve(intent));
            ((SelfStopShadow) Shadow.extract(service)).started(++startId);
            // The id is recorded before this call because the service may call stopSelf(startId)
            // from inside onStartCommand.
            service.onStartCommand(intent, 0, startId);
            // Catches a stopSelf made within onStartCommand itself.
            end();
        }
        return any;
    }

    /**
     * Ends each service that stopped itself and that no connection binds, as Android does: its
     * onDestroy runs, an IntentService's queued intents are dropped, and the next intent for it
     * creates a new instance.
     */
    private void end() {
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> controller = it.next();
            Service service = controller.get();
            if (((SelfStopShadow) Shadow.extract(service)).stopped && !bound(service.getClass())) {
                if (service instanceof IntentService) {
                    // The looper is kept so run can wait for the worker to finish the intent it
                    // holds; destroy runs IntentService.onDestroy, which quits that looper and
                    // drops the queued intents.
                    ending.add(serviceLooper(service));
                }
                controller.destroy();
                // Removed through the iterator because the map is being walked.
                it.remove();
            }
        }
    }

    private boolean bound(Class<?> cls) {
        for (Intent intent : ImplicitServiceIntentShadow.BOUND.values()) {
            // Compared by identity, which works because a loaded class has one Class object.
            if (resolve(intent) == cls) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Service> resolve(Intent intent) {
        String name;
        // An explicit component is used as is; otherwise the package manager must match the
        // intent, as with the AudioCache START action, or the call fails.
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
            // A declared name with no class on the test classpath ends in IllegalStateException.
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Looper serviceLooper(Service service) {
        try {
            // IntentService keeps its worker looper in this private field; reflection reads it
            // because there is no accessor.
            Field field = IntentService.class.getDeclaredField("mServiceLooper");
            field.setAccessible(true);
            return (Looper) field.get(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
