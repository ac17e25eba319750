package com.melvabex.sandbox.activity;

import android.app.ActivityManager;
import android.app.IServiceConnection;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;

import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.c.client.IAltClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hosts the virtual apps' services inside a virtual process. The stub service of the slot
 * (ServiceProxy$P<n>) hands it the decoded requests; each virtual service gets a ServiceRecord as
 * its token, which the hooks recognise in stopServiceToken/setServiceForeground.
 */
public final class LocalServiceManager {
    private static LocalServiceManager sInstance;
    private static Object gmsSkip;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<ComponentName, ServiceRecord> services = new HashMap<>();
    private final Map<IBinder, ServiceConnectionProxy> connectionProxies = new HashMap<>();
    private final Map<String, IBinder> actionBinders = new HashMap<>();
    private final Map<ComponentName, IBinder> componentBinders = new HashMap<>();
    private final Map<String, IBinder> binderByAction = new HashMap<>();
    private final Map<ComponentName, Integer> componentStates = new HashMap<>();

    private LocalServiceManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        sInstance = new LocalServiceManager(context);
    }

    public static LocalServiceManager getInstance() {
        return sInstance;
    }

    /** The GMS skip setting of the virtual app, as the plugin helper reads it. */
    public static void setGmsSkip(Object skip) {
        gmsSkip = skip;
    }

    private ServiceRecord obtainRecord(ComponentName component, ServiceInfo info) throws Exception {
        synchronized (services) {
            ServiceRecord record = services.get(component);
            if (record == null) {
                android.app.Application app = LocalActivityService.getInstance().makeApplication(info.applicationInfo, info.processName);
                Service service = (Service) app.getClassLoader().loadClass(info.name).newInstance();
                record = new ServiceRecord(component, info, service);
                service.attach(app.getBaseContext(), (android.app.ActivityThread) AltClientImpl.getActivityThread(), info.name,
                        record, app, ActivityManager.getService());
                service.onCreate();
                services.put(component, record);
            }
            return record;
        }
    }

    /** Called on the main thread by the slot's stub service for a started virtual service. */
    public int startService(ComponentName component, ServiceInfo info, Intent intent, int flags) {
        try {
            ServiceRecord record = obtainRecord(component, info);
            record.started = true;
            record.lastStartId = ++record.startCount;
            record.lastActivity = SystemClock.uptimeMillis();
            return record.service.onStartCommand(intent, flags, record.lastStartId);
        } catch (Exception e) {
            e.printStackTrace();
            return Service.START_NOT_STICKY;
        }
    }

    /** Called on the main thread by the slot's stub service; the same intent gets the same binder. */
    public IBinder bindService(ComponentName component, ServiceInfo info, Intent intent) {
        try {
            ServiceRecord record = obtainRecord(component, info);
            Intent.FilterComparison key = new Intent.FilterComparison(intent);
            if (!record.bindings.containsKey(key)) {
                record.bindings.put(key, record.service.onBind(intent));
            }
            record.lastActivity = SystemClock.uptimeMillis();
            return record.bindings.get(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void unbindService(ComponentName component, Intent intent) {
        ServiceRecord record;
        synchronized (services) {
            record = services.get(component);
        }
        if (record != null && record.bindings.remove(new Intent.FilterComparison(intent)) != null && record.bindings.isEmpty()) {
            record.service.onUnbind(intent);
            if (!record.started) {
                destroy(record);
            }
        }
    }

    private void destroy(ServiceRecord record) {
        synchronized (services) {
            if (services.remove(record.component) == null) {
                return;
            }
        }
        if (record.notificationId != 0) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(record.notificationId);
        }
        record.service.onDestroy();
    }

    /**
     * stopSelf(startId) / stopService of a virtual service: stops it when startId is the last one
     * handed out (or negative); it is destroyed once nothing is bound to it.
     */
    public boolean scheduleServiceCheck(ComponentName component, int startId) {
        final ServiceRecord record;
        synchronized (services) {
            record = services.get(component);
        }
        if (record == null || (startId >= 0 && startId != record.lastStartId)) {
            return false;
        }
        record.started = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!record.started && record.bindings.isEmpty()) {
                    destroy(record);
                }
            }
        });
        return true;
    }

    /** Force stop of the process: every virtual service is destroyed. */
    public void stopServiceOnDestroy() {
        final List<ServiceRecord> records;
        synchronized (services) {
            records = new ArrayList<>(services.values());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ServiceRecord record : records) {
                    destroy(record);
                }
            }
        });
    }

    public int getStartCount(String className) {
        synchronized (services) {
            for (ServiceRecord record : services.values()) {
                if (record.component.getClassName().equals(className)) {
                    return record.startCount;
                }
            }
        }
        return 0;
    }

    public List<ActivityManager.RunningServiceInfo> getRunningServices() {
        List<ActivityManager.RunningServiceInfo> result = new ArrayList<>();
        synchronized (services) {
            for (ServiceRecord record : services.values()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = record.component;
                info.pid = Process.myPid();
                info.uid = Process.myUid();
                info.process = record.info.processName;
                info.started = record.started;
                info.foreground = record.foreground;
                info.clientCount = record.clients.size();
                info.activeSince = record.createTime;
                info.lastActivityTime = record.lastActivity;
                result.add(info);
            }
        }
        return result;
    }

    /** A client in another process bound to one of the services here. */
    public void postClientBinding(ComponentName component, IAltClient client, IBinder connection) {
        synchronized (services) {
            ServiceRecord record = services.get(component);
            if (record != null) {
                record.clients.add(connection);
            }
        }
    }

    public void postClientRemoval(IAltClient client, IBinder connection) {
        synchronized (services) {
            for (ServiceRecord record : services.values()) {
                record.clients.remove(connection);
            }
        }
    }

    /** setServiceForeground of a virtual service: its notification is posted or removed here. */
    public void postServiceState(ComponentName component, boolean foreground, int id, Notification notification, boolean removeNotification) {
        ServiceRecord record;
        synchronized (services) {
            record = services.get(component);
        }
        if (record == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        record.foreground = foreground;
        if (foreground && notification != null) {
            manager.notify(id, notification);
            record.notificationId = id;
        } else if (removeNotification && record.notificationId != 0) {
            manager.cancel(record.notificationId);
            record.notificationId = 0;
        }
    }

    public IServiceConnection getConnectionProxy(IServiceConnection connection) {
        synchronized (connectionProxies) {
            ServiceConnectionProxy proxy = connectionProxies.get(connection.asBinder());
            if (proxy == null) {
                proxy = new ServiceConnectionProxy(connection);
                connectionProxies.put(connection.asBinder(), proxy);
            }
            return proxy;
        }
    }

    /** The proxy getConnectionProxy gave for connection, or connection itself when it had none. */
    public IServiceConnection removeConnectionProxy(IServiceConnection connection) {
        synchronized (connectionProxies) {
            ServiceConnectionProxy proxy = connectionProxies.remove(connection.asBinder());
            return proxy != null ? proxy : connection;
        }
    }

    public void putActionBinder(String action, IBinder binder) {
        synchronized (actionBinders) {
            actionBinders.put(action, binder);
        }
    }

    public void putComponentBinder(ComponentName component, IBinder binder) {
        synchronized (componentBinders) {
            componentBinders.put(component, binder);
        }
    }

    public void putBinderByAction(String action, IBinder binder) {
        synchronized (binderByAction) {
            binderByAction.put(action, binder);
        }
    }

    /** A binder a plugin serves in place of the service the intent names, by component or action. */
    public IBinder getBinderForIntent(Intent intent) {
        IBinder binder = null;
        if (intent.getComponent() != null) {
            synchronized (componentBinders) {
                binder = componentBinders.get(intent.getComponent());
            }
        }
        if (binder == null && intent.getAction() != null) {
            synchronized (actionBinders) {
                binder = actionBinders.get(intent.getAction());
            }
            if (binder == null) {
                synchronized (binderByAction) {
                    binder = binderByAction.get(intent.getAction());
                }
            }
        }
        return binder;
    }

    /** The bind flags (or 1 for a start) last asked for a component. */
    public void putComponentState(ComponentName component, int state) {
        synchronized (componentStates) {
            componentStates.put(component, state);
        }
    }

    /** Hands a service binder to a component that asks for it through a binder of its own. */
    public interface BinderAdapter {
        IBinder getBinder(Context context, ClassLoader classLoader, IBinder originBinder);
    }

    /** One running virtual service; also the token it was attached with. */
    public static final class ServiceRecord extends Binder {
        final ComponentName component;
        final ServiceInfo info;
        final Service service;
        final Map<Intent.FilterComparison, IBinder> bindings = new HashMap<>();
        final Set<IBinder> clients = new HashSet<>();
        final long createTime = SystemClock.elapsedRealtime();
        long lastActivity;
        int startCount;
        int lastStartId;
        int notificationId;
        boolean started;
        boolean foreground;

        ServiceRecord(ComponentName component, ServiceInfo info, Service service) {
            this.component = component;
            this.info = info;
            this.service = service;
        }
    }

    /** Stands for an app's connection; an attached binder replaces the one the system delivers. */
    public static final class ServiceConnectionProxy extends IServiceConnection.Stub {
        private final IServiceConnection base;
        private IBinder attachedBinder;

        ServiceConnectionProxy(IServiceConnection base) {
            this.base = base;
        }

        public void attachBinder(IBinder binder) {
            attachedBinder = binder;
        }

        @Override
        public void connected(ComponentName name, IBinder service, boolean dead) throws RemoteException {
            base.connected(name, attachedBinder != null ? attachedBinder : service, dead);
        }
    }
}
