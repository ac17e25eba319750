/*
 * Holds the identity of one sandboxed app process and acts as the binder object that the sandbox's
 * managing side calls into. create stores the singleton that the static getters read. Then attach
 * sets up a host process, or initProcess asks the proxy content provider for an AltClientConfig
 * and hands it to initialize, which installs the local activity, package and service managers and
 * the hooks. Most incoming binder methods require initialized and forward to LocalActivityService
 * or LocalServiceManager. Outgoing launch and start requests use the cached provider client and
 * fall back to ContentProviderCompat.call.
 */
package com.melvabex.sandbox.c.client;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.melvabex.sandbox.activity.LocalActivityService;
import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.activity.LocalServiceManager;
import com.melvabex.sandbox.activity.SyncProxy;
import com.melvabex.sandbox.activity.UriLocationProxy;
import com.melvabex.sandbox.activity.SystemServices;
import com.melvabex.sandbox.core.hook.oem.BlackLists;
import com.melvabex.sandbox.core.hook.oem.JobSchedulerHook;
import com.melvabex.sandbox.hook.HookFactories;
import com.melvabex.sandbox.r.android.app.ActivityThread;
import com.melvabex.sandbox.r.android.net.ProxyJB;
import com.melvabex.sandbox.r.android.net.ProxyKK;
import com.melvabex.sandbox.r.android.net.ProxyLP;
import com.melvabex.sandbox.s.service.AltClientConfig;
import com.melvabex.sandbox.s.service.AltUser;
import com.melvabex.sandbox.s.service.AttributeCache;
import com.melvabex.sandbox.s.service.PendingResultInfo;
import com.melvabex.sandbox.utilities.Configuration;
import com.melvabex.sandbox.utilities.ContentProviderCompat;

import java.util.List;

/**
 * The single instance lives in sInstance and is also the binder object placed in AltClientInfo
 * during the initProcess handshake.
 */
public final class AltClientImpl extends IAltClient.AltClientStub {

    /**
     * Set by create. Every static getter except getContext dereferences it without a null check,
     * so calling one before create throws NullPointerException.
     */
    private static AltClientImpl sInstance;
    /**
     * Declared volatile so code outside the synchronized blocks sees the flag once it is set. Only
     * attach, initFromContext or an initialize that finishes every step sets it to true.
     */
    private volatile boolean initialized;
    /**
     * A value of -1 marks the host process with no virtual identity. setIdentity renames the
     * process only when this is 0 or more.
     */
    private int vuid;
    private int vpid;
    private int uid;
    private String processName;
    private String hostedPackage;
    private String initPackage;
    private Object activityThread;
    private String corePackage;
    private Context context;
    private boolean supportGms = true;
    private boolean forceStopped;
    private AltUser altUser;
    private int sigFlag;
    private Signature hostSignature;
    /**
     * Stays null until initialize acquires it, so the request methods use
     * ContentProviderCompat.call until then.
     */
    private ContentProviderClient providerClient;
    /**
     * Set to true when the config's hosted package differs from its core package. No code here
     * ever sets it back to false.
     */
    private boolean differentPackage = false;

    private AltClientImpl(int vpid) {
        this.vpid = vpid;
    }

    public static AltClientImpl getInstance() {
        return sInstance;
    }

    /**
     * Replaces any earlier singleton. A negative vpid skips capturing the current ActivityThread,
     * so getActivityThread then returns null.
     */
    public static AltClientImpl create(int vpid) {
        sInstance = new AltClientImpl(vpid);
        if (vpid >= 0) {
            sInstance.activityThread = ActivityThread.currentActivityThread.invoke();
        }
        return sInstance;
    }

    public static int getVuid() {
        return sInstance.vuid;
    }

    public static int getVpid() {
        return sInstance.vpid;
    }

    public static int getUid() {
        return sInstance.uid;
    }

    public static String getProcessName() {
        return sInstance.processName;
    }

    public static String getHostedPackage() {
        return sInstance.hostedPackage;
    }

    public static String getInitPackage() {
        return sInstance.initPackage;
    }

    public static boolean isForceStopped() {
        return sInstance.forceStopped;
    }

    public static AltUser getAltUser() {
        return sInstance.altUser;
    }

    public static Object getActivityThread() {
        return sInstance.activityThread;
    }

    public static boolean isSupportGms() {
        return sInstance.supportGms;
    }

    public static String getCorePackage() {
        return sInstance.corePackage;
    }

    /**
     * Unlike the other getters, this one tolerates a missing singleton and returns null.
     */
    public static Context getContext() {
        AltClientImpl instance = sInstance;
        if (instance == null) {
            return null;
        }
        return instance.context;
    }

    public static int getSigFlag() {
        return sInstance.sigFlag;
    }

    public static Signature getHostSignature() {
        return sInstance.hostSignature;
    }

    private static boolean isDifferentPackage() {
        return sInstance.differentPackage;
    }

    private void initFromContext(Context context) {
        this.corePackage = context.getPackageName();
        this.setIdentity(-1, -1, -1, context.getPackageName(), context.getPackageName(), null, true, -1, null);
        initialized = true;
    }

    /**
     * Stores every identity field first. When vuid is 0 or more, it also renames the process
     * through argv0 and the DDM app name. On API 17 and later it uses the two-argument DDM setter
     * with user id 0. In debug builds only the name given to those calls gets the suffix:
     * "app:remote" with vpid 3 becomes "app:remote_p3", while the stored processName field keeps
     * no suffix. When GMS is unsupported, BlackLists is notified.
     */
    private void setIdentity(int vuid, int vpid, int uid, String processName, String hostedPackage, String initPackage,
                                    boolean supportGms, int sigFlag, Signature hostSignature) {
        this.vuid = vuid;
        this.vpid = vpid;
        this.uid = uid;
        this.processName = processName;
        this.hostedPackage = hostedPackage;
        this.initPackage = initPackage;
        this.supportGms = supportGms;
        this.sigFlag = sigFlag;
        this.hostSignature = hostSignature;
        if (Configuration.isDebug) {
            processName += "_p" + vpid;
        }

        if (this.vuid >= 0) {
            com.melvabex.sandbox.r.android.os.Process.setArgV0.invoke(processName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                com.melvabex.sandbox.r.android.ddm.DdmHandleAppNameJBMR1.setAppName.invoke(processName, 0);
            } else {
                com.melvabex.sandbox.r.android.ddm.DdmHandleAppName.setAppName.invoke(processName);
            }
        }

        if (!supportGms) {
            BlackLists.onGmsUnSupport();
        }
    }

    /**
     * Synchronized on this, so concurrent callers run the handshake one at a time, and once it
     * succeeds later calls just return the flag. The request always carries vpid and an
     * AltClientInfo with this pid and the singleton. vuid, process_name and package_name are added
     * only when vuid is 0 or more and both strings are non-null. An err_code of -1 exits the
     * process. A null reply or missing config leaves initialized false, so the method returns
     * false.
     */
    public boolean initProcess(Context context, int vuid, String hostedPackage, String processName) {
        synchronized (this) {
            if (!initialized) {
                Uri providerUri = Uri.parse("content://" + Configuration.PROVIDER_PROXY_AUTHORITY_PREFIX);
                Bundle args = new Bundle();
                args.putInt("vpid", vpid);
                if (vuid >= 0) {
                    if (processName != null && hostedPackage != null) {
                        args.putInt("vuid", vuid);
                        args.putString("process_name", processName);
                        args.putString("package_name", hostedPackage);
                    }
                }
                args.putParcelable("info", new AltClientInfo(android.os.Process.myPid(), sInstance));
                Bundle bundle = ContentProviderCompat.call(context, providerUri, "_sandbox_|_initprocess_", null, args);
                AltClientConfig config = null;
                if (bundle != null) {
                    // The bundle needs the app class loader before getParcelable can instantiate
                    // AltClientConfig.
                    bundle.setClassLoader(context.getClassLoader());
                    int err = bundle.getInt("err_code", 0);
                    if (err == -1) {
                        System.exit(0);
                    } else {
                        config = bundle.getParcelable("config");
                    }
                }
                if (config != null) {
                    initialize(context, config);
                }
            }
            return initialized;
        }
    }

    /**
     * Returns the provider's "result" boolean, or false when there is no reply. The cached client
     * is tried only on API 17 and later, where ContentProviderClient.call exists.
     */
    public boolean launchActivityFromHistory(Context context, int vuid, String hostPackage, ResultReceiver resultReceiver) {
        Uri providerUri = Uri.parse("content://" + Configuration.PROVIDER_PROXY_AUTHORITY_PREFIX);
        Bundle args = new Bundle();
        args.putInt("vuid", vuid);
        args.putString("package_name", hostPackage);
        if (resultReceiver != null) {
            args.putParcelable("receiver", resultReceiver);
        }
        Bundle bundle = null;
        boolean viaClient = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && providerClient != null) {
            try {
                bundle = providerClient.call("_sandbox_|_launch_activity_from_history_", null, args);
                viaClient = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // fall back only when the cached client is unavailable or failed
        if (!viaClient) {
            bundle = ContentProviderCompat.call(context, providerUri, "_sandbox_|_launch_activity_from_history_", null, args);
        }
        boolean result = false;
        if (bundle != null) {
            result = bundle.getBoolean("result", false);
        }
        return result;
    }

    /**
     * The reply is ignored. Here the fallback call runs inside the catch block, and a null
     * providerClient or an older API goes straight to ContentProviderCompat.
     */
    public void startServiceForUser(Context context, int vuid, Intent intent) {
        Uri providerUri = Uri.parse("content://" + Configuration.PROVIDER_PROXY_AUTHORITY_PREFIX);
        Bundle args = new Bundle();
        args.putInt("vuid", vuid);
        args.putParcelable("intent", intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && providerClient != null) {
            try {
                providerClient.call("_sandbox_|_start_service_", null, args);
            } catch (Exception e) {
                e.printStackTrace();
                ContentProviderCompat.call(context, providerUri, "_sandbox_|_start_service_", null, args);
            }
        } else {
            ContentProviderCompat.call(context, providerUri, "_sandbox_|_start_service_", null, args);
        }
    }

    /**
     * Returns the intent the provider put under "intent", or null when the reply is null or has
     * none.
     */
    public Intent queryStartActivity(Context context, int vuid, Intent intent) {
        Uri providerUri = Uri.parse("content://" + Configuration.PROVIDER_PROXY_AUTHORITY_PREFIX);
        Bundle args = new Bundle();
        args.putInt("vuid", vuid);
        args.putParcelable("intent", intent);
        Bundle bundle = null;
        boolean viaClient = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && providerClient != null) {
            try {
                bundle = providerClient.call("_sandbox_|_start_activity_", null, args);
                viaClient = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // fall back only when the cached client is unavailable or failed
        if (!viaClient) {
            bundle = ContentProviderCompat.call(context, providerUri, "_sandbox_|_start_activity_", null, args);
        }

        Intent returnIntent = null;
        if (bundle != null) {
            // Set before unparceling, for the same reason as in initProcess.
            bundle.setClassLoader(context.getClassLoader());
            returnIntent = bundle.getParcelable("intent");
        }
        return returnIntent;
    }

    /**
     * Sets up the host process identity. vuid, vpid, uid and sigFlag are -1, and the process name
     * and hosted package both equal the context's package. Since vuid is -1, setIdentity does not
     * rename the process. Host hooks are installed only on API 21 and later.
     */
    public void attach(Context context) {
        this.context = context;
        this.corePackage = context.getPackageName();
        setIdentity(-1, -1, -1, context.getPackageName(), context.getPackageName(), null, true, -1, null);
        AttributeCache.init(context.getApplicationContext());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            HookFactories.installHostHooks(context);
        initialized = true;
    }

    /**
     * Takes the same lock as initProcess, so it waits while a handshake is in progress.
     */
    public boolean isInitialized() {
        synchronized (this) {
            return initialized;
        }
    }

    /**
     * initialized is set only after every step has finished. If a step throws, the exception is
     * logged and initialized stays false, so initProcess returns false and may be called again.
     * Identity is set before any local service is installed.
     */
    private void initialize(Context context, AltClientConfig config) {
        try {
            if (config.capabilities != null) {
                LocalPackageService.setCapabilities(config.capabilities);
            }
            if (!TextUtils.equals(config.hostedPackage, config.corePackage)) {
                differentPackage = true;
            }
            corePackage = config.corePackage;
            this.context = context;
            altUser = config.altUser;
            providerClient = ContentProviderCompat.acquireContentProviderClient(context, Configuration.PROVIDER_PROXY_AUTHORITY_PREFIX);
            // The current uid field is passed through unchanged, because the config supplies none.
            setIdentity(config.vuid, config.vpid, uid, config.processName, config.hostedPackage, config.initPackage,
                    config.isSupportGms, config.sigFlag, config.hostSignature);
            LocalActivityService.install(context, config.altActivityManager);
            SystemServices.getInstance().setServiceManager(config.altServiceManager);
            LocalPackageService.initialize(config.altPackageManager);
            LocalServiceManager.init(context);
            com.getkeepsafe.relinker.AccountManagerClient.setManager(config.altAccountManager);
            SyncProxy.init(config.altContentService);
            UriLocationProxy.init(config.altLocationService);
            HookFactories.installClientHooks(context);
            LocalActivityService.getInstance().installProviders(context);
            // When the remote activity manager's process dies, DeathHandler exits this process.
            config.altActivityManager.asBinder().linkToDeath(new DeathHandler(), 0);
            JobSchedulerHook.installSelectorProvider();
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void checkGms(boolean supportGms) {
        if (!supportGms) {
            BlackLists.onGmsUnSupport();
        }
    }

    /**
     * Guards the binder entry points: it throws RuntimeException until the process has finished
     * initializing.
     */
    private void checkInitialized() {
        synchronized (this) {
            if (!initialized) {
                throw new RuntimeException("Alt Process not initialized!");
            }
        }
    }

    /**
     * Sends the same handshake request as initProcess but returns the config instead of applying
     * it. An err_code of -1 still exits the process, and a null reply yields null.
     */
    private AltClientConfig fetchConfig(Context context, int vuid, String hostedPackage, String processName) {
        Uri providerUri = Uri.parse("content://" + Configuration.PROVIDER_PROXY_AUTHORITY_PREFIX);
        Bundle args = new Bundle();
        args.putInt("vpid", vpid);
        if (vuid >= 0) {
            if (processName != null && hostedPackage != null) {
                args.putInt("vuid", vuid);
                args.putString("process_name", processName);
                args.putString("package_name", hostedPackage);
            }
        }
        args.putParcelable("info", new AltClientInfo(android.os.Process.myPid(), sInstance));
        Bundle bundle = ContentProviderCompat.call(context, providerUri, "_sandbox_|_initprocess_", null, args);
        if (bundle != null) {
            bundle.setClassLoader(context.getClassLoader());
            int err = bundle.getInt("err_code", 0);
            if (err == -1) {
                System.exit(0);
            } else {
                return bundle.getParcelable("config");
            }
        }
        return null;
    }

    @Override
    public void addServiceConnection(IAltClient client, IBinder binder, ComponentName component) {
        checkInitialized();
        LocalServiceManager.getInstance().postClientBinding(component, client, binder);
    }

    @Override
    public List allRunningServices() {
        checkInitialized();
        return LocalServiceManager.getInstance().getRunningServices();
    }

    /**
     * Exits at once, without the initialized check.
     */
    @Override
    public void forceStop() {
        System.exit(0);
    }

    @Override
    public int getServiceSerial(String serviceName) {
        checkInitialized();
        return LocalServiceManager.getInstance().getStartCount(serviceName);
    }

    @Override
    public IBinder getContentProvider(ProviderInfo providerInfo) {
        checkInitialized();
        return LocalActivityService.getInstance().getContentProvider(providerInfo);
    }

    /**
     * Marks the process as force-stopped, which isForceStopped reports, and has
     * LocalServiceManager stop its services. It returns 0 in every case.
     */
    @Override
    public int prepareForceStop() {
        checkInitialized();
        forceStopped = true;
        LocalServiceManager.getInstance().stopServiceOnDestroy();
        return 0;
    }

    @Override
    public void removeServiceConnection(IAltClient connection, IBinder binder) {
        checkInitialized();
        LocalServiceManager.getInstance().postClientRemoval(connection, binder);
    }

    @Override
    public void sendBroadcast(ComponentName component, PendingResultInfo pendingResult, Intent intent) {
        checkInitialized();
        LocalActivityService.getInstance().dispatchReceiver(component, pendingResult, intent);
    }

    @Override
    public void sendNewIntent(String packageName, IBinder activityToken, Intent intent) {
        checkInitialized();
        LocalActivityService.getInstance().postNewIntent(packageName, activityToken, intent);
    }

    /**
     * Chooses the reflective proxy setter by API level. Up to API 18 it passes three arguments,
     * API 19 adds an empty PAC string, and later levels pass pacUri. Any exception is ignored, and
     * the method returns normally.
     */
    @Override
    public void setHttpProxy(String host, String port, String exclList, Uri pacUri) {
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ProxyJB.setHttpProxySystemProperty.invoke(host, port, exclList);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                ProxyKK.setHttpProxySystemProperty.invoke(host, port, exclList, "");
            } else {
                ProxyLP.setHttpProxySystemProperty.invoke(host, port, exclList, pacUri);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean startActivities(IBinder token, Intent[] intents, Bundle options) {
        checkInitialized();
        return LocalActivityService.getInstance().startActivitiesForBinder(token, intents, options);
    }

    @Override
    public boolean startActivity(IBinder token, Intent intent, Bundle options) {
        checkInitialized();
        return LocalActivityService.getInstance().startActivityForBinder(token, intent, options);
    }

    @Override
    public void stopActivity(IBinder token) {
        checkInitialized();
        LocalActivityService.getInstance().scheduleActivityFinish(token);
    }

    @Override
    public boolean stopService(ComponentName component, int startId) {
        checkInitialized();
        return LocalServiceManager.getInstance().scheduleServiceCheck(component, startId);
    }


    /**
     * Exits the process when the watched binder dies, so this process ends together with the
     * manager it depends on.
     */
    static final class DeathHandler implements IBinder.DeathRecipient {

        private DeathHandler() {
        }

        @Override
        public void binderDied() {
            System.exit(0);
        }
    }
}
