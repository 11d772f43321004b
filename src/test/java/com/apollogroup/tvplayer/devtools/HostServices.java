package com.apollogroup.tvplayer.devtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The launcher's part of Android's service manager (Robolectric records service calls and runs none): a service of
 * this app that the app starts or binds is created and run on the main thread, one instance per service, as the
 * system does. Started services get onStartCommand; bound ones get onBind once and their connections the binder;
 * a service with neither start nor bindings left (stopService, stopSelf, last unbind) is destroyed. Services of other
 * apps are left to Robolectric.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class HostServices extends ShadowContextImpl {
    private static final class Running {
        ServiceController<? extends Service> controller;
        boolean started;
        int lastStartId;
        final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
        final List<ServiceConnection> connections = new ArrayList<>();
    }

    private static final Map<ComponentName, Running> RUNNING = new LinkedHashMap<>();

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        ComponentName own = own(service);
        if (own == null) {
            return super.startService(service);
        }
        Intent intent = new Intent(service);
        post(() -> {
            Running running = create(own, intent);
            running.started = true;
            running.controller.withIntent(intent).startCommand(0, ++running.lastStartId);
        });
        return own;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent service) {
        ComponentName own = own(service);
        if (own == null) {
            return super.stopService(service);
        }
        post(() -> stop(own));
        return RUNNING.containsKey(own);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
        return bind(service, connection, Runnable::run) || super.bindService(service, connection, flags);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent service, int flags, Executor executor, ServiceConnection connection) {
        return bind(service, connection, executor) || super.bindService(service, flags, executor, connection);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        for (Map.Entry<ComponentName, Running> entry : RUNNING.entrySet()) {
            if (entry.getValue().connections.remove(connection)) {
                ComponentName name = entry.getKey();
                post(() -> destroyIfIdle(name));
                return;
            }
        }
        super.unbindService(connection);
    }

    private static boolean bind(Intent service, ServiceConnection connection, Executor executor) {
        ComponentName own = own(service);
        if (own == null) {
            return false;
        }
        Intent intent = new Intent(service);
        post(() -> {
            Running running = create(own, intent);
            running.connections.add(connection);
            IBinder binder = running.binders.computeIfAbsent(new Intent.FilterComparison(intent),
                    key -> running.controller.get().onBind(intent));
            executor.execute(() -> connection.onServiceConnected(own, binder));
        });
        return true;
    }

    /** After each settle: services that stopped themselves (stopSelf) are stopped. */
    static void reap() {
        for (ComponentName name : new ArrayList<>(RUNNING.keySet())) {
            Running running = RUNNING.get(name);
            if (running != null && running.started && shadowOf(running.controller.get()).isStoppedBySelf()) {
                stop(name);
            }
        }
    }

    /** The process ends: every service goes. */
    static void destroyAll() {
        List<Running> all = new ArrayList<>(RUNNING.values());
        RUNNING.clear();
        for (Running running : all) {
            running.controller.destroy();
        }
    }

    private static Running create(ComponentName name, Intent intent) {
        Running running = RUNNING.get(name);
        if (running == null) {
            running = new Running();
            try {
                Class<? extends Service> type = Class.forName(name.getClassName()).asSubclass(Service.class);
                running.controller = Robolectric.buildService(type, intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no class for service " + name, e);
            }
            RUNNING.put(name, running); // first: calls made while it is created (the looper runs) find this one
            System.out.println("service " + name.getShortClassName() + " created");
            running.controller.create();
        }
        return running;
    }

    private static void stop(ComponentName name) {
        Running running = RUNNING.get(name);
        if (running != null) {
            running.started = false;
            destroyIfIdle(name);
        }
    }

    private static void destroyIfIdle(ComponentName name) {
        Running running = RUNNING.get(name);
        if (running != null && !running.started && running.connections.isEmpty()) {
            RUNNING.remove(name); // first: the service's own calls while it goes (the looper runs) find it gone
            for (Intent.FilterComparison bound : running.binders.keySet()) {
                running.controller.get().onUnbind(bound.getIntent());
            }
            running.controller.destroy();
            System.out.println("service " + name.getShortClassName() + " destroyed");
        }
    }

    /** The service of this app that the intent names, or null. */
    private static ComponentName own(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName name = intent.getComponent();
        if (name == null) {
            ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
            name = info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        return name != null && name.getPackageName().equals(context.getPackageName()) ? name : null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
