package com.melvabex.sandbox.s.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.melvabex.sandbox.AltApplication;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.activity.UriLocationProxy;
import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.c.client.AltClientInfo;
import com.melvabex.sandbox.c.client.IAltClient;
import com.melvabex.sandbox.core.hook.oem.BlackLists;
import com.melvabex.sandbox.core.hook.oem.JobSchedulerHook;
import com.melvabex.sandbox.core.hook.oem.WhiteLists;
import com.melvabex.sandbox.hook.VirtualTaskManager;
import com.melvabex.sandbox.r.android.app.ContextImpl;
import com.melvabex.sandbox.r.android.app.HWLoadedApk;
import com.melvabex.sandbox.r.android.app.PendingIntentJBMR2;
import com.melvabex.sandbox.r.android.rms.resource.ReceiverResourceLP;
import com.melvabex.sandbox.r.android.rms.resource.ReceiverResourceM;
import com.melvabex.sandbox.r.android.rms.resource.ReceiverResourceN;
import com.melvabex.sandbox.r.com.android.internal.os.BinderInternal;
import com.melvabex.sandbox.crash.AltCrashManager;
import com.melvabex.sandbox.location.AltLocationService;
import com.melvabex.sandbox.s.acc.AltAccountManager;
import com.melvabex.sandbox.s.acc.ResolverHost;
import com.melvabex.sandbox.s.download.AltDownloadManager;
import com.melvabex.sandbox.s.parser.AltReceiverInfoCache;
import com.melvabex.sandbox.s.proxy.KeepAliveService;
import com.melvabex.sandbox.s.proxy.ServiceNotificationRemover;
import com.melvabex.sandbox.utilities.Configuration;
import com.melvabex.sandbox.utilities.IntentMaker;
import com.melvabex.sandbox.utilities.MyUtils;
import com.melvabex.sandbox.utilities.PackageManagerWrapper;
import com.melvabex.sandbox.utilities.SharedPreferencesHelper;

import dalvik.system.DexFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Built once through getInstance; every override below is a Binder entry point that guest
 * processes reach through the IAltActivityManager stub, so they can run on any binder thread at
 * the same time as the broadcast and main loopers.
 */
@SuppressWarnings("unchecked")
public class AltActivityManager extends IAltActivityManager.Stub {

    /**
     * Negative codes returned by getProcessVPid in place of a vpid, so any caller can tell failure
     * apart from a real slot just by testing for a value below zero; findProcessByVpid maps every
     * one of them to null.
     */
    private static int ERROR_NO_PROCESS = -1;
    private static int ERROR_NOT_REGISTERED = -2;
    private static int ERROR_NO_USER = -3;
    private static int ERROR_SELF_START = -4;
    private static int ERROR_LOCKED = -5;
    /**
     * 86,400,000 ms, which still fits in an int; used both as the first idle-report delay and as
     * the age at which reportIdleProcesses re-reports a process.
     */
    private static int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * ProcessCheckHandler still switches on the literal 1, since this field is not final. Change
     * them together.
     */
    private static int MSG_REPORT_IDLE_PROCESSES = 1;

    private static int sPendingUserCount = 0;
    /**
     * Created when the class loads, so every caller gets the same proxy object whether or not
     * setIUICallBack has installed a delegate yet.
     */
    private static UICallBackProxy sUICallBack = new UICallBackProxy();
    /**
     * Starts closed; waiteForReady blocks until setReady opens it, and once opened it stays open,
     * so later waiters return at once.
     */
    private static ConditionVariable sReady = new ConditionVariable();

    /**
     * Volatile so that initialized() can read it without taking the class lock that getInstance
     * holds while it builds the instance.
     */
    private static volatile AltActivityManager sInstance = null;

    /**
     * Identifies a process inside one user's map by its process name plus a package key, which
     * createProcessKey sets to the shared user id when there is one, so packages that share a uid
     * and a process name resolve to the same record.
     */
    static final class ProcessKey {

        public String processName;
        private String packageKey;

        public ProcessKey(String process, String pkg) {
            processName = process;
            packageKey = pkg;
        }

        /**
         * Both fields must match; hashCode combines the same two fields, so keys built separately
         * for the same process are interchangeable in a HashMap.
         */
        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            }

            if (object == null || (getClass() != object.getClass())) {
                return false;
            }

            ProcessKey key = (ProcessKey) object;
            return (processName.equals(key.processName) && packageKey.equals(key.packageKey));
        }

        @Override
        public final int hashCode() {
            int result = processName.hashCode();
            result = 31 * result + packageKey.hashCode();
            return result;
        }
    }

    /**
     * ProcessDeathList
     */
    final class ProcessDeathList extends RemoteCallbackList {
        private AltActivityManager owner = AltActivityManager.this;

        private void handleProcessDeath(Object target) {
            owner.cleanupProcess((ProcessRecord) target);
        }

        /**
         * RemoteCallbackList calls this when the binder of a registered client dies; the cookie is
         * the ProcessRecord passed to register, so the record that belonged to that client is torn
         * down through cleanupProcess.
         */
        @Override
        public final void onCallbackDied(IInterface callback, Object cookie) {
            handleProcessDeath(cookie);
        }
    }

    /**
     * BinderThread
     */
    static final class BinderThread extends Thread {

        public BinderThread(int index) {
            super("AltBinder_" + index);
        }

        /**
         * Joins the binder thread pool through a reflection wrapper and blocks for the thread's
         * whole life, serving incoming calls; any Throwable, including a missing hidden method,
         * simply ends the thread.
         */
        @Override
        public final void run() {
            try {
                BinderInternal.joinThreadPool.invoke();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * PendingBroadcast
     */
    public static final class PendingBroadcast {

        public PendingBroadcast() {

        }

        /**
         * Kept in pendingBroadcasts under the result token from the moment a broadcast is
         * forwarded to a guest until finishBroadcast, the timeout handler or cleanupProcess
         * removes it; processName holds the target process name and is matched against dying
         * processes.
         */
        public PendingBroadcast(int userId, String processName, Intent intent, PendingResultInfo result) {
            this.userId = userId;
            this.processName = processName;
            this.intent = intent;
            this.pendingResult = result;
        }

        public String processName;
        public int userId;
        public Intent intent;
        public PendingResultInfo pendingResult;
    }

    /**
     * ProcessRecord
     */
    public static final class ProcessRecord {
        /**
         * Uptime in ms, set by scheduleProcessCheck and refreshed by reportIdleProcesses each time
         * the process is re-reported.
         */
        public long lastActiveTime = 0;

        /**
         * A record made by startProcess starts with pid 0 and no client; registerClient supplies
         * both before the record is put into any table.
         */
        public ProcessRecord(int pid, int vuid, int vpid) {
            this.pid = pid;
            this.vuid = vuid;
            this.vpid = vpid;
            this.client = null;
            packageNames = new HashSet<>();
            initPackage = null;
            processName = null;
            receivers = new HashMap<>();
            connectionBinders = new HashSet<>();
        }

        /**
         * Dynamic receivers the process registered, binder token to filter; canReceiveBroadcast
         * consults them before it sends an implicit broadcast.
         */
        public Map<IBinder, IntentFilter> receivers;
        /**
         * Service-connection binders this process holds as a caller; when it dies they are removed
         * from every VpidRecord so the slots they reserved can be freed.
         */
        public Set<IBinder> connectionBinders;
        /**
         * Starts with initPackage; getProcessVPid adds each further package that is routed to the
         * same process, and a force-stop of any one of these packages kills the whole process.
         */
        public Set<String> packageNames;
        public int vuid;
        public int pid;
        /**
         * Slot in the proxy pool, 0 to 23 for processes started here, and the key in
         * processesByVpid; vuid is the virtual user and the key in processesByUser.
         */
        public int vpid;
        public IAltClient client;
        public String initPackage;
        public String processName;
        /**
         * Set once the record has been taken out of the tables by a force-stop, a user stop or
         * death cleanup.
         */
        public boolean marked = false;

        public boolean hasStartedActivity = false; //标识有启动的Activity

        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("AltProcessRecord{");
            builder.append("vuid=").append(vuid);
            builder.append(", pid=").append(pid);
            builder.append(", vpid=").append(vpid);
            builder.append(", initPackage='").append(initPackage).append('\'');
            builder.append(", processName='").append(processName).append('\'');
            builder.append(", marked=").append(marked);
            builder.append('}');
            return builder.toString();
        }
    }

    /**
     * VpidRecord
     */
    public static class VpidRecord {

        /**
         * Reserves a vpid for one user and process name while any service connection into that
         * process is still open, so startProcess and allocateVpid hand the same slot back when the
         * process restarts and refuse it to any other process.
         */
        public String processName;
        public Set<IBinder> binders;
        public int vpid;
        public int vuid;

        public VpidRecord() {

        }

        /**
         * Copies the identity of the process; the binder set starts empty and is filled by
         * addBinderRecord.
         */
        public VpidRecord(ProcessRecord process) {
            vpid = process.vpid;
            vuid = process.vuid;
            processName = process.processName;
            binders = new HashSet<>();
        }

        /**
         * Joins the name and slot, for example "com.a:remote" with vpid 3 gives "com.a:remote_p3".
         */
        private static String makeProcessKey(String processName, int vpid) {
            return processName + "_p" + vpid;
        }

        /**
         * If a base.apk for the context's package exists under the sandbox folder on external
         * storage, optimizes it into base.odex under the hosted package's cache, then records an
         * override for the app's primary dex in dexes. A missing source deletes any old output and
         * leaves the list alone; any failure during optimization prints the error and returns with
         * the list unchanged.
         */
        private static void loadOverrideDex(Context context, List<AltDexOverride> dexes) {
            String odex;
            String odexSrc = String.format("/sdcard/sandbox/%s/base.apk", context.getPackageName());
            String odexDst = String.format("/data/data/%s/cache/%s/base.odex", AltClientImpl.getHostedPackage(), context.getPackageName());
            File odexFile = new File(odexSrc);
            File outFile = new File(odexDst);
            if (odexFile.exists()) {
                try {
                    File parent = outFile.getParentFile();
                    parent.mkdirs();

                    // loadDex writes the optimized file to odexDst; the DexFile is closed straight
                    // away, and whether the output file now exists is the only check of success.
                    DexFile dexFile = DexFile.loadDex(odexSrc, odexDst, 0);
                    dexFile.close();

                    // After this swap odex holds the apk path and odexSrc holds the optimized
                    // output path; those are the values stored in the override below.
                    if (outFile.exists()) {
                        odex = odexSrc;
                        odexSrc = odexDst;
                    } else {
                        throw new IOException("Odex File " + odexDst + " not found");
                    }
                } catch (Exception e) {

                    e.printStackTrace();

                    return;
                }
            } else {
                outFile.delete();
                return;
            }

            AltDexOverride dex = null;

            String primaryDex = context.getApplicationInfo().publicSourceDir;

            // Looks for an entry already made for the primary dex, so repeated calls update one
            // entry instead of adding duplicates.
            for (int i = 0; i < dexes.size(); i++) {
                if (TextUtils.equals(dexes.get(i).dexFile, primaryDex)) {
                    dex = dexes.get(i);
                    break;
                }
            }

            if (dex == null) {
                dex = new AltDexOverride(primaryDex, odex, odexSrc, null);

                dexes.add(dex);
            } else {
                // An existing entry keeps its dex path and only has its two override paths
                // replaced.
                dex.dexOverride = odex;
                dex.odexOverride = odexSrc;
            }

        }
    }

    private Context context;
    private AltPackageManager packageManager;
    private AltNotificationManager notificationManager;
    private AltDownloadManager downloadManager;
    private AltPersistentStorage persistentStorage;
    private AltBadgeManager badgeManager;
    private ServiceManager serviceManager;
    private AltAccountManager accountManager;
    private ResolverHost contentService;
    private AltLocationService locationService;

    /**
     * Virtual user id to ProcessKey to record. Its monitor is also the lock taken around
     * processesByVpid, runningPackagesByUser and vpidRecords, so code that reads those tables
     * together takes this lock.
     */
    private final SparseArray<Map<ProcessKey, ProcessRecord>> processesByUser;
    /**
     * Packages with at least one live process, per user; a package leaves the set when its last
     * process is removed, and an emptied set may be dropped.
     */
    private SparseArray<Set<String>> runningPackagesByUser;
    /**
     * The slot pool: an occupied vpid always has a key here, and startProcess and allocateVpid
     * treat any key present as taken.
     */
    private SparseArray<ProcessRecord> processesByVpid;

    /**
     * The record being launched by startProcess; registerClient fills in its client and pid when a
     * client registers with the matching vpid, and startProcess clears it on both success and
     * failure.
     */
    private ProcessRecord startingProcess;

    private ActivityManager activityManager;
    private JobSchedulerHook jobManager;
    private VirtualTaskManager activityStack;
    private AltCrashManager crashManager;

    private GmsSetupManager gmsManager;
    private ProcessDeathList deathList;

    private FinishTimeoutHandler handler;

    /**
     * Set during forceStopPackageInternal so that getProcessVPid returns ERROR_SELF_START instead
     * of restarting the package while its processes are being killed.
     */
    private String currentPackage;
    /**
     * The user being stopped by stopUserPackages, -1 otherwise; while it is set, getProcessVPid
     * refuses to start any process for that user.
     */
    private int forceStopUserId = -1;
    /**
     * Result token to pending broadcast; guarded by its own monitor and shared with
     * FinishTimeoutHandler on the broadcast thread.
     */
    private Map<IBinder, PendingBroadcast> pendingBroadcasts;

    /**
     * User to package to receiver class name to the StaticReceivers registered on the host
     * context; its monitor also guards enabledPackagesByUser.
     */
    private SparseArray<Map<String, Map<String, List<StaticReceiver>>>> receiversByUser;
    /**
     * Packages whose static receivers have been set up per user, including test-mode packages that
     * get none, so isPackageRegistered prevents a second registration.
     */
    private SparseArray<Set<String>> enabledPackagesByUser;
    /**
     * Vpid to reservation, kept while service connections into that slot remain open.
     */
    private SparseArray<VpidRecord> vpidRecords;

    private SettingsCache settingsManager;
    private AltOtherObserverManager otherObserverManager;
    private PendingIntentManager pendingIntentCache;
    /**
     * Provider clients held per user between addHiddenForegroundService and
     * removeHiddenForegroundService.
     */
    private Map<Integer, ContentProviderClient> hiddenClients = new HashMap<>();
    private List<AltPackageStatsObserver> statsObservers;

    /**
     * Bound to the main looper; it carries only the idle-process report message.
     */
    private ProcessCheckHandler launchCheckHandler;
    private ProcessController usageTracker;

    /**
     * ProcessCheckHandler
     */
    final class ProcessCheckHandler extends Handler {

        private AltActivityManager owner = AltActivityManager.this;

        public ProcessCheckHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                owner.reportIdleProcesses();
                break;
            }
        }
    }

    /**
     * Order matters: the receiver white-list patch and the broadcast thread come first, the tables
     * and managers are built next, the managers get systemReady calls in a fixed order, and only
     * then are static receivers restored and the delayed wake-up and mock start posted.
     */
    private AltActivityManager(Context context) {

        AltClientImpl.create(-1).attach(context);

        // Found through reflection wrappers: when the receiver-resource object exists, the host
        // package is put first in its white-list and existing entries are kept after it. The N
        // form stores a List, the M form an array, and the oldest form clears the whole config
        // instead.
        if (HWLoadedApk.Class != null && context.getApplicationContext() instanceof Application) {
            Application app = (Application) context.getApplicationContext();
            Context base = app.getBaseContext();
            Object contentImplPackageInfo = ContextImpl.mPackageInfo.get(base);
            if (contentImplPackageInfo != null) {
                Object receiverResource = HWLoadedApk.mReceiverResource.get(contentImplPackageInfo);
                if (receiverResource != null) {
                    // When the N wrapper class is missing, even on N or later, control falls
                    // through to the M branch and then the oldest branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ReceiverResourceN.Class != null) {
                        if (ReceiverResourceN.Class.isAssignableFrom(receiverResource.getClass())) {

                            List<String> old = ReceiverResourceN.mWhiteList.get(receiverResource);
                            List<String> whiteList = new ArrayList<>();

                            whiteList.add(context.getPackageName());

                            if (old != null) {
                                whiteList.addAll(old);
                            }

                            ReceiverResourceN.mWhiteList.set(receiverResource, whiteList);

                        }
                    } else if (ReceiverResourceM.Class != null) {
                        if (ReceiverResourceM.Class.isAssignableFrom(receiverResource.getClass())) {

                            String[] old = ReceiverResourceM.mWhiteList.get(receiverResource);
                            List<String> whiteList = new ArrayList<>();

                            whiteList.add(context.getPackageName());

                            if (old != null) {
                                for (String o : old) whiteList.add(o);
                            }

                            ReceiverResourceM.mWhiteList.set(receiverResource, whiteList.toArray(new String[whiteList.size()]));

                        }
                    } else if (ReceiverResourceLP.Class != null) {
                        // 针对低版本，改为直接让全部广播都接收
                        ReceiverResourceLP.mResourceConfig.set(receiverResource, null);
                    }
                }
            }
        }

        // One looper is shared by FinishTimeoutHandler, every StaticReceiver callback (registered
        // with that handler) and the package manager's systemReady.
        HandlerThread broadcastThread = new HandlerThread("BroadcastThread");
        broadcastThread.start();

        this.context = context;
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        processesByUser = new SparseArray<>();
        deathList = new ProcessDeathList();
        processesByVpid = new SparseArray<>();
        receiversByUser = new SparseArray<>();
        enabledPackagesByUser = new SparseArray<>();
        MyUtils.isGmsSupport(this.context, true);
        serviceManager = ServiceManager.getInstance();
        gmsManager = new GmsSetupManager(this);
        packageManager = new AltPackageManager(context, this);
        notificationManager = new AltNotificationManager(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Left null below Lollipop, where the platform has no JobScheduler.
            jobManager = new JobSchedulerHook(this.context);
        }
        startingProcess = null;
        pendingBroadcasts = new HashMap<>();
        handler = new FinishTimeoutHandler(broadcastThread.getLooper());
        statsObservers = new ArrayList<>();
        runningPackagesByUser = new SparseArray<>();
        vpidRecords = new SparseArray<>();
        settingsManager = new SettingsCache(this);

        SharedPreferencesHelper pref = SharedPreferencesHelper.getInstance();
        // A stored preference always wins; on first run the application's callback decides and the
        // answer is saved, so setLowMemoryMode only takes effect the next time this constructor
        // runs.
        if (pref.contains("lowMemoryMode")) {
            Configuration.LOW_MEMORY_MODE = pref.getBoolean("lowMemoryMode", false);
        } else {
            IEngineCallBack callBack = (IEngineCallBack) AltApplication.getApplication();
            if (callBack != null) {
                Configuration.LOW_MEMORY_MODE = callBack.isLowMemoryMode();
            }
            pref.setBoolean("lowMemoryMode", Configuration.LOW_MEMORY_MODE);
        }
        final boolean bLowMemoryMode = Configuration.LOW_MEMORY_MODE;
        if (!Configuration.LOW_MEMORY_MODE) {
            // Extra binder threads join the pool only when low-memory mode is off.
            for (int i = 0; i < Configuration.EXTRA_BINDER_THREAD_COUNT; ++i) {
                new BinderThread(i).start();
            }
        }

        activityStack = new VirtualTaskManager(this);
        accountManager = new AltAccountManager(context, this, packageManager);
        contentService = new ResolverHost(context, this, packageManager);
        pendingIntentCache = new PendingIntentManager();
        launchCheckHandler = new ProcessCheckHandler(Looper.getMainLooper());
        crashManager = AltCrashManager.getInstance(this.context);
        crashManager.initService(this);
        usageTracker = new ProcessController();
        downloadManager = AltDownloadManager.getInstance(this);
        new AltPersistentStorage(serviceManager);
        otherObserverManager = new AltOtherObserverManager(this);
        badgeManager = new AltBadgeManager(this);
        // The managers are built above and only started here, so each systemReady call can rely on
        // the others already existing.
        gmsManager.initPackageManager();
        packageManager.systemReady(broadcastThread.getLooper());
        accountManager.systemReady();
        downloadManager.systemReady();
        contentService.systemReady();
        badgeManager.systemReady();
        locationService = new AltLocationService(this);
        // In normal mode, static receivers of persistent packages that have run before are
        // registered again, and one second later every user gets a BOOT_COMPLETED through
        // wakeupApps on the broadcast thread.
        if (!Configuration.LOW_MEMORY_MODE) {
            restoreLaunchedPackages();
            final AltActivityManager tmp = this;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tmp.wakeupApps(true);
                }
            }, 1000);
        }

        // When the "com.mock" test package is installed, its service is started for every user one
        // second after construction.
        if (packageManager.isTestmodePackage("com.mock")) {
            final AltActivityManager tmp = this;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tmp.startMockPackages();
                }
            }, 1000);
        }
    }

    /**
     * Returns 0, including for the "com.mock" package, which is never stopped, or ERROR_NO_USER
     * when the user has no processes, in which case receivers, notifications and stop state are
     * left alone. currentPackage is set first and cleared in the finally block, so getProcessVPid
     * cannot restart the package while this runs.
     */
    private int forceStopPackageInternal(int userId, String pkg) {
        try {
            if (TextUtils.equals(pkg, "com.mock")) {
                return 0;
            }

            currentPackage = pkg;
            Set<ProcessRecord> processes = new HashSet<>();

            synchronized (processesByUser) {
                Map<ProcessKey, ProcessRecord> records = processesByUser.get(userId);
                if (records == null) {
                    return ERROR_NO_USER;
                }

                // A process is removed if it hosts the package at all, so other packages sharing
                // that process die with it, although only this package leaves the running set.
                Iterator<ProcessRecord> iterator = records.values().iterator();
                while (iterator.hasNext()) {
                    ProcessRecord process = iterator.next();
                    if (process.packageNames.contains(pkg)) {
                        // The death callback is unregistered before the kill, so cleanupProcess
                        // does not run a second time for a record already removed here.
                        deathList.unregister(process.client);
                        processesByVpid.remove(process.vpid);
                        process.marked = true;
                        iterator.remove();
                        processes.add(process);
                    }
                }

                Set<String> running = runningPackagesByUser.get(userId);
                if (running != null) {
                    running.remove(pkg);
                }

                activityStack.scheduleCleanup();
            }

            synchronized (receiversByUser) {
                if (isPackageRegistered(userId, pkg)) {
                    if (!WhiteLists.isStaticReceiverPersistent(pkg)) {
                        unregisterStaticReceivers(userId, pkg);
                    }
                }
            }

            // Every client is told to prepare before any process is killed; a client that fails to
            // answer is killed anyway.
            for (ProcessRecord process : processes) {
                try {
                    process.client.prepareForceStop();
                } catch (RemoteException e) {

                }
            }

            for (ProcessRecord process : processes) {
                Process.killProcess(process.pid);
            }

            cancelPackageNotifications(userId, pkg);

            packageManager.setPackageStopState(userId, pkg, true);
        } finally {
            currentPackage = null;
        }

        return 0;
    }

    /**
     * A null set stops every process of the user; otherwise only processes that host at least one
     * listed package are stopped. forceStopUserId blocks restarts until the finally block, which
     * also runs on the ERROR_NO_USER return.
     */
    private int stopUserPackages(int userId, Set<String> packages) {
        try {
            forceStopUserId = userId;
            Set<ProcessRecord> targets = new HashSet<>();
            Set<String> pkgList = new HashSet<>();

            synchronized (processesByUser) {
                Map<ProcessKey, ProcessRecord> records = processesByUser.get(userId);
                if (records == null) {
                    return ERROR_NO_USER;
                }
                for (ProcessRecord record : records.values()) {
                    if (packages != null) {
                        boolean ok = true;
                        for (String pkg : record.packageNames) {
                            if (packages.contains(pkg)) {
                                ok = false;
                                break;
                            }
                        }
                        if (ok) {
                            continue;
                        }
                    }

                    // Processes started for the "com.mock" package are skipped and stay
                    // registered.
                    if (!TextUtils.equals(record.initPackage, "com.mock")) {
                        targets.add(record);
                        pkgList.addAll(record.packageNames);
                        deathList.unregister(record.client);
                        processesByVpid.remove(record.vpid);
                        record.marked = true;
                    }
                }
                // Removing through the values view drops each map entry whose record was
                // collected; an empty user map is then removed so processesByUser keys list only
                // users that still have processes.
                records.values().removeAll(targets);
                if (records.size() == 0) {
                    processesByUser.remove(userId);
                }

                Set<String> running = runningPackagesByUser.get(userId);
                if (running != null) {
                    running.removeAll(pkgList);
                    if (running.size() == 0) {
                        runningPackagesByUser.remove(userId);
                    }
                }

                for (String packageName : pkgList) {
                    cancelPackageNotifications(userId, packageName);
                }

                activityStack.scheduleCleanup();
            }

            // Receiver teardown runs after the process lock is released, taking the receiver lock
            // for each package in turn.
            for (String packageName : pkgList) {
                synchronized (receiversByUser) {
                    if (isPackageRegistered(userId, packageName)) {
                        if (!WhiteLists.isStaticReceiverPersistent(packageName)) {
                            unregisterStaticReceivers(userId, packageName);
                        }
                    }
                }
            }

            for (ProcessRecord process : targets) {
                try {
                    process.client.prepareForceStop();
                } catch (RemoteException e) {

                }
            }

            for (ProcessRecord process : targets) {
                Process.killProcess(process.pid);
            }

            // Every package that lived in a stopped process is marked stopped and reported to
            // observers, whether or not its processes were the target.
            for (String packageName : pkgList) {
                packageManager.setPackageStopState(userId, packageName, true);
                notifyPackageState(userId, packageName, false);
            }
        } finally {
            forceStopUserId = -1;
        }

        return 0;
    }

    /**
     * Linear scan of the slot pool with no lock of its own.
     */
    private ProcessRecord findProcessByPid(int pid) {
        for (int i = 0; i < processesByVpid.size(); i++) {
            ProcessRecord process = processesByVpid.valueAt(i);
            if (process != null && process.pid == pid) {
                return process;
            }
        }
        return null;
    }

    /**
     * Compares binder identity through asBinder, since two proxies for the same remote client can
     * be different objects; every call in this class is made while holding the processesByUser
     * lock.
     */
    private ProcessRecord findProcessByClient(int userId, IAltClient client) {
        if (client == null) {
            return null;
        }

        Map<ProcessKey, ProcessRecord> records = processesByUser.get(userId);
        if (records == null) {
            return null;
        }

        for (ProcessRecord record : records.values()) {
            if (record.client.asBinder() == client.asBinder()) {
                return record;
            }
        }

        return null;
    }

    /**
     * Builds the key through createProcessKey, so a package with a shared user id finds the
     * process started under that id.
     */
    private ProcessRecord findProcessRecord(int userId, String initPackage, String processName) {
        Map<ProcessKey, ProcessRecord> records = processesByUser.get(userId);
        if (records == null) {
            return null;
        }

        ProcessKey key = createProcessKey(initPackage, processName);
        return records.get(key);
    }

    /**
     * Slot choice: the first pass marks every reserved vpid and reuses the reservation that
     * matches this user and process name; without one, the lowest slot from 0 to 23 that is
     * neither occupied nor reserved is taken. Example: occupied 0 and 1 and a reservation on 2 for
     * another process give 3. With no free slot the result is null. The caller holds the
     * processesByUser lock.
     */
    private ProcessRecord startProcess(int vuid, String initPackage, String processName, String reason) {
        ProcessRecord process;
        int vpid = -1;

        {
            BitSet vpidMap = new BitSet(24);
            vpidMap.clear();
            for (int i = 0; i < vpidRecords.size(); i++) {
                VpidRecord record = vpidRecords.valueAt(i);
                vpidMap.set(record.vpid);
                if ((record.vuid == vuid) && (TextUtils.equals(record.processName, processName))) {
                    vpid = record.vpid;
                    break;
                }
            }

            if (vpid >= 0) {
            } else {
                for (int i = 0; i < 24; i++) {
                    if ((processesByVpid.indexOfKey(i) < 0) && (!vpidMap.get(i))) {
                        vpid = i;
                        break;
                    }
                }
            }
        }

        if (vpid < 0) {
            process = null;
        } else {
            boolean success = false;
            long start = System.currentTimeMillis();

            // registerClient fills in this record's client and pid when the new process registers
            // with the same vpid.
            startingProcess = new ProcessRecord(0, vuid, vpid);
            startingProcess.processName = processName;
            startingProcess.initPackage = initPackage;
            startingProcess.packageNames.add(initPackage);

            // Two attempts. Success needs createProcess to return true and a client to have
            // registered; after a failure, orphan processes and any process still holding this
            // slot's name are killed before the retry.
            for (int i = 0; i < 2; i++) {
                if (IntentMaker.createProcess(context, vpid) && (startingProcess.client != null)) {
                    success = true;
                    //success 的情况下
                    Map<String, String> appStartInfo = new HashMap<>();
                    appStartInfo.put("pkg", initPackage);//启动的程序

                    // The elapsed launch time is reported as text, for example a start at 1000 ms
                    // and a finish at 1350 ms give "350".
                    long finish = System.currentTimeMillis();
                    long time = finish - start;
                    appStartInfo.put("time", time + "");//耗时

                    if (sUICallBack != null) {
                        sUICallBack.reportUserData(1, appStartInfo);
                    }

                    break;
                } else {
                    //杀死该vpid下的进程 继续重试创建
                    NativeUtils.nativeKillOrphans(false);
                    killRunningProcess(vpid);
                }
            }

            // startingProcess is cleared on both paths, so a client that registers late with this
            // vpid no longer matches registerClient's first branch.
            if (!success) {
                process = null;
                startingProcess = null;
            } else {
                process = startingProcess;
                startingProcess = null;

                // Only a successful launch enters the tables: the user map, the death list with
                // the record as cookie, the slot pool, and the idle check schedule.
                Map<ProcessKey, ProcessRecord> records = processesByUser.get(vuid);
                if (records == null) {
                    records = new HashMap<>();
                    processesByUser.put(vuid, records);
                }
                records.put(createProcessKey(initPackage, process.processName), process);
                deathList.register(process.client, process);
                processesByVpid.put(process.vpid, process);

                scheduleProcessCheck(process);
            }
        }

        return process;
    }

    /**
     * Example: packages "a" and "b" that both declare shared user id "s" and run process "p" both
     * map to key ("p", "s") and share one record.
     */
    private ProcessKey createProcessKey(String initPackage, String processName) {
        String shareUid = packageManager.getShareUserId(initPackage);
        String pkg = shareUid != null ? shareUid : initPackage;
        return new ProcessKey(processName, pkg);
    }

    private void startMockPackages() {
        int[] users = packageManager.getUsers();
        for (int userId : users) {
            startMockPackage(userId, "com.mock");
        }
    }

    /**
     * Only the "com.android.vending.INSTALL_REFERRER" action is passed on to the UI callback,
     * along with the receiving component.
     */
    private static void reportInstallReferrerIfNeeded(int userId, ComponentName componentName, Intent intent) {
        if (TextUtils.equals(intent.getAction(), "com.android.vending.INSTALL_REFERRER")) {

            IUICallBack uiCallBack = getUICallBack();

            if (uiCallBack != null)
                uiCallBack.reportInstallReferrer(userId, componentName, intent);
        }
    }

    @SuppressWarnings("all")
    private void notifyPackageState(int userId, String packageName, boolean active) {
        synchronized (statsObservers) {
            for (AltPackageStatsObserver observer : statsObservers) {
                if (active) {
                    observer.onPackageStarted(userId, packageName);
                } else {
                    observer.onPackageStopped(userId, packageName);
                }
            }
        }
    }

    /**
     * Carries out the same receiver white-list patch as the constructor, for any context passed
     * in.
     */
    private static void addSelfToReceiverWhiteList(Context context) {

        if (HWLoadedApk.Class != null && context.getApplicationContext() instanceof Application) {
            Application app = (Application) context.getApplicationContext();
            Context base = app.getBaseContext();
            Object contentImplPackageInfo = ContextImpl.mPackageInfo.get(base);
            if (contentImplPackageInfo != null) {
                Object receiverResource = HWLoadedApk.mReceiverResource.get(contentImplPackageInfo);
                if (receiverResource != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ReceiverResourceN.Class != null) {
                        if (ReceiverResourceN.Class.isAssignableFrom(receiverResource.getClass())) {

                            List<String> old = ReceiverResourceN.mWhiteList.get(receiverResource);
                            List<String> whiteList = new ArrayList<>();

                            whiteList.add(context.getPackageName());

                            if (old != null) {
                                whiteList.addAll(old);
                            }

                            ReceiverResourceN.mWhiteList.set(receiverResource, whiteList);

                        }
                    } else if (ReceiverResourceM.Class != null) {
                        if (ReceiverResourceM.Class.isAssignableFrom(receiverResource.getClass())) {

                            String[] old = ReceiverResourceM.mWhiteList.get(receiverResource);
                            List<String> whiteList = new ArrayList<>();

                            whiteList.add(context.getPackageName());

                            if (old != null) {
                                for (String o : old) whiteList.add(o);
                            }

                            ReceiverResourceM.mWhiteList.set(receiverResource, whiteList.toArray(new String[whiteList.size()]));

                        }
                    } else if (ReceiverResourceLP.Class != null) {
                        // 针对低版本，改为直接让全部广播都接收
                        ReceiverResourceLP.mResourceConfig.set(receiverResource, null);
                    }
                }
            }
        }
    }

    /**
     * Removes the binder from every reservation; a reservation left empty is dropped, freeing its
     * vpid, and i-- makes up for the shift caused by removeAt.
     */
    private void removeBinderFromRecords(IBinder binder) {
        for (int i = 0; i < vpidRecords.size(); i++) {
            VpidRecord record = vpidRecords.valueAt(i);
            record.binders.remove(binder);
            if (record.binders.size() == 0) {
                vpidRecords.removeAt(i);
                i--;
            }
        }
    }

    /**
     * Reserves the target process's slot for as long as this binder stays recorded.
     */
    private void addBinderRecord(IBinder binder, ProcessRecord process) {
        VpidRecord record = vpidRecords.get(process.vpid);
        if (record == null) {
            record = new VpidRecord(process);
            vpidRecords.put(process.vpid, record);
        }
        record.binders.add(binder);
    }

    /**
     * Marks the process active now and posts one report one day ahead only when none is pending;
     * reportIdleProcesses then keeps rescheduling itself.
     */
    private void scheduleProcessCheck(ProcessRecord process) {
        process.lastActiveTime = SystemClock.uptimeMillis();
        if (!launchCheckHandler.hasMessages(MSG_REPORT_IDLE_PROCESSES)) {
            launchCheckHandler.sendEmptyMessageDelayed(MSG_REPORT_IDLE_PROCESSES, ONE_DAY_MILLIS);
        }
    }

    /**
     * Negative values, including the ERROR codes, give null without a table lookup.
     */
    private ProcessRecord findProcessByVpid(int vpid) {
        return vpid < 0 ? null : processesByVpid.get(vpid);
    }

    /**
     * Re-reports to the UI each process that has been active for about a day, then schedules the
     * next run for the oldest timestamp plus a day. Example: now 100,000,000 gives threshold
     * 13,603,000; a process at 10,000,000 is reported and set to now, one at 50,000,000 is not,
     * and the next run is at 136,400,000. The 3000 ms slack lets a message that fires slightly
     * early still count. With no processes nothing is scheduled until scheduleProcessCheck runs
     * again.
     */
    private void reportIdleProcesses() {
        synchronized (processesByUser) {
            long nextCheckTime = -1;
            ProcessRecord process;
            int i = 0;
            int length = processesByVpid.size();

            final long checkThreshold = SystemClock.uptimeMillis() - ONE_DAY_MILLIS + 3000;

            while (i < length) {
                //获取进程记录
                process = processesByVpid.valueAt(i);
                if (process != null) {
                    //最后激活时间不晚于checkThreshold时，重新上报该进程
                    if (process.lastActiveTime <= checkThreshold) {
                        if (!TextUtils.isEmpty(process.initPackage)) {
                            // The name reported is the init package, else the first package in the
                            // set, else the process name; the true flag limits the call to the UI
                            // report.
                            reportAppProcessStart(process.vuid, process.vpid, process.pid, process.initPackage, true);
                        } else if (process.packageNames != null && process.packageNames.size() > 0) {
                            reportAppProcessStart(process.vuid, process.vpid, process.pid, process.packageNames.iterator().next(), true);
                        } else {
                            reportAppProcessStart(process.vuid, process.vpid, process.pid, process.processName, true);
                        }

                        process.lastActiveTime = SystemClock.uptimeMillis();
                    }
                    if (nextCheckTime <= 0) {
                        nextCheckTime = process.lastActiveTime;
                    } else if (nextCheckTime > process.lastActiveTime) {
                        nextCheckTime = process.lastActiveTime;
                    }
                }
                ++i;
            }

            if (nextCheckTime > 0) {
                launchCheckHandler.removeMessages(MSG_REPORT_IDLE_PROCESSES);
                launchCheckHandler.sendEmptyMessageAtTime(MSG_REPORT_IDLE_PROCESSES, nextCheckTime + ONE_DAY_MILLIS);
            }
        }
    }

    /**
     * FinishTimeoutHandler
     */
    final class FinishTimeoutHandler extends Handler {

        private AltActivityManager owner = AltActivityManager.this;

        public FinishTimeoutHandler(Looper looper) {
            super(looper);
        }

        /**
         * msg.obj is the result token. Whichever of this handler and finishBroadcast removes the
         * entry first is the one that finishes it, so a broadcast is finished at most once through
         * these two paths.
         */
        @Override
        public final void handleMessage(Message msg) {
            PendingBroadcast record;
            synchronized (owner.pendingBroadcasts) {
                record = owner.pendingBroadcasts.remove(msg.obj);
            }
            if (record != null) {
                record.pendingResult.getPendingResult().finish();
            }
        }
    }

    private void cancelPackageNotifications(int userId, String packageName) {
        notificationManager.handleCancelAll(userId, packageName, true);
    }

    /**
     * Runs from the death list and is also reached by direct calls. Records are removed under the
     * process lock first; packages left with no process are then unregistered, marked stopped and
     * reported outside it; finally pending broadcasts aimed at this process are finished and their
     * timeouts cancelled.
     */
    private void cleanupProcess(ProcessRecord process) {
        if (process == null) {
            return;
        }

        process.marked = true;

        activityStack.scheduleCleanup();

        if (process.client != null) {
            notificationManager.onProcessDead(process.client.asBinder());
        }

        Set<String> lruList = new HashSet<>();
        synchronized (processesByUser) {
            deathList.unregister(process.client);
            processesByVpid.remove(process.vpid);

            Map<ProcessKey, ProcessRecord> records = processesByUser.get(process.vuid);
            if (records != null) {
                records.remove(createProcessKey(process.initPackage, process.processName));
                if (records.size() == 0) {
                    processesByUser.remove(process.vuid);
                }
            }

            Set<String> packageNames = runningPackagesByUser.get(process.vuid);
            for (String packageName : process.packageNames) {
                // This record is already out of the user map here, so hasProcessForPackage sees
                // only the other processes.
                if (!hasProcessForPackage(process.vuid, packageName)) {
                    if (packageNames != null) {
                        packageNames.remove(packageName);
                    }
                    lruList.add(packageName);
                }
            }

            // Connections this process held as a caller no longer reserve their target slots.
            if (process.connectionBinders.size() > 0) {
                removeBindersFromRecords(process.connectionBinders);
            }
        }

        for (String packageName : lruList) {
            synchronized (receiversByUser) {
                if (isPackageRegistered(process.vuid, packageName)) {
                    if (!WhiteLists.isStaticReceiverPersistent(packageName)) {
                        unregisterStaticReceivers(process.vuid, packageName);
                    }
                }
            }

            packageManager.setPackageStopState(process.vuid, packageName, true);
            notifyPackageState(process.vuid, packageName, false);
        }

        synchronized (pendingBroadcasts) {
            Iterator<Map.Entry<IBinder, PendingBroadcast>> iterator = pendingBroadcasts.entrySet().iterator();
            PendingBroadcast pb;
            while (iterator.hasNext()) {
                Map.Entry<IBinder, PendingBroadcast> entry = iterator.next();
                pb = entry.getValue();
                // Pending broadcasts are matched by target process name and user, since
                // PendingBroadcast does not keep the record itself.
                if ((process.processName.equals(pb.processName))
                        && (process.vuid == pb.userId)) {
                    iterator.remove();
                    handler.removeMessages(0, entry.getKey());
                    pb.pendingResult.getPendingResult().finish();
                }
            }
        }
    }

    private void removeBindersFromRecords(Collection<IBinder> binders) {
        for (int i = 0; i < vpidRecords.size(); i++) {
            VpidRecord record = vpidRecords.valueAt(i);
            record.binders.removeAll(binders);
            if (record.binders.size() == 0) {
                vpidRecords.removeAt(i);
                i--;
            }
        }
    }

    @SuppressWarnings("all")
    private void restoreLaunchedPackages() {
        SparseArray<List<String>> pkgs = packageManager.getAllPackages();
        AltAppLaunchInfo appLaunchInfo = AltAppLaunchInfo.getInstance(context);
        synchronized (receiversByUser) {
            for (int i = 0; i < pkgs.size(); ++i) {
                int userId = pkgs.keyAt(i);
                List<String> pkgNames = pkgs.valueAt(i);
                for (String pkg : pkgNames) {
                    if (WhiteLists.isStaticReceiverPersistent(pkg)) {
                        if (appLaunchInfo.isAppLaunched(userId, pkg)) {
                            registerStaticReceivers(userId, pkg);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the slot to its proxy process name and kills every running process with that name under
     * the host uid; a slot with no name is skipped.
     */
    private void killRunningProcess(int vpid) {
        String procName = IntentMaker.getProcessName(context, vpid);
        if (procName == null) {
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                if (TextUtils.equals(procName, procInfo.processName)
                        && procInfo.uid == Process.myUid()) {
                    Process.killProcess(procInfo.pid);
                }
            }
        }
    }

    /**
     * Scans every record of the user; the caller holds the processesByUser lock.
     */
    private boolean hasProcessForPackage(int userId, String packageName) {
        Map<ProcessKey, ProcessRecord> records = processesByUser.get(userId);
        if (records != null) {
            Iterator<ProcessRecord> iterator = records.values().iterator();
            while (iterator.hasNext()) {
                ProcessRecord process = iterator.next();
                if (process.packageNames.contains(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same slot rule as startProcess without starting anything: a matching reservation first, else
     * the lowest slot that is neither occupied nor reserved, else -1.
     */
    private int allocateVpid(int userId, String processName) {
        BitSet vpidMap = new BitSet(24);
        vpidMap.clear();
        for (int i = 0; i < vpidRecords.size(); i++) {
            VpidRecord record = vpidRecords.valueAt(i);
            vpidMap.set(record.vpid);
            if (record.vuid == userId && TextUtils.equals(record.processName, processName)) {
                return record.vpid;
            }
        }
        for (int i = 0; i < 24; i++) {
            if ((processesByVpid.indexOfKey(i) < 0) && (!vpidMap.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private Intent createNotificationRemoverIntent() {
        return new Intent(context, ServiceNotificationRemover.class);
    }

    /**
     * Reads the kernel's oom_score_adj for the pid; a value of 0 or below counts as foreground, so
     * "0" gives true and "200" gives false. Any read or parse failure, such as a process that has
     * already exited, gives false.
     */
    private static boolean isForegroundPid(int pid) {
        boolean result = false;
        try {
            String path = "/proc/" + pid + "/oom_score_adj";
            BufferedReader reader = new BufferedReader(new FileReader(path));
            String nice = reader.readLine();
            reader.close();
            if (Integer.parseInt(nice) <= 0) {
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * The caller holds the receiversByUser lock.
     */
    private boolean isPackageRegistered(int userId, String packageName) {
        Set<String> packages = enabledPackagesByUser.get(userId);
        return (packages != null) ? packages.contains(packageName) : false;
    }

    /**
     * StaticReceiver
     */
    final class StaticReceiver extends BroadcastReceiver {

        /**
         * Each instance serves one receiver component of one guest package for one user; a
         * component gets one instance for its private action and one for each of its filters.
         */
        private AltActivityManager manager = AltActivityManager.this;
        private int userId;
        private AltReceiverInfoCache cache;

        private StaticReceiver(int userId, AltReceiverInfoCache cache) {
            this.userId = userId;
            this.cache = cache;
        }

        /**
         * Runs on the broadcast thread. The broadcast is held open with goAsync only for packages
         * that are not stopped or are on the persistent list; the pending result is finished here
         * at once when forwarding fails, and otherwise by finishBroadcast, the timeout or process
         * death.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ((intent.getFlags() & Intent.FLAG_RECEIVER_REGISTERED_ONLY) != 0) {
                return;
            }

            // The sticky value replayed at registration is skipped, so a manifest receiver is not
            // woken by old state.
            if (isInitialStickyBroadcast()) {
                return;
            }

            // A proxy broadcast is unwrapped only when it is for this user and any creator or
            // component it names matches this receiver; a mismatch drops it.
            IntentMaker.DecodedBroadcast decoded = IntentMaker.decodeBroadcastIntent(intent);
            if (decoded != null) {
                if ((decoded.uid != userId) || ((decoded.creator != null) && (!decoded.creator.equals(cache.componentName.getPackageName())))
                        || ((decoded.component != null) && (!decoded.component.equals(cache.componentName)))) {
                    return;
                }
                intent = decoded.intent;
            }

            if ((intent.getAction() != null) && BlackLists.shouldBlockBroadcastAction(intent.getAction())) {
                return;
            }

            String packageName = cache.componentName.getPackageName();

            if (manager.isPackageRunning(userId, packageName) || WhiteLists.isStaticReceiverPersistent(packageName)) {
                PendingResult result = goAsync();
                PendingResultInfo info = new PendingResultInfo(result);

                if (!manager.forwardBroadcastAsUser(userId, cache.componentName, cache.processName, info, intent)) {
                    result.finish();
                }
            }
        }
    }

    /**
     * The package is marked enabled before the test-mode return, so a test package counts as
     * registered without getting receivers. Each receiver component gets one receiver on a private
     * action built from its names, used for explicit broadcasts, plus one per non-null filter. The
     * caller holds the receiversByUser lock.
     */
    private void registerStaticReceivers(int userId, String packageName) {
        Set<String> packages = enabledPackagesByUser.get(userId);
        if (packages == null) {
            packages = new HashSet<>();
            enabledPackagesByUser.put(userId, packages);
        }
        packages.add(packageName);

        if (packageManager.isTestmodePackage(packageName)) {
            return;
        }

        Map<String, Map<String, List<StaticReceiver>>> receivers = receiversByUser.get(userId);
        if (receivers == null) {
            receivers = new HashMap<String, Map<String, List<StaticReceiver>>>();
            receiversByUser.put(userId, receivers);
        }

        Map<String, List<StaticReceiver>> mapForPackage = receivers.get(packageName);
        if (mapForPackage == null) {
            mapForPackage = new HashMap<String, List<StaticReceiver>>();
            receivers.put(packageName, mapForPackage);
        }

        List<AltReceiverInfoCache> pkgReceivers = packageManager.queryStaticReceivers(userId, packageName);
        // When the query returns null, the package stays enabled with an empty receiver map.
        if (pkgReceivers == null) {
            return;
        }

        for (AltReceiverInfoCache receiverCache : pkgReceivers) {
            List<StaticReceiver> receiverList = new ArrayList<>();
            {
                StaticReceiver receiver = new StaticReceiver(userId, receiverCache);

                // Example: package "com.a" with class "com.a.R" gives the action
                // "_sandbox_com.a_com.a.R_".
                IntentFilter intentFilter = new IntentFilter(String.format("_sandbox_%s_%s_",
                        receiverCache.componentName.getPackageName(),
                        receiverCache.componentName.getClassName()));
                context.registerReceiver(receiver, intentFilter, null, handler);

                receiverList.add(receiver);
            }

            if (receiverCache.intentFilters != null && receiverCache.intentFilters.length > 0) {
                for (int i = 0; i < receiverCache.intentFilters.length; i++) {
                    if (null == receiverCache.intentFilters[i]) continue;

                    StaticReceiver receiver = new StaticReceiver(userId, receiverCache);
                    receiverList.add(receiver);
                    // Protected actions are swapped for the replacement filter from the package
                    // manager; when none comes back, the manifest filter is used as it is.
                    IntentFilter intentFilter = packageManager.checkForProtectedActions(userId, receiverCache.intentFilters[i]);
                    context.registerReceiver(receiver, intentFilter != null ? intentFilter : receiverCache.intentFilters[i], null, handler);
                }
            }

            mapForPackage.put(receiverCache.componentName.getClassName(), receiverList);
        }
    }

    /**
     * Reverses registerStaticReceivers for one package and drops emptied user entries; an
     * unregisterReceiver failure for one receiver does not stop the rest.
     */
    private void unregisterStaticReceivers(int userId, String packageName) {
        Set<String> packages = enabledPackagesByUser.get(userId);
        if (packages != null) {
            packages.remove(packageName);
            if (packages.size() == 0) {
                enabledPackagesByUser.remove(userId);
            }
        }

        Map<String, Map<String, List<StaticReceiver>>> receivers = receiversByUser.get(userId);
        if (receivers != null) {
            Map<String, List<StaticReceiver>> mapForPackage = receivers.remove(packageName);
            if (receivers.size() == 0) {
                receiversByUser.remove(userId);
            }

            if (mapForPackage != null) {
                Collection<List<StaticReceiver>> allReceivers = mapForPackage.values();
                for (List<StaticReceiver> receiverList : allReceivers) {
                    for (StaticReceiver receiver : receiverList) {
                        try {
                            context.unregisterReceiver(receiver);
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
    }

    public static boolean initialized() {
        return sInstance != null;
    }

    /**
     * Always builds from the application context, and only once; the whole constructor runs while
     * the class lock is held.
     */
    public static synchronized AltActivityManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AltActivityManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public static IUICallBack getUICallBack() {
        return sUICallBack;
    }

    /**
     * The setting holds flattened component names separated by ':', for example
     * "com.x/.L:com.y/.M"; true if any entry belongs to the host package.
     */
    public static boolean isNotificationPermissionGranted(Context context) {
        String packageName = context.getPackageName();
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(listeners)) {
            String[] names = listeners.split(":");
            for (int i = 0; i < names.length; i++) {
                ComponentName component = ComponentName.unflattenFromString(names[i]);
                if (component != null && TextUtils.equals(packageName, component.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setIUICallBack(IUICallBack callBack) {
        sUICallBack.setDelegate(callBack);
    }

    public static void setReady() {
        sReady.open();
    }

    public static void waiteForReady() {
        sReady.block();
    }

    /**
     * Any client already held for the user is released first, so the null check then passes
     * whenever a context exists; the new client stays held until removeHiddenForegroundService.
     * Unstable clients are used from Jelly Bean on.
     */
    public void addHiddenForegroundService(ComponentName componentName, int userId) {
        removeHiddenForegroundService(userId);
        if (context != null && hiddenClients.get(userId) == null) {
            Uri uri = Uri.parse("content://" + Configuration.PROVIDER_PROXY_AUTHORITY_PREFIX + userId);
            ContentProviderClient client = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                    ? context.getContentResolver().acquireUnstableContentProviderClient(uri)
                    : context.getContentResolver().acquireContentProviderClient(uri);
            hiddenClients.put(userId, client);
        }
    }

    @Override
    public void addServiceConnection(int vuid, IAltClient caller, IBinder conn, int vpid, ComponentName service) {
        synchronized (processesByUser) {
            ProcessRecord process = processesByVpid.get(vpid);
            ProcessRecord callerProcess = findProcessByClient(vuid, caller);
            if (process != null && process.client != null) {
                try {
                    process.client.addServiceConnection(caller, conn, service);
                    if (callerProcess != null) {
                        callerProcess.connectionBinders.add(conn);
                    }
                    addBinderRecord(conn, process);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean bindServiceAsUser(int userId, Intent intent, ServiceConnection connection, int flags) {
        return bindServiceAsUser(userId, null, intent, connection, flags);
    }

    /**
     * Without a ServiceInfo the intent is resolved first, and an unresolvable intent returns
     * false. Guest services get a process via getProcessVPid and are bound through a proxy intent
     * that carries the service serial; other intents are bound directly.
     */
    public boolean bindServiceAsUser(int userId, ServiceInfo info, Intent intent, ServiceConnection connection, int flags) {
        if (info == null) {
            ResolveInfo resolveInfo = packageManager.resolveService(userId, intent, 0);
            if (resolveInfo != null) {
                info = resolveInfo.serviceInfo;
            }
            if (info == null) {
                return false;
            }
        }
        if (packageManager.isPluginPackage(userId, info.packageName)) {
            String reason = IntentMaker.serviceReason(info, intent);

            int vpid = getProcessVPid(userId, info.packageName, info.processName, true, reason);
            intent = IntentMaker.createBindServiceProxyIntent(userId, vpid, intent, info,
                    getServiceSerial(userId, info.packageName, info.processName, info.name));
        }
        return intent == null ? false : context.bindService(intent, connection, flags);
    }

    @Override
    public void broadcastToSystem(Intent intent, String requiredPermission, boolean serialized, boolean sticky) {
        if (sticky) {
            context.sendStickyBroadcast(intent);
        } else if (serialized) {
            context.sendOrderedBroadcast(intent, requiredPermission);
        } else {
            context.sendBroadcast(intent, requiredPermission);
        }
    }

    @Override
    public boolean canReceiveBroadcast(int userId, Intent intent) {
        synchronized (processesByUser) {
            Map<ProcessKey, ProcessRecord> records = processesByUser.get(userId);
            if (records != null) {
                for (ProcessRecord record : records.values()) {
                    for (IntentFilter filter : record.receivers.values()) {
                        if (filter != null && filter.match(null, intent, false, AltActivityManager.class.getSimpleName()) >= 0) {
                            return true;
                        }
                    }
                }
            }
        }

        synchronized (receiversByUser) {
            for (int i = 0; i < receiversByUser.size(); i++) {
                Map<String, Map<String, List<StaticReceiver>>> packages = receiversByUser.valueAt(i);
                for (Map<String, List<StaticReceiver>> packageReceivers : packages.values()) {
                    for (List<StaticReceiver> receivers : packageReceivers.values()) {
                        StaticReceiver receiver = receivers.size() > 0 ? receivers.get(0) : null;
                        if (receiver != null) {
                            IntentFilter[] filters = receiver.cache.intentFilters;
                            if (filters != null && filters.length > 0) {
                                for (int j = 0; j < filters.length; ++j) {
                                    IntentFilter filter = filters[j];
                                    if (filter != null && filter.match(null, intent, false, AltActivityManager.class.getSimpleName()) >= 0) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public int cancelJob(int userId, String packageName, int jobId) {
        return jobManager.removeJob(userId, packageName, jobId);
    }

    @Override
    public void cancelJobs(int userId, String packageName) {
        jobManager.cancelJobs(userId, packageName);
    }

    /**
     * The check runs under the lock and the stop after it: if any process started for the package
     * has a binder that no longer answers a ping, the whole user is stopped and orphans are
     * killed.
     */
    public void checkPackageNotResponding(int userId, String packageName) {
        boolean needToStopUser = false;

        synchronized (processesByUser) {
            Map<ProcessKey, ProcessRecord> records = processesByUser.get(userId);
            if (records != null) {
                Iterator<Map.Entry<ProcessKey, ProcessRecord>> iterator = records.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<ProcessKey, ProcessRecord> entry = iterator.next();
                    ProcessRecord process = entry.getValue();
                    if (TextUtils.equals(packageName, process.initPackage)
                            && process.client != null
                            && !process.client.asBinder().pingBinder()) {
                        needToStopUser = true;
                        break;
                    }
                }
            }
        }

        if (needToStopUser) {
            stopUser(userId);
            NativeUtils.nativeKillOrphans(true);
        }
    }

    @Override
    public int checkPermission(int userId, String perm, int pid, int uid) {
        if (perm == null) {
            return PackageManager.PERMISSION_GRANTED;
        }

        if ("android.permission.INTERACT_ACROSS_USERS".equals(perm)
                || "android.permission.INTERACT_ACROSS_USERS_FULL".equals(perm)) {
            return PackageManager.PERMISSION_DENIED;
        }

        if (uid == Process.ROOT_UID || uid == Process.SYSTEM_UID) {
            return PackageManager.PERMISSION_GRANTED;
        }

        if (uid == Process.myUid() || uid == 99999) {
            if (pid == Process.myPid()) {
                pid = Binder.getCallingPid();
            }
            String[] packageNames = getPidPackages(pid);
            if (packageNames != null && packageNames.length > 0) {
                return packageManager.checkPermission(userId, perm, packageNames[0]);
            } else {
                return packageManager.checkPackagePermission(perm, getContext().getPackageName());
            }
        }

        return context.checkPermission(perm, pid, uid);
    }

    @Override
    public AltNotificationRecord clearNotification(int userId, String packageName, int vpid, String tag) {
        return notificationManager.handleCancel(userId, packageName, vpid, tag);
    }

    @Override
    public void clearNotifications(int userId, String packageName) {
        notificationManager.handleCancelAll(userId, packageName, false);
    }

    @Override
    public void clearPendingIntentCache(IBinder binder) {
        pendingIntentCache.removePendingIntent(binder);
    }

    @Override
    public PendingIntent createNotificationProxyIntent(int vuid, String packageName, int vpid, String tag, PendingIntent intent) {
        IEngineCallBack callBack = (IEngineCallBack) AltApplication.getApplication();
        return callBack != null ? callBack.createNotificationProxyIntent(vuid, packageName, vpid, tag, intent) : null;
    }

    /**
     * Maps the top task's top activity to a slot through the proxy activity's class name; true
     * only if that slot's process has this pid.
     */
    public boolean currentOnTop(int pid) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos.size() > 0) {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);

            if (runningTaskInfo != null && runningTaskInfo.topActivity != null) {
                int vpid = IntentMaker.getPidFromProxyActivity(runningTaskInfo.topActivity.getClassName());

                //小于0的不符合判断要求
                if (vpid < 0) {
                    return false;
                }

                synchronized (processesByUser) {
                    ProcessRecord record = processesByVpid.get(vpid);
                    if (record != null && record.pid == pid) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public String dumpActivityStack() {
        StringBuffer sb = new StringBuffer();
        activityStack.dumpTasks(sb);
        return sb.toString();
    }

    /**
     * A true result means the receiving package should not get the broadcast. Example: "com.a"
     * gets PACKAGE_REMOVED for "package:com.a" and it is dropped. For another guest package that
     * carries EXTRA_UID, the uid is rewritten in place to the host uid; CHANGED and DATA_CLEARED
     * about any guest package are always dropped.
     */
    public boolean filterBroadcast(int userId, Intent intent, String packageName) {
        String action = intent.getAction();

        if (!TextUtils.isEmpty(action)) {
            if (TextUtils.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED, action)
                    || TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, action)
                    || TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, action)
                    || TextUtils.equals(Intent.ACTION_PACKAGE_REPLACED, action)
                    || TextUtils.equals(Intent.ACTION_PACKAGE_RESTARTED, action)) {

                if (intent.getData() != null) {
                    String pkgName = intent.getData().getSchemeSpecificPart();

                    if(TextUtils.equals(pkgName,packageName)){
                        return true;
                    }

                    Bundle extras = intent.getExtras();
                    if (packageManager.isPluginPackage(userId, pkgName)
                            && extras != null && extras.containsKey(Intent.EXTRA_UID)) {
                        intent.putExtra(Intent.EXTRA_UID, Process.myUid());
                    }
                }
            } else if (TextUtils.equals(Intent.ACTION_PACKAGE_CHANGED, action)
                    || TextUtils.equals(Intent.ACTION_PACKAGE_DATA_CLEARED, action)) {
                if (intent.getData() != null) {
                    String pkgName = intent.getData().getSchemeSpecificPart();
                    if (pkgName != null && packageManager.isPluginPackage(userId, pkgName)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public ProcessRecord findProcessRecordByPid(int pid) {
        synchronized (processesByUser) {
            for (int i = 0; i < processesByVpid.size(); i++) {
                ProcessRecord process = processesByVpid.valueAt(i);
                if (process != null && process.pid == pid) {
                    return process;
                }
            }
            return null;
        }
    }

    @Override
    public void finishBroadcast(int userId, IAltClient client, PendingResultInfo resultInfo) {
        PendingBroadcast pending;
        synchronized (pendingBroadcasts) {
            pending = pendingBroadcasts.remove(resultInfo.mToken);
            handler.removeMessages(0, resultInfo.mToken);
        }
        if (pending != null) {
            resultInfo.getPendingResult().finish();
        }
    }

    @Override
    public int forceStopPackage(int userId, String packageName) {
        int result = forceStopPackageInternal(userId, packageName);
        notifyPackageState(userId, packageName, false);
        return result;
    }

    /**
     * A false result tells the caller to finish the broadcast itself. Only guest packages are
     * served; a DOWNLOAD_COMPLETE the download manager rejects is dropped; the target process is
     * started when needed. The pending entry and its 9-second timeout are stored before the send,
     * so a fast finishBroadcast finds them, and they are undone if the send throws.
     */
    public boolean forwardBroadcastAsUser(int userId, ComponentName componentName, String targetDomain, PendingResultInfo resultInfo, Intent intent) {
        boolean success = true;

        if (packageManager.isPluginPackage(userId, componentName.getPackageName())) {
            if (!filterBroadcast(userId, intent, componentName.getPackageName())) {
                if (TextUtils.equals(intent.getAction(), "android.intent.action.DOWNLOAD_COMPLETE")) {
                    intent = downloadManager.interceptDownloadComplete(userId, intent, componentName);
                    if (intent == null) {
                        return false;
                    }
                }

                reportInstallReferrerIfNeeded(userId, componentName, intent);

                String reason = IntentMaker.receiverReason(componentName, intent);
                int vpid;

                vpid = getProcessVPid(userId, componentName.getPackageName(), targetDomain, true, reason);

                ProcessRecord record;
                synchronized (processesByUser) {
                    record = findProcessByVpid(vpid);
                }
                if (record != null) {
                    try {
                        synchronized (pendingBroadcasts) {
                            PendingBroadcast pendingBroadcast = new PendingBroadcast(userId, targetDomain, intent, resultInfo);
                            pendingBroadcasts.put(resultInfo.mToken, pendingBroadcast);
                            handler.sendMessageDelayed(handler.obtainMessage(0, resultInfo.mToken), 9 * 1000);//9s超时
                        }
                        record.client.sendBroadcast(componentName, resultInfo, intent);
                    } catch (Exception e) {
                        synchronized (pendingBroadcasts) {
                            pendingBroadcasts.remove(resultInfo.mToken);
                            handler.removeMessages(0, resultInfo.mToken);
                        }
                        e.printStackTrace();
                        success = false;
                    }
                } else {
                    success = false;
                }
            } else {
                success = false;
            }
        } else {
            success = false;
        }

        return success;
    }

    public AltAccountManager getAccountManager() {
        return accountManager;
    }

    @Override
    public int getActivityThemeId(int vuid, IBinder token, int vpid, boolean isRequire) {
        return activityStack.getAdjacentProcessId(vuid, token, vpid, isRequire);
    }

    @Override
    public List<JobInfo> getAllPendingJobs(int userId, String packageName) {
        return jobManager.getPendingJobs(userId, packageName);
    }

    public AltBadgeManager getAltBadgeManager() {
        return badgeManager;
    }

    public AltOtherObserverManager getAltOtherObserverManager() {
        return otherObserverManager;
    }

    public String getCallerPackageName(int vuid, IAltClient client) {
        synchronized (processesByUser) {
            ProcessRecord record = findProcessByClient(vuid, client);
            return (record != null) ? record.initPackage : null;
        }
    }

    @Override
    public IBinder getContentProvider(int vuid, ProviderInfo providerInfo) {
        int vpid = getProcessVPid(vuid, providerInfo.packageName, providerInfo.processName, true, IntentMaker.providerReason(providerInfo));
        if (vpid < 0) {
            return null;
        }

        ProcessRecord process;
        synchronized (processesByUser) {
            process = findProcessByVpid(vpid);
        }

        if (process == null) {
            return null;
        }
        try {
            return process.client.getContentProvider(providerInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }

    }

    public ResolverHost getContentService() {
        return contentService;
    }

    public Context getContext() {
        return context;
    }

    public String getDeviceId() {
        return (sUICallBack != null) ? sUICallBack.getDeviceId_2() : "";
    }

    public AltDownloadManager getDownLoadManager() {
        return downloadManager;
    }

    @Override
    public ComponentName getForegroundApp(int userId) {
        boolean hasForegroundProcess = false;
        synchronized (processesByUser) {
            Map<ProcessKey, ProcessRecord> records = processesByUser.get(userId);
            if (records != null && records.values() != null) {
                for (ProcessRecord process : records.values()) {
                    if (isForegroundPid(process.pid)) {
                        hasForegroundProcess = true;
                        break;
                    }
                }
            }
        }
        return hasForegroundProcess ? activityStack.getTopActivity(userId) : null;
    }

    @Override
    public PendingIntent getHiddenForegroundServiceIntent(int vuid) {
        return PendingIntent.getService(context, 0, createNotificationRemoverIntent(), 0);
    }

    /**
     * A job whose package is no longer a guest package for its user has all of that package's jobs
     * cancelled and gives null.
     */
    public Pair<AltJobManager.JobId, AltJobManager.JobConfig> getJobId(int jobId) {
        Pair<AltJobManager.JobId, AltJobManager.JobConfig> result = jobManager.findJobByRealId(jobId);
        if (result != null && !packageManager.isPluginPackage(result.first.vuid, result.first.packageName)) {
            jobManager.cancelJobs(result.first.vuid, result.first.packageName);
            result = null;
        }
        return result;
    }

    @Override
    public AltNotificationRecord getNotification(int userId, String packageName, int vpid, String tag, Notification notification,
            ComponentName target, IBinder target2) {
        return notificationManager.handleNotify(userId, packageName, vpid, tag, notification, target, target2);
    }

    @Override
    public int getNotificationIconOverride(String tag) {
        return (sUICallBack != null) ? sUICallBack.getNotificationIconOverride(tag) : 0;
    }

    public AltNotificationManager getNotificationManager() {
        return notificationManager;
    }

    public AltPackageManager getPackageManager() {
        return packageManager;
    }

    @Override
    public String getPendingIntentCreator(IBinder binder) {
        String packageName;

        PendingIntentData data = pendingIntentCache.getPendingIntentData(binder);
        if (data != null) {
            packageName = data.creator;
        } else {
            PendingIntent pendingIntent = PendingIntentData.toPendingIntent(binder);
            if (pendingIntent != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Intent intent = PendingIntentJBMR2.getIntent.invoke(pendingIntent);
                    if (intent != null) {
                        packageName = IntentMaker.decodePendingIntentCreator(intent);
                        if (packageName != null) {
                            return packageName;
                        }
                    }
                }

                packageName = pendingIntent.getTargetPackage();
            } else {
                packageName = null;
            }
        }

        return packageName;
    }

    @Override
    public int getPendingIntentType(IBinder binder) {
        int type;

        PendingIntentData data = pendingIntentCache.getPendingIntentData(binder);
        if (data != null) {
            type = data.type;
        } else {
            PendingIntent pendingIntent = PendingIntentData.toPendingIntent(binder);
            if ((pendingIntent != null)
                    && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                Intent intent = PendingIntentJBMR2.getIntent.invoke(pendingIntent);
                if (intent != null) {
                    return IntentMaker.decodePendingIntentType(intent);
                }
            }

            type = -1;
        }

        return type;
    }

    @Override
    public JobInfo getPendingJob(int userId, String packageName, int jobId) {
        return jobManager.findPendingJob(userId, packageName, jobId);
    }

    @Override
    public String[] getPidPackages(int pid) {
        synchronized (processesByUser) {
            for (int i = 0; i < processesByVpid.size(); i++) {
                ProcessRecord process = processesByVpid.valueAt(i);
                if (process != null && process.pid == pid) {
                    return process.packageNames.toArray(new String[0]);
                }
            }
        }
        return null;
    }

    @Override
    public int getProcessVPid(int vuid, String initPackage, String processName0, boolean createWhenNotExist, String reason) {
        String processName = MyUtils.getProcessName(processName0, initPackage);
        if (initPackage.equals(currentPackage) || (forceStopUserId == vuid)) {
            return ERROR_SELF_START;
        }

        if (packageManager.isLockedPackage(initPackage)) {
            return ERROR_LOCKED;
        }

        ProcessRecord process;
        synchronized (processesByUser) {
            process = findProcessRecord(vuid, initPackage, processName);
            if (process == null) {
                if (!createWhenNotExist) {
                    return ERROR_NOT_REGISTERED;
                } else {
                    boolean firstTimeStart = !hasProcessForPackage(vuid, initPackage);

                    process = startProcess(vuid, initPackage, processName, reason);

                    if (process == null) {
                        return ERROR_NO_PROCESS;
                    } else if (firstTimeStart) {
                        Set<String> packages = runningPackagesByUser.get(vuid);
                        if (packages == null) {
                            packages = new HashSet<>();
                            runningPackagesByUser.put(vuid, packages);
                        }
                        packages.add(initPackage);
                    }
                }
            } else {
                process.packageNames.add(initPackage);
            }
        }

        synchronized (receiversByUser) {
            if (!isPackageRegistered(vuid, initPackage)) {
                registerStaticReceivers(vuid, initPackage);
            }
        }

        return process.vpid;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public AltNotificationRecord getRealNotificationInfo(int userId, String packageName, String tag) {
        return notificationManager.getRealNotificationInfo(userId, tag, packageName);
    }

    @Override
    public AltParceledListSlice getRecentTasks(int maxNum, int flags, int userId) {
        return new AltParceledListSlice(activityStack.getRecentTasks(userId, maxNum, flags));
    }

    @Override
    public AltParceledListSlice getRunningAppProcesss(int userId) {

        SparseArray<ProcessRecord> vpids = new SparseArray<>();

        synchronized (processesByUser) {
            Map<ProcessKey, ProcessRecord> userRecords = processesByUser.get(userId);
            Collection<ProcessRecord> processes = userRecords != null ? userRecords.values() : new ArrayList<ProcessRecord>();
            for (ProcessRecord process : processes) {

                // 过滤掉测试包
                if (!packageManager.isTestmodePackage(process.initPackage))
                    vpids.put(process.pid, process);
            }
        }

        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        for (int i = 0; i < runningAppProcesses.size(); i++) {
            ActivityManager.RunningAppProcessInfo process = runningAppProcesses.get(i);
            if (process.pid == Process.myPid()) {
                runningAppProcesses.remove(i--);
                continue;
            }

            if (AltClientImpl.getCorePackage().equals(process.processName)) {
                runningAppProcesses.remove(i--);
                continue;
            }

            if (process.uid != Process.myUid()) {
                continue;

            } else {
                ProcessRecord record = vpids.get(process.pid);
                if (record == null) {
                    runningAppProcesses.remove(i--);
                    continue;
                } else {
                    process.importanceReasonCode = 0;
                    process.importanceReasonComponent = null;
                    process.importanceReasonPid = 0;
                    process.processName = record.processName;
                    process.pkgList = record.packageNames.toArray(new String[0]);
                }
            }
        }

        return new AltParceledListSlice(runningAppProcesses);
    }

    /**
     * Returns a copy, so the caller can change it freely.
     */
    public Set<String> getRunningPackages(int vuid) {
        synchronized (processesByUser) {
            Set<String> packages = runningPackagesByUser.get(vuid);
            return (packages != null) ? new HashSet<>(packages) : new HashSet<String>();
        }
    }

    public SparseArray<Set<String>> getRunningPackagesSnapshot() {
        SparseArray<Set<String>> result = new SparseArray<>();
        int i;
        int userId;
        Set<String> packages;
        synchronized (processesByUser) {
            for (i = 0; i < runningPackagesByUser.size(); i++) {
                userId = runningPackagesByUser.keyAt(i);
                packages = runningPackagesByUser.valueAt(i);
                if (packages != null) {
                    result.put(userId, new HashSet<>(packages));
                }
            }
            return result;
        }
    }

    /**
     * Copies the user map under the lock and builds the result outside it, with pids kept in the
     * same order as the result. Bit 0 of flags asks for memory: getProcessMemoryInfo answers in
     * pid order, and memUsed gets each process's total PSS. An empty list skips that call.
     */
    public List<ProcessInfo> getRunningProcessInfo(int userId, int flags) {
        Map<ProcessKey, ProcessRecord> processes = new HashMap<>();
        synchronized (processesByUser) {
            Map<ProcessKey, ProcessRecord> source = processesByUser.get(userId);
            if (source != null) {
                processes.putAll(source);
            }
        }

        int[] pids = new int[processes.size()];
        List<ProcessInfo> result = new ArrayList<>(processes.size());
        int index = 0;

        Iterator<ProcessKey> iterator = processes.keySet().iterator();
        while (iterator.hasNext()) {
            ProcessKey key = iterator.next();
            ProcessRecord record = processes.get(key);
            ProcessInfo info = new ProcessInfo();
            info.packageName = record.initPackage;
            info.processName = key.processName;
            pids[index] = record.pid;
            result.add(info);
            ++index;
        }

        // 第0位标志要求附带内存信息
        if ((flags & 1) != 0 && index > 0) {
            Debug.MemoryInfo[] memInfos = activityManager.getProcessMemoryInfo(pids);
            for (int i = 0; i < memInfos.length; i++) {
                ProcessInfo info = result.get(i);
                info.memUsed = memInfos[i].getTotalPss();
            }
        }

        return result;
    }

    @Override
    public AltParceledListSlice getRunningServices(int vuid, int maxNum) {
        List<ActivityManager.RunningServiceInfo> result = activityManager.getRunningServices(maxNum);
        for (int i = 0; i < result.size(); ++i) {
            ActivityManager.RunningServiceInfo info = result.get(i);
            if (info.uid != Process.myUid()) {
                continue;
            }
            int vpid = IntentMaker.getPidFromProxyService(info.service.getClassName());
            if (vpid >= 0) {
                result.remove(i);
                --i;
            }
        }

        Map<ProcessKey, ProcessRecord> records = null;
        synchronized (processesByUser) {
            Map<ProcessKey, ProcessRecord> source = processesByUser.get(vuid);
            if (source != null) {
                records = new HashMap<>(source);
            }
        }

        if (records != null) {
            for (ProcessRecord record : records.values()) {

                // 过滤测试包
                if (!packageManager.isTestmodePackage(record.initPackage)) {
                    try {
                        List<ActivityManager.RunningServiceInfo> infos = record.client.allRunningServices();
                        result.addAll(infos);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return new AltParceledListSlice(result);
    }

    @Override
    public AltParceledListSlice getRunningTaskForActivity(int vuid, IBinder token) {
        List<ActivityManager.RunningTaskInfo> result = new ArrayList<>();
        ActivityManager.RunningTaskInfo info = activityStack.getRunningTaskInfo(vuid, token);
        if (info != null) {
            result.add(info);
        }
        return new AltParceledListSlice(result);
    }

    @Override
    public AltParceledListSlice getRunningTasks(int maxNum, int vuid) {
        return new AltParceledListSlice(activityStack.getRunningTasks(vuid, maxNum));
    }

    @Override
    public int getServiceSerial(int vuid, String initPackage, String processName, String className) {
        synchronized (processesByUser) {
            Map<ProcessKey, ProcessRecord> records = processesByUser.get(vuid);
            if (records != null) {
                ProcessRecord record = records.get(createProcessKey(initPackage, processName));
                if (record != null && record.client != null) {
                    try {
                        return record.client.getServiceSerial(className);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return 0;
    }

    @Override
    public String getSettingsProviderValue(int vuid, int isFromSystem, String keyName) {
        return settingsManager.getSetting(vuid, isFromSystem, keyName);
    }

    @Override
    public int getShortCutBorderId() {
        return sUICallBack != null ? sUICallBack.getShortCutBorderId() : 0;
    }

    /**
     * A userId of -1 means every user that has the package. Only users whose receivers are already
     * registered get them registered again, so changed manifest filters take effect.
     */
    public void handlePackageUpdate(int userId, String packageName) {
        if (userId == -1) {
            List<Integer> userIds = packageManager.getPackageUids(packageName);
            synchronized (receiversByUser) {
                for (int i : userIds) {
                    if (isPackageRegistered(i, packageName)) {
                        unregisterStaticReceivers(i, packageName);
                        registerStaticReceivers(i, packageName);
                    }
                }
            }
        } else {
            synchronized (receiversByUser) {
                if (isPackageRegistered(userId, packageName)) {
                    unregisterStaticReceivers(userId, packageName);
                    registerStaticReceivers(userId, packageName);
                }
            }
        }
    }

    public boolean isGMSStarted(int userId) {
        return gmsManager.isGmsSetupDone(userId);
    }

    public boolean isLowMemoryMode() {
        return Configuration.LOW_MEMORY_MODE;
    }

    /**
     * Based on stop state, not on whether a process exists.
     */
    public boolean isPackageRunning(int vuid, String packageName) {
        return !packageManager.isPackageStopped(vuid, packageName);
    }

    public boolean isProcessHasStartedActivity(int vuid, String packageName, String processName) {
        synchronized (processesByUser) {
            Map<ProcessKey, ProcessRecord> records = processesByUser.get(vuid);
            if (records != null && packageName != null) {
                ProcessRecord record = records.get(createProcessKey(packageName, processName));
                if (record != null) {
                    return record.hasStartedActivity;
                }
            }
            return false;
        }
    }

    public void launchPackageAsUser(int userId, String packageName) {
        launchPackageAsUser(userId, packageName, null);
    }

    public void launchPackageAsUser(int userId, String packageName, Bundle options) {
        Intent intent = new PackageManagerWrapper(context).getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivityAsUser(userId, intent, options);
        }
    }

    @Override
    public void notifyDownLoadRemoved(long[] ids) {
        downloadManager.notifyDownLoadRemoved(ids);
    }

    @Override
    public void notifyDownLoadStarted(int vuid, long id, String uri, String storePath) {
        downloadManager.notifyDownLoadStarted(vuid, id, uri, storePath);
    }

    @Override
    public void notifyServiceStopForeground(int userId, ComponentName component, boolean removeNotification) {
        notificationManager.notifyServiceStopForeground(userId, component, removeNotification);
    }

    @Override
    public void onActivityCreate(int vuid, IAltClient client, IBinder intentSender, ComponentName proxyComponent,
            int vpid, int intentFlags, String initPackage, String processName, int theme, Intent intent, int taskId, int resultTo) {

        //Activity创建时标记该进程已启动过Activity
        ProcessRecord process;
        synchronized (processesByUser) {
            process = findProcessByClient(vuid, client);
            if (process != null) {
                process.hasStartedActivity = true;
            }
        }

        if (process != null) {
            activityStack.registerProxy(process, intentSender, proxyComponent, vpid, intentFlags, initPackage, processName, theme, intent, taskId, resultTo);
        }

    }

    @Override
    public void onActivityDestroy(IBinder token) {
        // The flag tells removeProxy a destroy (true) from a finish (false).
        activityStack.removeProxy(token, true);
    }

    @Override
    public void onActivityFinish(IBinder token) {
        activityStack.removeProxy(token, false);
    }

    @Override
    public void onActivityPause(int vuid, IAltClient client, ComponentName componentName) {
        sUICallBack.reportActivityPause(componentName);
    }

    @Override
    public void onActivityResume(int vuid, IAltClient client, ComponentName componentName) {
        sUICallBack.reportActivityResume(componentName);
    }

    @Override
    public void onFirstActivityCreate(int vuid) {
        sUICallBack.reportFirstActivityCreate(vuid);
    }

    @Override
    public void onLastActivityFinish(IBinder token, String packageName) {
        IUICallBack iuiCallBack = AltActivityManager.getUICallBack();
        if (iuiCallBack != null) {
            iuiCallBack.reportAppExit(packageName);
        }
    }

    public boolean onLaunchActivityFromHistory(int vuid, String packageName, ResultReceiver receiver) {
        return sUICallBack.reportLaunchActivityFromHistory(vuid, packageName, receiver);
    }

    public void onMobileAppDownloadAutoCancel(String packageName) {
        if (sUICallBack != null) {
            sUICallBack.onMobileAppDownloadAutoCancel(packageName);
        }
    }

    public void onNewAccountAdded(String type) {
        if (!TextUtils.isEmpty(type) && sUICallBack != null) {
            sUICallBack.reportNewAccountAdded(type);
        }
    }

    @Override
    public void putSettingsProviderValue(int vuid, int isFromSystem, String keyName, String keyValue) {
        settingsManager.putSetting(vuid, isFromSystem, keyName, keyValue);
    }

    @Override
    public void registerBroadcastReceiver(int vuid, IAltClient client, IBinder token, IntentFilter filter) {
        synchronized (processesByUser) {
            ProcessRecord process = findProcessByClient(vuid, client);
            if (process != null) {
                process.receivers.put(token, filter);
            }
        }
    }

    /**
     * First branch: the client of the slot startProcess is launching, whose record startProcess
     * itself inserts into the tables. Second branch: an unannounced client, rejected with null if
     * its slot is occupied, its user and process name already run in another slot, or the slot is
     * reserved for another process; otherwise its record, running package, death watch, idle check
     * and receivers are set up here. In every other case the result is null.
     */
    public AltClientConfig registerClient(int vpid, AltClientInfo clientInfo, int vuid, String initPackage, String processName) {

        AltClientConfig config = null;

        if (startingProcess != null && startingProcess.vpid == vpid) {
            startingProcess.client = clientInfo.client;
            startingProcess.pid = clientInfo.pid;
            config = new AltClientConfig();
            config.vuid = startingProcess.vuid;
            config.vpid = startingProcess.vpid;
            config.initPackage = startingProcess.initPackage;
            config.processName = startingProcess.processName;
            // remoteUid depends on whether the slot lies past the 24 regular ones while 64-bit
            // support is on.
            if (vpid >= 24 && Configuration.NATIVE_64BIT_SUPPORT) {
                config.hostedPackage = Configuration.NATIVE_64BIT_HELPER;
                config.remoteUid = Process.myUid();

            } else {
                config.hostedPackage = context.getPackageName();
                config.remoteUid = Configuration.NATIVE_64BIT_HELPER_UID;
            }
            config.hostedPackage = context.getPackageName();
            config.corePackage = context.getPackageName();
            config.altActivityManager = this;
            config.altPackageManager = packageManager;
            config.altAccountManager = accountManager;
            config.altServiceManager = serviceManager;
            config.altContentService = contentService;
            config.altLocationService = locationService;
            config.capabilities = packageManager.getCapabilities(startingProcess.vuid, startingProcess.initPackage, startingProcess.processName);
            config.isSupportGms = MyUtils.isGmsSupport(null);

            // A false flag runs the full start bookkeeping: usage tracking, GMS setup, stop state
            // and launch history.
            reportAppProcessStart(vuid, vpid, clientInfo.pid, startingProcess.initPackage, false);
        } else if ((vuid >= 0) && (processName != null) && (initPackage != null)) {
            ProcessRecord process;

            synchronized (processesByUser) {
                if (processesByVpid.indexOfKey(vpid) >= 0) {
                    return null;
                }
                for (int i = 0; i < processesByVpid.size(); i++) {
                    ProcessRecord second = processesByVpid.valueAt(i);
                    if ((second.vuid == vuid) && (TextUtils.equals(second.processName, processName))) {
                        return null;
                    }
                }
                VpidRecord second = vpidRecords.get(vpid);
                if ((second != null)
                        && ((second.vuid != vuid) || (!TextUtils.equals(second.processName, processName)))) {
                    return null;
                }

                process = new ProcessRecord(clientInfo.pid, vuid, vpid);
                process.client = clientInfo.client;
                process.processName = processName;
                process.initPackage = initPackage;
                process.packageNames.add(initPackage);

                Map<ProcessKey, ProcessRecord> records = processesByUser.get(vuid);
                if (records == null) {
                    records = new HashMap<>();
                    processesByUser.put(process.vuid, records);
                }
                records.put(createProcessKey(initPackage, processName), process);

                Set<String> packages = runningPackagesByUser.get(vuid);
                if (packages == null) {
                    packages = new HashSet<>();
                    runningPackagesByUser.put(vuid, packages);
                }
                packages.add(initPackage);

                deathList.register(process.client, process);
                processesByVpid.put(process.vpid, process);

                scheduleProcessCheck(process);
            }

            synchronized (receiversByUser) {
                if (!isPackageRegistered(vuid, initPackage)) {
                    registerStaticReceivers(vuid, initPackage);
                }
            }


            reportAppProcessStart(vuid, vpid, clientInfo.pid, initPackage, false);

            config = new AltClientConfig();
            config.vuid = process.vuid;
            config.vpid = process.vpid;
            config.processName = process.processName;
            config.hostedPackage = context.getPackageName();
            config.initPackage = initPackage;
            config.altActivityManager = this;
            config.altPackageManager = packageManager;
            config.altAccountManager = accountManager;
            config.altServiceManager = serviceManager;
            config.altContentService = contentService;
            config.altLocationService = locationService;
            config.capabilities = packageManager.getCapabilities(config.vuid, initPackage, processName);
            config.isSupportGms = MyUtils.isGmsSupport(null);
        }

        return config;
    }

    public void registerStatsObserver(AltPackageStatsObserver observer) {
        if (observer != null) {
            synchronized (statsObservers) {
                if (!statsObservers.contains(observer)) {
                    statsObservers.add(observer);
                }
            }
        }
    }

    public void removeHiddenForegroundService(int userId) {
        ContentProviderClient client = hiddenClients.get(userId);
        if (client != null) {
            client.release();
            hiddenClients.remove(userId);
        }
    }

    @Override
    public void removeServiceConnection(int vuid, IAltClient client, IBinder conn) {
        synchronized (processesByUser) {
            Map<ProcessKey, ProcessRecord> records = processesByUser.get(vuid);
            if (records != null) {
                for (ProcessRecord process : records.values()) {
                    if (process.client != null) {
                        try {
                            process.client.removeServiceConnection(client, conn);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            ProcessRecord callerProcess = findProcessByClient(vuid, client);
            if (callerProcess != null) {
                callerProcess.connectionBinders.remove(conn);
            }

            for (int i = 0; i < vpidRecords.size(); i++) {
                VpidRecord record = vpidRecords.valueAt(i);
                record.binders.remove(conn);
                if (record.binders.size() == 0) {
                    vpidRecords.removeAt(i);
                    i--;
                }
            }
        }
    }

    @Override
    public void reportAppCrash(int vpid, String initPackage, String processName, int pid) {
        int corePid = Binder.getCallingPid();
        boolean onTop = currentOnTop(corePid);
        crashManager.saveLog(findProcessByVpid(vpid).vuid, initPackage, processName, 0, onTop);
        if (sUICallBack != null) {
            sUICallBack.reportThirdAppCrash(initPackage, onTop);
        }
    }

    /**
     * Idle re-reports pass true and skip all bookkeeping. Usage is tracked under the shared user
     * id when there is one; start observers are notified only when setPackageStopState returns
     * true. The UI gets the name cut at the first ':', so "com.a:remote" gives "com.a" and ":x"
     * reports nothing.
     */
    public void reportAppProcessStart(int userId, int vpid, int corePid, String packageName, boolean bOnlyReportUI) {
        if (!bOnlyReportUI) {
            String pkgKey = packageManager.getShareUserId(packageName);
            if (pkgKey == null) {
                pkgKey = packageName;
            }

            usageTracker.addProcess(userId, corePid, pkgKey);

            if (WhiteLists.isGMSPackage(packageName)) {
                gmsManager.setupGms(userId);
            }

            if (packageManager.setPackageStopState(userId, packageName, false)) {
                reportPackageStart(packageName);
                notifyPackageState(userId, packageName, true);
            }

            if (!packageManager.isTestmodePackage(packageName)) {
                AltAppLaunchInfo appLaunchInfo = AltAppLaunchInfo.getInstance(context);
                appLaunchInfo.addLaunchedApp(userId, packageName);
            }
        }

        if (sUICallBack != null) {
            if (!TextUtils.isEmpty(packageName)) {
                int nIndex = packageName.indexOf(":");
                if (nIndex != -1) {
                    packageName = packageName.substring(0, nIndex);
                }

                if (packageName.length() > 0) {
                    sUICallBack.reportAppProcessStart(packageName);
                }
            }
        }
    }

    @Override
    public void reportAppSystemExit(int vuid, int vpid, String initPackage) {
        Map<ProcessKey, ProcessRecord> records = new HashMap<>();
        synchronized (processesByUser) {
            Map<ProcessKey, ProcessRecord> source = processesByUser.get(vuid);
            if (source != null) {
                records.putAll(source);
            }
        }

        for (ProcessRecord record : records.values()) {
            if (record.packageNames.contains(initPackage)) {
                if (vpid != record.vpid) {
                    return;
                }
            }
        }

        if (activityStack.hasLiveProxy(vuid, vpid)) {
            sUICallBack.reportAppExit(initPackage);
        }
    }

    @Override
    public void reportBadgerPackage(int vuid, String packageName, String className, int count) {
        otherObserverManager.notifyBadgerPackage(vuid, packageName, className, count);
    }

    @Override
    public void reportFirstActivity(int vuid, int callingPid, String packageName, String targetPackage) {
        if (sUICallBack != null) {
            sUICallBack.reportThirdAppLauncherActivityStart(vuid, callingPid, packageName, targetPackage);
        }
    }

    public void reportPackageStart(String packageName) {
        if (sUICallBack != null && !TextUtils.isEmpty(packageName)) {
            sUICallBack.reportPackageStart(packageName);
        }
    }

    /**
     * Users are collected under the lock and stopped outside it, each one fully and with GMS setup
     * reset. Afterwards any running process bearing one of the 24 slot names is killed, each name
     * at most once since remove succeeds only the first time, and orphans are cleaned up natively.
     */
    public void reset() {

        List<Integer> users = new ArrayList<>();
        synchronized (processesByUser) {
            for (int i = 0; i < processesByUser.size(); i++) {
                users.add(processesByUser.keyAt(i));
            }
        }

        for (int i = 0; i < users.size(); i++) {
            stopUser(users.get(i));
        }

        Set<String> procs = new HashSet<>();
        for (int i = 0; i < 24; i++) {
            String procName = IntentMaker.getProcessName(context, i);
            if (procName != null) {
                procs.add(procName);
            }
        }

        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                if (procs.remove(procInfo.processName)) {
                    Process.killProcess(procInfo.pid);
                }
            }
        }

        NativeUtils.nativeKillOrphans(true);
    }

    @Override
    public int scheduleJob(int userId, String packageName, int jobId, String providerName, PersistableBundle extras) {
        return jobManager.saveJob(userId, packageName, jobId, providerName, extras);
    }

    /**
     * Three routes. An explicit component must belong to a guest package and is wrapped as a
     * static proxy broadcast. A package-only intent must target a guest package. An implicit
     * intent is sent only if canReceiveBroadcast finds a receiver. Protected actions are renamed
     * on the last two routes. A send that throws is ignored and true is still returned.
     */
    public boolean sendBroadcastAsUser(int userId, Intent intent) {
        ComponentName component = intent.getComponent();
        String packageName = intent.getPackage();

        if (component != null) {

            if (!packageManager.isPluginPackage(userId, component.getPackageName())) {
                return false;
            }

            // Setting a package on an intent that already has a selector throws
            // IllegalArgumentException, so the package is pinned only when there is no selector.
            if (intent.getSelector() == null) {
                intent.setPackage(component.getPackageName());
            }
            intent = IntentMaker.createStaticBroadcastProxyIntent(userId, component, intent);
        } else {

            if (packageName != null) {
                if (!packageManager.isPluginPackage(userId, packageName)) {
                    return false;
                }

                intent = IntentMaker.createRegisteredBroadcastProxyIntent(userId, packageName, context.getPackageName(), intent);
                if (packageManager.isProtectedBroadcast(intent.getAction())) {
                    intent.setAction(IntentMaker.createProtectedAction(intent.getAction()));
                }

            } else {
                if (!canReceiveBroadcast(userId, intent)) {
                    return false;
                }
                intent = IntentMaker.createRegisteredBroadcastProxyIntent(userId, packageName, context.getPackageName(), intent);

                if (packageManager.isProtectedBroadcast(intent.getAction())) {
                    intent.setAction(IntentMaker.createProtectedAction(intent.getAction()));
                }
            }
        }

        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {

        }
        return true;
    }

    public void setLowMemoryMode(boolean mode) {
        // Only stored; the constructor reads it the next time it runs.
        SharedPreferencesHelper pref = SharedPreferencesHelper.getInstance();
        pref.setBoolean("lowMemoryMode", mode);
    }

    @Override
    public void setPendingIntentCache(IBinder binder, String creator, int type) {
        pendingIntentCache.putPendingIntent(binder, creator, type);
    }

    @Override
    public Intent[] startActivities(int vuid, IAltClient caller, IBinder callerPkg, Intent[] intent, ActivityInfo[] info, Bundle options) {
        ProcessRecord process;
        synchronized (processesByUser) {
            process = findProcessByClient(vuid, caller);
        }
        if (process != null) {
            return activityStack.startActivities2(vuid, process, callerPkg, intent, info, options);
        } else {
            return null;
        }
    }

    @Override
    public Intent startActivity(int vuid, IAltClient caller, IBinder token, Intent intent, ActivityInfo info, Bundle options, int resultTo) {
        ProcessRecord process;
        synchronized (processesByUser) {
            process = findProcessByClient(vuid, caller);
        }
        return process != null ? activityStack.startActivity2(vuid, process, token, intent, info, options, resultTo) : null;
    }

    public void startActivityAsUser(int userId, Intent intent) {
        startActivityAsUser(context, userId, null /* client */, null /* token */, null /* info */,
                intent, null, -1);
    }

    public void startActivityAsUser(int userId, Intent intent, Bundle options) {
        startActivityAsUser(context, userId, null, null, null, intent, options, -1);
    }

    /**
     * Aliases are followed to their targetActivity, and an explicit component is retargeted to it.
     * For guest activities the activity stack gives back the intent to launch: callers without a
     * record start a new task with no token, non-Activity contexts need NEW_TASK, and an Activity
     * with resultTo >= 0 starts for result. Options are passed only from Jelly Bean on. Other
     * activities have their URIs rewritten and start on the host context, with failures ignored.
     */
    public void startActivityAsUser(Context context, int userId, IAltClient client, IBinder token, ActivityInfo info, Intent intent, Bundle options, int resultTo) {
        if (info == null) {
            ResolveInfo resolveInfo = packageManager.resolveIntent(userId, intent, 0);
            if (resolveInfo != null) {
                info = resolveInfo.activityInfo;
            }
            if (info == null) {
                return;
            }
        }
        if (info.targetActivity != null) {
            ComponentName targetComponent = new ComponentName(info.packageName, info.targetActivity);
            ResolveInfo lockedResolveInfo = packageManager.resolveIntent(userId, new Intent().setComponent(targetComponent), 0);
            if (lockedResolveInfo == null) {
                return;
            }
            info = lockedResolveInfo.activityInfo;
            if (intent.getComponent() != null) {
                intent.setComponent(targetComponent);
            }
        }
        if (packageManager.isPluginPackage(userId, info.packageName)) {
            ProcessRecord process = null;
            if (client != null) {
                synchronized (processesByUser) {
                    process = findProcessByClient(userId, client);
                }
            }

            if (process == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                token = null;
            }

            Intent data = activityStack.startActivity2(userId, process, token, intent, info, options, resultTo);
            if (data != null) {
                if (!(context instanceof Activity)) {
                    data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                if (context instanceof Activity && resultTo >= 0) {
                    Object[] objs = {data.toUri(0), data.getExtras()};
                    Activity activity = (Activity) context;
                    if (options != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        activity.startActivityForResult(data, resultTo, options);
                    } else {
                        activity.startActivityForResult(data, resultTo);
                    }
                } else {
                    if (options != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        context.startActivity(data, options);
                    } else {
                        context.startActivity(data);
                    }
                }
            }
        } else {
            try {
                UriLocationProxy.rewriteIntentUris(userId, context, intent);
                if (options != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    context.startActivity(intent, options);
                } else {
                    context.startActivity(intent);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void startHiddenForegroundService(int userId) {
        context.startService(createNotificationRemoverIntent());
    }

    @Override
    public void startHiddenForegroundServiceForNMR1(ComponentName componentName, int userId) {
        addHiddenForegroundService(componentName, userId);
    }

    /**
     * Does nothing before the singleton exists; the keep-alive service is started only when the
     * host lacks notification-listener access.
     */
    public void startKeepAliveService() {
        if (!initialized()) {
            return;
        }

        if (context == null) {
        } else {
            try {
                if (!isNotificationPermissionGranted(context)) {
                    context.startService(new Intent(context, KeepAliveService.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startMockPackage(int userId, String packageName) {

        Intent intent = new Intent();

        // Always targets the fixed service class "com.mock.MockService" in the given package.
        intent.setComponent(new ComponentName(packageName, "com.mock.MockService"));

        try {
            startServiceAsUser(userId, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startServiceAsUser(int userId, Intent intent) {
        startServiceAsUser(userId, null, intent);
    }

    /**
     * Same resolution and slot logic as bindServiceAsUser, but an unresolvable intent just returns
     * and start failures are ignored.
     */
    public void startServiceAsUser(int userId, ServiceInfo info, Intent intent) {
        if (info == null) {
            ResolveInfo resolveInfo = packageManager.resolveService(userId, intent, 0);
            if (resolveInfo != null) {
                info = resolveInfo.serviceInfo;
            }
            if (info == null) {
                return;
            }
        }
        if (packageManager.isPluginPackage(userId, info.packageName)) {
            String reason = IntentMaker.serviceReason(info, intent);

            int vpid = getProcessVPid(userId,
                    info.packageName,
                    info.processName,
                    true,
                    reason
            );
            intent = IntentMaker.createServiceProxyIntent(userId, vpid, intent, info);
        }
        if (intent != null) {
            try {
                context.startService(intent);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void stopHiddenForegroundServiceForNMR1(int vuid) {
        removeHiddenForegroundService(vuid);
    }

    public void stopKeepAliveService() {
        if (!initialized()) {
            return;
        }

        if (context == null) {
        } else {
            try {
                context.stopService(new Intent(context, KeepAliveService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopMockPackage(int userId, String packageName) {
        // Same effect as forceStopPackage, without returning the result.
        this.forceStopPackageInternal(userId, packageName);
        notifyPackageState(userId, packageName, false);
    }

    @Override
    public boolean stopService(int vuid, String initPackage, ComponentName component, int vpid) {
        ProcessRecord process;
        synchronized (processesByUser) {
            process = findProcessRecord(vuid, component.getPackageName(), initPackage);
        }

        if (process != null) {
            try {
                return process.client.stopService(component, vpid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public int stopUser(int userId) {
        // Stops every process of the user and, on success, resets GMS setup for that user.
        return stopUser(userId, true);
    }

    public int stopUser(int userId, Set<String> packages) {
        return stopUserPackages(userId, packages);
    }

    /**
     * With stopAllPackages false, the set passed on picks the processes to stop, namely those
     * hosting a GMS-list package or the one extra hard-coded package; GMS setup is reset only
     * after a successful full stop.
     */
    public int stopUser(int userId, boolean stopAllPackages) {
        Set<String> reservedApps;
        if (stopAllPackages) {
            reservedApps = null;
        } else {
            reservedApps = new HashSet<>(WhiteLists.GMS_PKG_LIST);
            reservedApps.add("com.facebook.katana");
        }

        int result = stopUser(userId, reservedApps);

        if (result == 0 && stopAllPackages) {
            gmsManager.resetGmsSetup(userId);
        }

        return result;
    }

    @Override
    public void unregisterBroadcastReceiver(int vuid, IAltClient client, IBinder binder) {
        synchronized (processesByUser) {
            ProcessRecord process = findProcessByClient(vuid, client);
            if (process != null) {
                process.receivers.remove(binder);
            }
        }
    }

    public void unregisterStatsObserver(AltPackageStatsObserver observer) {
        if (observer != null) {
            synchronized (statsObservers) {
                if (statsObservers.contains(observer)) {
                    statsObservers.remove(observer);
                }
            }
        }
    }

    /**
     * A forced wake-up sends BOOT_COMPLETED. Otherwise a connectivity change is sent, carrying the
     * active network's info and type when there is one. Each user gets it through the implicit
     * route of sendBroadcastAsUser, so it goes out only where some receiver's filter matches.
     */
    public void wakeupApps(boolean bForceWakeup) {
        Intent intent;
        if (bForceWakeup) {
            intent = new Intent(Intent.ACTION_BOOT_COMPLETED);
        } else {
            intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
                intent.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, info.getType());
            }
        }

        int[] users = packageManager.getUsers();
        for (int userId : users) {
            sendBroadcastAsUser(userId, intent);
        }
    }

}
