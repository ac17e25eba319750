package com.melvabex.sandbox.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.widget.Toast;

import com.lantevik.plugin.ActivityCallback;
import com.lantevik.plugin.ClassLoaderCallback;
import com.lantevik.plugin.Plugin;
import com.lantevik.plugin.PluginManager;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.activity.InstrumentationDelegate;
import com.melvabex.sandbox.activity.LocalActivityService;
import com.melvabex.sandbox.activity.LocalServiceManager;
import com.melvabex.sandbox.core.hook.oem.BlackLists;
import com.melvabex.sandbox.r.android.app.ApplicationLoaders;
import com.melvabex.sandbox.r.android.app.LoadedApk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PluginManagerImpl implements PluginManager {
    public static boolean applicationMade;
    private static HashMap<String, PluginBridge> recordCache = new HashMap<>();
    public static LocalActivityService.ApplicationCallback applicationCallback = new LocalActivityService.ApplicationCallback() {
        @Override
        public void afterApplicationMade(Object loadedApk, Application application) {
            if (application != null) {
                PluginManagerImpl.applicationMade = true;
                LocalServiceManager.setGmsSkip(PluginHelper.getGMSSkipConfig(application));
                //沿父加载器链查找 OverridingClassLoader
                ClassLoader classLoader = application.getClassLoader();
                while (classLoader != null) {
                    classLoader = classLoader.getParent();
                    if (classLoader instanceof OverridingClassLoader)
                        break;
                }
                //父加载器链中是否找到 OverridingClassLoader
                if (classLoader instanceof OverridingClassLoader)
                    new PluginManagerImpl(application, (OverridingClassLoader) classLoader);
                else
                    new PluginManagerImpl(application, null);
            }
        }

        @Override
        public void beforeApplicationMade(Object loadedApk, String processName) {
            ApplicationInfo applicationInfo = LoadedApk.mApplicationInfo.get(loadedApk);
            if (!TextUtils.equals(applicationInfo.packageName, "com.google.android.gms")) {
                ActivityRecord.loadClassLoader(applicationInfo);
            }
        }
    };
    private Application application;
    private boolean initialized;
    private HashMap<String, Plugin> plugins = new HashMap<String, Plugin>();
    private HashMap<String, PluginBridge> pluginRecords = new HashMap<>();
    private HashSet<ActivityCallback> activityCallbacks = new HashSet<>();
    private OverridingClassLoader pluginClassLoader;

    private PluginManagerImpl(final Application application, OverridingClassLoader hostLoader) {
        pluginClassLoader = (hostLoader != null) ? hostLoader : new OverridingClassLoader();
        this.application = application;
        InstrumentationDelegate.getInstance().addCallback(new InstrumentationDelegate.ActivityCallback() {
            @Override
            public final void OnActivityCreate(Activity activity, Bundle bundle) {
                if (!TextUtils.equals(activity.getPackageName(), PluginManagerImpl.this.application.getPackageName())) {
                    return;
                }
                synchronized (PluginManagerImpl.this.activityCallbacks) {
                    for (ActivityCallback activityCallback : PluginManagerImpl.this.activityCallbacks) {
                        try {
                            activityCallback.OnActivityCreate(activity, bundle);
                        } catch (Exception ignored) {

                        }
                    }
                }
            }

            @Override
            public final void OnActivityResume(Activity activity) {
                if (!TextUtils.equals(activity.getPackageName(), PluginManagerImpl.this.application.getPackageName())) {
                    return;
                }
                synchronized (PluginManagerImpl.this.activityCallbacks) {
                    for (ActivityCallback activityCallback : PluginManagerImpl.this.activityCallbacks) {
                        try {
                            activityCallback.OnActivityResume(activity);
                        } catch (Exception ignored) {

                        }
                    }
                }
            }

            @Override
            public final void OnActivityPause(Activity activity) {
                if (!TextUtils.equals(activity.getPackageName(), PluginManagerImpl.this.application.getPackageName())) {
                    return;
                }
                synchronized (PluginManagerImpl.this.activityCallbacks) {
                    for (ActivityCallback activityCallback : PluginManagerImpl.this.activityCallbacks) {
                        try {
                            activityCallback.OnActivityPause(activity);
                        } catch (Exception ignored) {

                        }
                    }
                }
            }

            @Override
            public final void OnActivityDestroy(Activity activity) {
                if (!TextUtils.equals(activity.getPackageName(), PluginManagerImpl.this.application.getPackageName())) {
                    return;
                }
                synchronized (PluginManagerImpl.this.activityCallbacks) {
                    for (ActivityCallback activityCallback : PluginManagerImpl.this.activityCallbacks) {
                        try {
                            activityCallback.OnActivityDestroy(activity);
                        } catch (Exception ignored) {

                        }
                    }
                }
            }

            @Override
            public final void OnActivityAfterResume(Activity activity) {
            }

            @Override
            public final void OnActivityAfterCreate(Activity activity, Bundle bundle) {
            }

            @Override
            public final void OnActivityAfterPause(Activity activity) {
            }

            @Override
            public final void OnActivityAfterDestroy(Activity activity) {
            }

            @Override
            public final void OnActivityAfterStart(Activity activity) {
            }

            @Override
            public final void OnActivityAfterStop(Activity activity) {
            }

            @Override
            public final void OnApplicationAfterCreate(Application application) {
            }

            @Override
            public final void OnActivityAfterNewIntent(Activity activity, Intent intent) {
            }

            @Override
            public final void OnApplicationCreate(Application application) {
            }

            @Override
            public final Activity OnNewActivity(String className, Intent intent) {
                return null;
            }

            @Override
            public final void OnActivityNewIntent(Activity activity, Intent intent) {
            }
        });
        try {
            Object[] logArgs = {application.getApplicationInfo().dataDir, getClass().getClassLoader(), application.getClassLoader()};
            pluginRecords.putAll(PluginHelper.loadPlugins(application.getApplicationInfo(), getClass().getClassLoader()));
            loadAllPlugins();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dumpApplicationLoaders() {
        for (Map.Entry<String, ClassLoader> entry : ApplicationLoaders.mLoaders.get(ApplicationLoaders.getDefault.invoke())
                .entrySet()) {
            Object[] logArgs = {entry.getKey(), entry.getValue(), entry.getValue().getParent()};
        }
    }

    private void loadAllPlugins() {
        if (pluginRecords == null || pluginRecords.size() == 0)
            return;
        HashMap<String, PluginManifest> hashMap = new HashMap<String, PluginManifest>();
        PluginBridge bridge2;
        for (PluginBridge bridge : pluginRecords.values()) {
            bridge2 = bridge;
            bridge2.manifest = new PluginManifest(application, bridge2.pluginInfo.getVersionName());
            hashMap.put(bridge2.pluginInfo.getVersionName(), bridge2.manifest);
        }
        boolean found;
        do {
            found = false;
            Iterator entries = hashMap.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                PluginManifest pluginInfo = (PluginManifest) entry.getValue();
                if (!pluginInfo.hasDependency()) {
                    try {
                        loadPlugin(pluginRecords.get(entry.getKey()));
                        for (PluginManifest dependency : hashMap.values()) {
                            dependency.removeDependency((String) entry.getKey());
                        }
                        entries.remove();
                        found = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(application, String.format("Load %s(%s) fail!\n%s", new Object[]{pluginInfo.getLabel(), pluginInfo.getPackageName(), e.getMessage()}), Toast.LENGTH_LONG).show();
                    }
                }
            }
        } while (found);

    }

    private void loadPlugin(PluginBridge record) throws Exception {
        record.pluginContext = new PluginContext(application, new File(record.pluginInfo.getVersionName()), record.classLoader);
        record.plugin = (Plugin) Class.forName(record.manifest.getEntryClass(), true, record.classLoader).getDeclaredConstructor().newInstance();
        record.plugin.attach(record.pluginContext, application, record.pluginInfo.getPackageName(), record.pluginInfo.getIconPath(), record.pluginInfo.getVersionName(), record.pluginInfo.getSummary(), record.manifest.packageInfo, this);
        pluginRecords.put(record.manifest.packageInfo.packageName, record);
        record.plugin.OnPluginCreate();
        //注册Service
        HashMap<String, IBinder> internalServices = record.plugin.getInternalServiceProxy();
        if (internalServices != null) {
            record.plugin.setHostPackageName(com.melvabex.sandbox.c.client.AltClientImpl.getCorePackage());
            for (Map.Entry<String, IBinder> entry : internalServices.entrySet()) {
                LocalServiceManager.getInstance().putActionBinder(entry.getKey(), entry.getValue());
            }
        }
        HashMap<ComponentName, IBinder> servicesByComponent = record.plugin.getServiceProxyByComponent();
        if (servicesByComponent != null) {
            record.plugin.setHostPackageName(com.melvabex.sandbox.c.client.AltClientImpl.getCorePackage());
            for (Map.Entry<ComponentName, IBinder> entry : servicesByComponent.entrySet()) {
                LocalServiceManager.getInstance().putComponentBinder(entry.getKey(), entry.getValue());
            }
        }
        HashMap<String, IBinder> servicesByAction = record.plugin.getServiceProxyByAction();
        if (servicesByAction != null) {
            record.plugin.setHostPackageName(com.melvabex.sandbox.c.client.AltClientImpl.getCorePackage());
            for (Map.Entry<String, IBinder> entry : servicesByAction.entrySet()) {
                LocalServiceManager.getInstance().putBinderByAction(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 添加插件
     */
    public void addPlugin(String name, Plugin plugin) {
        this.plugins.put(name, plugin);
    }

    @Override
    public Bundle call(Plugin caller, String pn, int code, Bundle bundle) {
        for (PluginBridge record : pluginRecords.values()) {
            if (TextUtils.equals(pn, record.plugin.getPluginName()))
                continue;
            Bundle resultBundle = record.plugin.pluginCall(caller, pn, code, bundle);

            if (resultBundle != null) {
                return resultBundle;
            }
        }
        return null;
    }

    @Keep
    public int getFuncPtr(int address) {
        return NativeUtils.nativeGetFuncPtr(address, 0);
    }

    @Keep
    public int getFuncPtr(int address, int offset) {
        return NativeUtils.nativeGetFuncPtr(address, offset);
    }

    /**
     * 获取宿主的签名
     */
    @Keep
    public Signature getHostSignature() {
        return com.melvabex.sandbox.c.client.AltClientImpl.getHostSignature();
    }

    @Override
    public Plugin getLoadedPlugin(Plugin caller, String name) {
        PluginBridge record = pluginRecords.get(name);
        return record != null ? record.plugin : null;
    }

    @Override
    public List<Plugin> getLoadedPlugins(Plugin caller) {
        List<Plugin> list = new ArrayList<Plugin>();
        for (PluginBridge record : pluginRecords.values()) {
            list.add(record.plugin);
        }
        return list;
    }

    @Override
    public void registerActivityCallback(Plugin plugin, ActivityCallback callback) {
        synchronized (activityCallbacks) {
            activityCallbacks.add(callback);
        }
    }

    @Override
    public void registerClassLoaderOverride(Plugin caller, ClassLoader classloader, ClassLoaderCallback callback) {
        if (pluginClassLoader != null) {
            pluginClassLoader.registerCallback(classloader, callback);
        }
    }

    @Keep
    public void setBlockPackage(String packageName) {
        BlackLists.addPerAppBlockedPackages(com.melvabex.sandbox.c.client.AltClientImpl.getInitPackage(), packageName);
    }

    @Override
    public void unregisterActivityCallback(Plugin plugin, ActivityCallback callback) {
        synchronized (activityCallbacks) {
            activityCallbacks.remove(callback);
        }
    }
}
