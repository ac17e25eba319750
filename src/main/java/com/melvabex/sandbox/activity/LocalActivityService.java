package com.melvabex.sandbox.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.IServiceConnection;
import android.app.Instrumentation;
import android.app.LoadedApk;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.res.CompatibilityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.plugin.PluginManagerImpl;
import com.melvabex.sandbox.r.android.app.ActivityThread;
import com.melvabex.sandbox.r.android.app.ContentProviderHolderOreo;
import com.melvabex.sandbox.r.android.app.ContextImpl;
import com.melvabex.sandbox.r.android.app.ContextImplNougat;
import com.melvabex.sandbox.r.android.app.ContextImplS;
import com.melvabex.sandbox.r.android.content.IContentProviderNative;
import com.melvabex.sandbox.r.com.android.internal.R_ALT;
import com.melvabex.sandbox.s.service.AltNotificationRecord;
import com.melvabex.sandbox.s.service.AltParceledListSlice;
import com.melvabex.sandbox.s.service.IAltActivityManager;
import com.melvabex.sandbox.s.service.PendingResultInfo;
import com.melvabex.sandbox.utilities.IntentMaker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client-side activity manager of a virtual process: forwards the process's requests to the
 * sandbox's activity manager with the caller's vuid, vpid and package, and runs in this process
 * what the server hands it (the virtual app's application, providers, receivers, activity calls).
 */
public final class LocalActivityService {
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    private static LocalActivityService sInstance;

    private final Context context;
    private final IAltActivityManager activityManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ApplicationCallback> applicationCallbacks = new ArrayList<>();
    private final Map<String, IInterface> installedProviders = new HashMap<>();
    private final Map<IBinder, PendingResultInfo> pendingResults = new HashMap<>();
    final Map<String, ViewTreeObserver.OnGlobalLayoutListener> layoutListeners = Collections.synchronizedMap(new HashMap<String, ViewTreeObserver.OnGlobalLayoutListener>());
    final Map<IBinder, ActivityRecord> activityRecords = Collections.synchronizedMap(new HashMap<IBinder, ActivityRecord>());
    boolean hasProxied;
    private Application application;

    private LocalActivityService(Context context, IAltActivityManager activityManager) {
        this.context = context;
        this.activityManager = activityManager;
    }

    /**
     * Installs the service for this process: wraps the process Instrumentation so activity
     * lifecycles reach this service, and registers the plugin manager's application callback.
     */
    public static void install(Context context, IAltActivityManager activityManager) {
        LocalActivityService service = new LocalActivityService(context, activityManager);
        service.applicationCallbacks.add(PluginManagerImpl.applicationCallback);
        Object thread = AltClientImpl.getActivityThread();
        if (thread != null) {
            InstrumentationDelegate.install(ActivityThread.mInstrumentation.get(thread));
            ActivityThread.mInstrumentation.set(thread, InstrumentationDelegate.getInstance());
            InstrumentationDelegate.getInstance().addCallback(new LocalActivityService$1(service));
        }
        sInstance = service;
    }

    public static LocalActivityService getInstance() {
        return sInstance;
    }

    static String activityKey(Activity activity) {
        return activity.getClass().getName() + "@" + System.identityHashCode(activity);
    }

    /** System services see the host package for a context of a virtual app. */
    static void fixContextPackage(Context contextImpl, String packageName) {
        String host = AltClientImpl.getHostedPackage();
        if (contextImpl != null && !TextUtils.equals(packageName, host)) {
            ContextImpl.mBasePackageName.set(contextImpl, host);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ContextImplNougat.mOpPackageName.set(contextImpl, host);
            }
        }
    }

    static void handleFirstActivityCreate(LocalActivityService service) {
        service.hasProxied = true;
        try {
            service.activityManager.onFirstActivityCreate(AltClientImpl.getVuid());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** Fills the rect with the part of the window the view can show. */
    static void getViewBounds(View view, Rect rect) {
        view.getWindowVisibleDisplayFrame(rect);
    }

    public static Bitmap drawableToIcon(Drawable drawable, Context context) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int size = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int vuid() {
        return AltClientImpl.getVuid();
    }

    private static String initPackage() {
        return AltClientImpl.getInitPackage();
    }

    // ---- application and providers of this process

    /**
     * Makes the virtual app's Application for this process once, as the system's bindApplication
     * would: through its LoadedApk, with the application callbacks around it.
     */
    public Application makeApplication(ApplicationInfo appInfo, String processName) {
        synchronized (this) {
            if (application == null) {
                Object thread = AltClientImpl.getActivityThread();
                LoadedApk loadedApk = ((android.app.ActivityThread) thread).getPackageInfoNoCheck(appInfo, CompatibilityInfo.DEFAULT_COMPATIBILITY_INFO);
                for (ApplicationCallback callback : applicationCallbacks) {
                    callback.beforeApplicationMade(loadedApk, processName);
                }
                Instrumentation instrumentation = ActivityThread.mInstrumentation.get(thread);
                try {
                    // As LoadedApk.makeApplication, without its system package lookup, which knows
                    // no virtual package.
                    Class<?> contextImpl = Class.forName("android.app.ContextImpl");
                    Method createAppContext = contextImpl.getDeclaredMethod("createAppContext", android.app.ActivityThread.class, LoadedApk.class);
                    Method setOuterContext = contextImpl.getDeclaredMethod("setOuterContext", Context.class);
                    createAppContext.setAccessible(true);
                    setOuterContext.setAccessible(true);
                    Context appContext = (Context) createAppContext.invoke(null, thread, loadedApk);
                    application = instrumentation.newApplication(loadedApk.getClassLoader(),
                            appInfo.className != null ? appInfo.className : Application.class.getName(), appContext);
                    setOuterContext.invoke(appContext, application);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to instantiate application of " + appInfo.packageName, e);
                }
                ActivityThread.mAllApplications.get(thread).add(application);
                ActivityThread.mInitialApplication.set(thread, application);
                instrumentation.callApplicationOnCreate(application);
                for (ApplicationCallback callback : applicationCallbacks) {
                    callback.afterApplicationMade(loadedApk, application);
                }
            }
            return application;
        }
    }

    public Application getInitialApplication() {
        Object thread = AltClientImpl.getActivityThread();
        return thread != null ? ActivityThread.mInitialApplication.get(thread) : application;
    }

    /** Makes the init package's application and installs the providers of this process. */
    public void installProviders(Context context) {
        ApplicationInfo appInfo = LocalPackageService.getInstance().getPluginApplicationInfo(initPackage(), 0);
        if (appInfo == null) {
            return;
        }
        Application app = makeApplication(appInfo, AltClientImpl.getProcessName());
        List<ProviderInfo> providers = LocalPackageService.getInstance().queryPluginContentProviders(AltClientImpl.getProcessName(), 0);
        if (providers != null) {
            for (ProviderInfo info : providers) {
                installProvider(app, info);
            }
        }
    }

    private IInterface installProvider(Context context, ProviderInfo info) {
        synchronized (installedProviders) {
            IInterface provider = installedProviders.get(info.authority);
            if (provider == null) {
                Object holder = ActivityThread.invokeInstallProvider(AltClientImpl.getActivityThread(), context, info);
                provider = holder instanceof IInterface ? (IInterface) holder : ContentProviderHolderOreo.provider.get(holder);
                if (provider != null) {
                    installedProviders.put(info.authority, provider);
                }
            }
            return provider;
        }
    }

    /** The binder of one of this process's providers, installed on first request. */
    public IBinder getContentProvider(ProviderInfo info) {
        IInterface provider = installProvider(makeApplication(info.applicationInfo, info.processName), info);
        return provider != null ? provider.asBinder() : null;
    }

    /** A virtual app's provider, running in whichever virtual process the server picks. */
    public IInterface getContentProviderInterface(ProviderInfo info) {
        try {
            IBinder binder = activityManager.getContentProvider(vuid(), info);
            return binder != null ? IContentProviderNative.asInterface.invoke(binder) : null;
        } catch (RemoteException e) {
            return null;
        }
    }

    public String getSharedUserId() {
        PackageInfo info = LocalPackageService.getInstance().getPluginPackageInfo(initPackage(), 0);
        return info != null ? info.sharedUserId : null;
    }

    // ---- activities

    public Intent startActivity(IBinder token, Intent intent, ActivityInfo info, Bundle options, int requestCode) {
        try {
            return activityManager.startActivity(vuid(), AltClientImpl.getInstance(), token, intent, info, options, requestCode);
        } catch (RemoteException e) {
            return null;
        }
    }

    public Intent[] startActivities(IBinder token, Intent[] intents, ActivityInfo[] infos, Bundle options) {
        try {
            return activityManager.startActivities(vuid(), AltClientImpl.getInstance(), token, intents, infos, options);
        } catch (RemoteException e) {
            return null;
        }
    }

    private Activity liveActivity(IBinder token) {
        ActivityRecord record = activityRecords.get(token);
        return record != null ? record.activity : null;
    }

    /** Starts the server's proxy intent from the activity of token, so it joins that activity's task. */
    public boolean startActivityForBinder(IBinder token, final Intent intent, final Bundle options) {
        final Activity activity = liveActivity(token);
        if (activity == null) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent, options);
            }
        });
        return true;
    }

    public boolean startActivitiesForBinder(IBinder token, final Intent[] intents, final Bundle options) {
        final Activity activity = liveActivity(token);
        if (activity == null) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.startActivities(intents, options);
            }
        });
        return true;
    }

    public void scheduleActivityFinish(IBinder token) {
        final Activity activity = liveActivity(token);
        if (activity != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    public void postNewIntent(String packageName, IBinder token, final Intent intent) {
        final Activity activity = liveActivity(token);
        if (activity != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ActivityThread.mInstrumentation.get(AltClientImpl.getActivityThread()).callActivityOnNewIntent(activity, intent);
                }
            });
        }
    }

    /** Answers a request that could not be started with a cancelled result. */
    public void sendActivityResult(IBinder token, String resultWho, int requestCode) {
        ActivityThread.sendActivityResult.invoke(AltClientImpl.getActivityThread(), token, resultWho, requestCode, Activity.RESULT_CANCELED, null);
    }

    public ActivityRecord getActivityRecord(IBinder token) {
        return activityRecords.get(token);
    }

    /** Theme of the activity below token in its task, when it belongs to the same package. */
    public int getActivityThemeId(int taskId, IBinder token) {
        try {
            return activityManager.getActivityThemeId(taskId, token, -1, true);
        } catch (RemoteException e) {
            return -1;
        }
    }

    public void reportActivityFinish(IBinder token) {
        try {
            activityManager.onActivityFinish(token);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    void reportFirstActivity(ComponentName component) {
        try {
            activityManager.reportFirstActivity(vuid(), Process.myPid(), initPackage(), component.getPackageName());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    void reportActivityDestroy(IBinder token) {
        try {
            activityManager.onActivityDestroy(token);
            if (activityRecords.isEmpty()) {
                activityManager.onLastActivityFinish(token, initPackage());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    void reportActivityPause(ComponentName component) {
        try {
            activityManager.onActivityPause(vuid(), AltClientImpl.getInstance(), component);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    void reportActivityResume(ComponentName component) {
        try {
            activityManager.onActivityResume(vuid(), AltClientImpl.getInstance(), component);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** A launcher shortcut broadcast gets the sandbox's shortcut proxy as its target; null for other intents. */
    public Intent handleShortcutIntent(Intent intent) {
        String action = intent.getAction();
        if (!ACTION_INSTALL_SHORTCUT.equals(action) && !ACTION_UNINSTALL_SHORTCUT.equals(action)) {
            return null;
        }
        Intent target = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (target == null) {
            return null;
        }
        Intent result = new Intent(intent);
        result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, IntentMaker.createShortcutProxyIntent(vuid(), target));
        return result;
    }

    private static List listOf(AltParceledListSlice slice) {
        return slice != null ? slice.getList() : new ArrayList();
    }

    public List getRecentTasks(int maxNum, int flags) {
        try {
            return listOf(activityManager.getRecentTasks(maxNum, flags, vuid()));
        } catch (RemoteException e) {
            return new ArrayList();
        }
    }

    public List getRunningTasks(int maxNum) {
        try {
            return listOf(activityManager.getRunningTasks(maxNum, vuid()));
        } catch (RemoteException e) {
            return new ArrayList();
        }
    }

    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        try {
            return listOf(activityManager.getRunningAppProcesss(vuid()));
        } catch (RemoteException e) {
            return new ArrayList<>();
        }
    }

    public int checkPermission(String permission, int pid, int uid) {
        try {
            return activityManager.checkPermission(vuid(), permission, pid, uid);
        } catch (RemoteException e) {
            return -1;
        }
    }

    // ---- services

    public int getServiceSerial(int vpid, String packageName, String processName, String className) {
        try {
            return activityManager.getServiceSerial(vuid(), packageName, processName, className);
        } catch (RemoteException e) {
            return 0;
        }
    }

    /** The virtual process for a component of packageName, started when needed; negative on failure. */
    public int getProcessVPid(String packageName, String processName, String reason) {
        try {
            return activityManager.getProcessVPid(vuid(), packageName, processName, true, reason);
        } catch (RemoteException e) {
            return -1;
        }
    }

    public boolean stopService(String processName, ComponentName component, int startId) {
        try {
            return activityManager.stopService(vuid(), processName, component, startId);
        } catch (RemoteException e) {
            return false;
        }
    }

    public void addServiceConnection(IServiceConnection connection, int vpid, ComponentName component) {
        try {
            activityManager.addServiceConnection(vuid(), AltClientImpl.getInstance(), connection.asBinder(), vpid, component);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void removeServiceConnection(IServiceConnection connection) {
        try {
            activityManager.removeServiceConnection(vuid(), AltClientImpl.getInstance(), connection.asBinder());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public List getRunningServices(int maxNum) {
        try {
            return listOf(activityManager.getRunningServices(vuid(), maxNum));
        } catch (RemoteException e) {
            return new ArrayList();
        }
    }

    public void startHiddenForegroundService(int stubId) {
        try {
            activityManager.startHiddenForegroundService(stubId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // ---- broadcasts

    public boolean canReceiveBroadcast(Intent intent) {
        try {
            return activityManager.canReceiveBroadcast(vuid(), intent);
        } catch (RemoteException e) {
            return false;
        }
    }

    public void registerReceiverInterface(IInterface receiver, IntentFilter filter) {
        try {
            activityManager.registerBroadcastReceiver(vuid(), AltClientImpl.getInstance(), receiver.asBinder(), filter);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unregisterReceiverInterface(IInterface receiver) {
        try {
            activityManager.unregisterBroadcastReceiver(vuid(), AltClientImpl.getInstance(), receiver.asBinder());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** A sticky intent that went out as a sandbox proxy broadcast is handed back as the original. */
    public Intent restoreBroadcastIntent(String packageName, Intent intent) {
        IntentMaker.DecodedBroadcast decoded = IntentMaker.decodeBroadcastIntent(intent);
        return decoded != null && decoded.intent != null ? decoded.intent : intent;
    }

    /** Runs a static receiver of this process's app for a broadcast the server forwarded. */
    public void dispatchReceiver(final ComponentName component, final PendingResultInfo resultInfo, final Intent intent) {
        synchronized (pendingResults) {
            pendingResults.put(resultInfo.mToken, resultInfo);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Application app = makeApplication(LocalPackageService.getInstance().getPluginApplicationInfo(component.getPackageName(), 0), AltClientImpl.getProcessName());
                    BroadcastReceiver receiver = (BroadcastReceiver) app.getClassLoader().loadClass(component.getClassName()).newInstance();
                    com.melvabex.sandbox.r.android.content.BroadcastReceiver.setPendingResult.invoke(receiver, resultInfo.getPendingResult());
                    intent.setExtrasClassLoader(app.getClassLoader());
                    receiver.onReceive(app, intent);
                    if (receiver.getPendingResult() == null) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finishPendingResult(resultInfo.mToken);
            }
        });
    }

    /** Finishes a broadcast delivered by dispatchReceiver; false for a token it did not deliver. */
    public boolean finishPendingResult(IBinder token) {
        PendingResultInfo info;
        synchronized (pendingResults) {
            info = pendingResults.remove(token);
        }
        if (info == null) {
            return false;
        }
        try {
            activityManager.finishBroadcast(vuid(), AltClientImpl.getInstance(), info);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return true;
    }

    // ---- PendingIntents

    public String getPendingIntentPackage(IBinder binder) {
        try {
            return activityManager.getPendingIntentCreator(binder);
        } catch (RemoteException e) {
            return null;
        }
    }

    public void setPendingIntentCache(IBinder binder, String creator, int type) {
        try {
            activityManager.setPendingIntentCache(binder, creator, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int getPendingIntentType(IBinder binder) {
        try {
            return activityManager.getPendingIntentType(binder);
        } catch (RemoteException e) {
            return -1;
        }
    }

    public PendingIntent createNotificationProxyIntent(String packageName, int id, String tag, PendingIntent intent) {
        try {
            return activityManager.createNotificationProxyIntent(vuid(), packageName, id, tag, intent);
        } catch (RemoteException e) {
            return intent;
        }
    }

    // ---- jobs of this process's package

    /** Records the job in the sandbox's job store; returns the real id it is scheduled under. */
    public int scheduleJob(JobInfo info) {
        try {
            return activityManager.scheduleJob(vuid(), initPackage(), info.getId(), info.getService().getClassName(), info.getExtras());
        } catch (RemoteException e) {
            return -1;
        }
    }

    public int cancelJob(int jobId) {
        try {
            return activityManager.cancelJob(vuid(), initPackage(), jobId);
        } catch (RemoteException e) {
            return -1;
        }
    }

    public void cancelAllJobs() {
        try {
            activityManager.cancelJobs(vuid(), initPackage());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public List<JobInfo> getAllPendingJobs() {
        try {
            return activityManager.getAllPendingJobs(vuid(), initPackage());
        } catch (RemoteException e) {
            return new ArrayList<>();
        }
    }

    public JobInfo getPendingJob(int jobId) {
        try {
            return activityManager.getPendingJob(vuid(), initPackage(), jobId);
        } catch (RemoteException e) {
            return null;
        }
    }

    // ---- notifications, badges, downloads

    public AltNotificationRecord getNotification(String packageName, int id, String tag, Notification notification, ComponentName component, IBinder binder) {
        try {
            return activityManager.getNotification(vuid(), packageName, id, tag, notification, component, binder);
        } catch (RemoteException e) {
            return null;
        }
    }

    public AltNotificationRecord clearNotification(String packageName, int id, String tag) {
        try {
            return activityManager.clearNotification(vuid(), packageName, id, tag);
        } catch (RemoteException e) {
            return null;
        }
    }

    public void clearNotifications(String packageName) {
        try {
            activityManager.clearNotifications(vuid(), packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int getNotificationIconOverride(String tag) {
        try {
            return activityManager.getNotificationIconOverride(tag);
        } catch (RemoteException e) {
            return 0;
        }
    }

    public void reportBadgerPackage(int vuid, String packageName, String className, int count) {
        try {
            activityManager.reportBadgerPackage(vuid, packageName, className, count);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void notifyDownloadRemoved(long[] ids) {
        try {
            activityManager.notifyDownLoadRemoved(ids);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void notifyDownloadStarted(long id, String uri, String storePath) {
        try {
            activityManager.notifyDownLoadStarted(vuid(), id, uri, storePath);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** An activity of this process: the activity once created, and who started it. */
    public static class ActivityRecord {
        public Activity activity;
        public String processName;
        public String className;
    }

    /** Told around the making of the virtual app's Application in this process. */
    public interface ApplicationCallback {
        void beforeApplicationMade(Object loadedApk, String processName);

        void afterApplicationMade(Object loadedApk, Application application);
    }

    /**
     * 内部接口实现：监听Activity生命周期变化
     */
    static final class LocalActivityService$1 implements InstrumentationDelegate.ActivityCallback {
        private LocalActivityService service;

        LocalActivityService$1(LocalActivityService localActivityService) {
            this.service = localActivityService;
        }

        @Override
        public final void OnActivityAfterCreate(Activity activity, Bundle bundle) {
        }

        @Override
        public final void OnActivityAfterDestroy(Activity activity) {
        }

        @Override
        public final void OnActivityAfterNewIntent(Activity activity, Intent intent) {
        }

        /**
         * Undoes the registration made after resume, keyed by activityKey.
         * removeOnGlobalLayoutListener exists only from API 16, hence the older name below that.
         * Failures are swallowed.
         */
        @Override
        public final void OnActivityAfterPause(Activity activity) {
            try {
                ViewTreeObserver.OnGlobalLayoutListener remove = this.service.layoutListeners.remove(LocalActivityService.activityKey(activity));
                if (remove != null) {
                    View decorView = activity.getWindow().getDecorView();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        decorView.getViewTreeObserver().removeGlobalOnLayoutListener(remove);
                    } else {
                        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(remove);
                    }
                }
            } catch (Throwable th) {
            }
        }

        @Override
        public final void OnActivityAfterResume(Activity activity) {
            // Each resume adds a new listener. The removal after pause keeps at most one per activity
            // key.
            try {
                View decorView = activity.getWindow().getDecorView();
                LocalActivityService$1$1 listener = new LocalActivityService$1$1(decorView);
                decorView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                this.service.layoutListeners.put(LocalActivityService.activityKey(activity), listener);
            } catch (Throwable th) {
            }
        }

        @Override
        public final void OnActivityAfterStart(Activity activity) {
        }

        @Override
        public final void OnActivityAfterStop(Activity activity) {
        }

        @Override
        public final void OnActivityCreate(Activity activity, Bundle bundle) {
            // Runs before the activity's own onCreate, so the theme set here applies before its
            // content view is inflated.
            Context baseContext = activity.getBaseContext();
            Context context = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? ContextImplS.getImpl : ContextImpl.getImpl).invoke(baseContext);
            LocalActivityService.fixContextPackage(context, activity.getPackageName());

            /// M： 设置Activity的Theme
            /// @{
            ActivityInfo activityInfo = com.melvabex.sandbox.r.android.app.Activity.mActivityInfo.get(activity);
            // Theme 0 means the record names none, so the default is kept.
            if (activityInfo != null && activityInfo.theme != 0) {
                activity.setTheme(activityInfo.theme);
            }
            // The styled attributes must be recycled after reading.
            TypedArray obtainStyledAttributes = activity.obtainStyledAttributes(R_ALT.styleable.Window.get());
            if (obtainStyledAttributes != null) {
                if (obtainStyledAttributes.getBoolean(R_ALT.styleable.Window_windowShowWallpaper.get(), false)) {
                    activity.getWindow().setBackgroundDrawable(WallpaperManager.getInstance(activity).getDrawable());
                }
                obtainStyledAttributes.recycle();
            }
            /// @}

            if (!this.service.hasProxied) {
                // Done only while service.hasProxied is false.
                LocalActivityService.handleFirstActivityCreate(this.service);
                this.service.reportFirstActivity(activity.getComponentName());
            }

            /// M：保存Activity到环境表
            /// @{
            IBinder iBinder = com.melvabex.sandbox.r.android.app.Activity.mToken.get(activity);
            // Records are keyed by the activity token; an activity without a record is left untracked
            // here.
            LocalActivityService.ActivityRecord activityRecord = this.service.activityRecords.get(iBinder);
            if (activityRecord != null) {
                activityRecord.activity = activity;
            }
            /// @}

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent launchIntent = activity.getIntent();
                ApplicationInfo appInfo = context.getApplicationInfo();
                // A task icon is set only for the task root, and only on API 21+, where
                // TaskDescription exists.
                if (launchIntent != null && activity.isTaskRoot()) {
                    // An icon that is not a BitmapDrawable is drawn into a bitmap by drawableToIcon.
                    Bitmap bitmap = LocalActivityService.drawableToIcon(appInfo.loadIcon(activity.getPackageManager()), activity);
                    activity.setTaskDescription(new ActivityManager.TaskDescription(null, bitmap));
                }
            }
        }

        @Override
        public final void OnActivityDestroy(Activity activity) {
            IBinder iBinder = com.melvabex.sandbox.r.android.app.Activity.mToken.get(activity);
            // Runs before the base onDestroy, so the record is gone before the activity's own
            // onDestroy.
            if (iBinder != null) {
                this.service.activityRecords.remove(iBinder);

                this.service.reportActivityDestroy(iBinder);
            }
        }

        @Override
        public final void OnActivityNewIntent(Activity activity, Intent intent) {
        }

        @Override
        public final void OnActivityPause(Activity activity) {
            this.service.reportActivityPause(activity.getComponentName());
        }

        @Override
        public final void OnActivityResume(Activity activity) {
            this.service.reportActivityResume(activity.getComponentName());
        }

        @Override
        public final void OnApplicationAfterCreate(Application application) {
        }

        @Override
        public final void OnApplicationCreate(Application application) {
        }

        @Override
        public final Activity OnNewActivity(String str, Intent intent) {
            return null;
        }
    }

    /**
     * On every global layout pass, hands the decor view and a Rect reused across passes to
     * getViewBounds.
     */
    static final class LocalActivityService$1$1 implements ViewTreeObserver.OnGlobalLayoutListener
    {
      private View decorView;
      private Rect visibleRect;

      LocalActivityService$1$1(View paramView)
      {
        this.decorView = paramView;
        this.visibleRect = new Rect();
      }

      @Override
      public final void onGlobalLayout()
      {
        LocalActivityService.getViewBounds(this.decorView, this.visibleRect);
      }
    }
}
