/*
 * Rewrites an app's intents so they address stub activities, services, receivers and providers in
 * the host package, and later restores the original intents from those stubs. Each create method
 * packs the original intent, its resolved component info and a virtual uid into extras, the MIME
 * type or a selector intent; the matching decode method reads the same keys back into one of the
 * Decoded* holder classes. Stub class names and provider authorities end in a process slot number
 * (vpid), which createProcess, getProcessName and the getPidFrom* methods use to find the slot
 * again. Pending intents pass through setIntentSenderCaller, decodePendingIntentProxyIntent and
 * mergeExtrasForPendingIntent in that order. The only mutable shared state is sequenceCounter.
 */
package com.melvabex.sandbox.utilities;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.c.client.IAltClient;
import com.melvabex.sandbox.core.hook.oem.WhiteLists;
import com.melvabex.sandbox.r.android.os.Bundle;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * All methods are static. Each create method has a decode partner that must read the same key
 * constants, so changing a key on only one side breaks the round trip.
 */
public class IntentMaker {
    public static final String EXTRA_CONFIG = "config";
    public static final String EXTRA_INFO = "info";
    public static final String EXTRA_VPID = "vpid";
    public static final String EXTRA_ERROR_CODE = "err_code";
    public static final int ERROR_EXIT = -1;


    //--------ForceStop--------
    public static final String COMMAND_FORCESTOP = "_sandbox_|_forcestop_";
    public static final String EXTRA_OPT_PACKAGE = "package_name";


    //--------install/uninstall--------
    public static final String COMMAND_INSTALL = "_sandbox_|_install_";
    public static final String COMMAND_UNINSTALL = "_sandbox_|_uninstall_";

    public static final String EXTRA_OPT_PATH = "path";
    public static final String EXTRA_OPT_PROCESS_NAME = "process_name";
    public static final String EXTRA_OPT_VUID = "vuid";

    //-------为了获取包信息--------
    public static final String COMMAND_QUERY_INTENT_ACTIVITY = "_sandbox_|_query_intent_activity_";

    public static final String EXTRA_OPT_RESULT = "result";
    public static final String EXTRA_OPT_INTENT = "intent";
    public static final String EXTRA_OPT_ARG_STRING = "string";
    public static final String EXTRA_OPT_ARG_INT = "int";
    public static final String EXTRA_OPT_RECEIVER = "receiver";


    /**
     * Call name sent to a slot's proxy provider by createProcess; any non-null result counts as
     * success.
     */
    public static final String COMMAND_INIT = "_sandbox_|_initprocess_";

    public static final String COMMAND_LAUNCH_ACTIVITY_FROM_HISTORY = "_sandbox_|_launch_activity_from_history_";

    public static final String COMMAND_LAUNCH = "_sandbox_|_launch_";

    /**
     * Activity 启动 的标记
     */
    public static final String COMMAND_ACTIVITY = "_sandbox_|_start_activity_";
    /**
     * 服务 启动 的标记
     */
    public static final String COMMAND_SERVICE = "_sandbox_|_start_service_";

    /**
     * Provider 启动 的标记
     */
    public static final String COMMAND_PROVIDER = "_sandbox_|_start_provider_";

    /**
     * 启动服务的 Action
     */
    private static final String ACTION_START_SERVICE = "start_service";
    /**
     * These plain keys are read back by decodeActivityProxyIntent and decodeServiceProxyIntent.
     * KEY_INFO and EXTRA_INFO have the same text, and so do KEY_INTENT and EXTRA_OPT_INTENT, so
     * either constant of a pair reads the same extra.
     */
    private static final String KEY_INTENT = "intent";
    private static final String KEY_INFO = "info";
    private static final String KEY_CALLER_PACKAGE = "caller_package";
    private static final String KEY_CALLER_ACTIVITY = "caller_activity";
    private static final String KEY_VUID = "vuid";
    private static final String KEY_AFFINITY = "affinity";
    private static final String KEY_TASK_ROOT = "task_root";
    private static final String KEY_CLEAR_TARGET = "clear_target";
    /**
     * One-time marker that isCrashRestartActivity sets on the intent it checks.
     */
    private static final String KEY_CRASH_RESTART = "crash_restart";


    /**
     * Keys used by the broadcast, shortcut, redirection and pending-intent encoders, where the
     * proxy may carry the app's own extras beside them.
     */
    private static final String KEY_SANDBOX_UID = "_sandbox_|_uid_";
    private static final String KEY_SANDBOX_COMPONENT = "_sandbox_|_component_";
    private static final String KEY_SANDBOX_INTENT = "_sandbox_|_intent_";
    private static final String KEY_SANDBOX_CREATOR = "_sandbox_|_creator_";
    private static final String KEY_SANDBOX_CALLER_PROCESS = "_sandbox_|_caller_process_";
    private static final String KEY_SANDBOX_CALLER_ACTIVITY = "_sandbox_|_caller_activity_";
    /**
     * Holds the options bundle that setIntentSenderCaller stores.
     */
    private static final String KEY_SANDBOX_OPTIONS = "_sandbox_|_options_";
    /**
     * Holds a nested extras bundle. mergeExtrasForPendingIntent later unpacks it together with
     * KEY_SANDBOX_BASE.
     */
    private static final String KEY_SANDBOX_FILL_IN = "_sandbox_|_fill_in_";
    private static final String KEY_SANDBOX_BASE = "_sandbox_|_base_";
    private static final String KEY_SANDBOX_ORIGINAL_TYPE = "_sandbox_|_original_type_";
    private static final String KEY_SANDBOX_TYPE = "_sandbox_|_type_";
    /**
     * Boolean marker written by createShareInnerFlag and read by decodeShareInnerFlag.
     */
    private static final String KEY_FROM_INNER = "_sandbox_|from_inner";

    /**
     * createProtectedAction prepends this prefix and restoreProtectedAction strips it, so "foo"
     * becomes PROTECTED_ACTION_PREFIX + "foo" and then "foo" again.
     */
    public static final String PROTECTED_ACTION_PREFIX = "_sandbox_protected_";

    /**
     * Formatted with a receiver's package and class. For example, package "com.example" and class
     * "com.example.Rcv" give "_sandbox_com.example_com.example.Rcv_".
     */
    public static final String EXPLICIT_BROADCAST_ACTION = "_sandbox_%s_%s_";

    /**
     * Incremented once per bind proxy intent, so every bind proxy from this process gets a
     * different type string.
     */
    private static final AtomicInteger sequenceCounter = new AtomicInteger();


    /**
     * Codes chosen by the caller of createPendingIntentProxyIntent. decodePendingIntentType can
     * return only 1, 2, 4 or -1, because code 3 is never encoded.
     */
    public static final int INTENT_SENDER_BROADCAST = 1;
    public static final int INTENT_SENDER_ACTIVITY = 2;
    public static final int INTENT_SENDER_ACTIVITY_RESULT = 3;
    public static final int INTENT_SENDER_SERVICE = 4;

    /**
     * Builds a one-line description of a provider target from its package, class and authority.
     * The other *Reason helpers follow the same pattern and append the intent's toString().
     */
    public static String providerReason(ProviderInfo providerInfo) {
        return "ContentProvider " + providerInfo.packageName + "/" + providerInfo.name + " authority="
                + providerInfo.authority;
    }

    public static String serviceReason(ServiceInfo serviceInfo, Intent intent) {
        return "Service " + serviceInfo.packageName + "/" + serviceInfo.name + " intent="
                + intent.toString();
    }

    public static String receiverReason(ComponentName component, Intent intent) {
        return "Receiver " + component.getPackageName() + "/" + component.getClassName() + " intent="
                + intent.toString();
    }

    public static String activityReason(ActivityInfo activityInfo, Intent intent) {
        return "Activity " + activityInfo.packageName + "/" + activityInfo.name + " intent="
                + intent.toString();
    }

    /**
     * Intent's copy constructor gives the wrapped intent its own Intent object, separate from the
     * caller's.
     */
    private static Intent cloneIntent(Intent intent) {
        return new Intent(intent);
    }


    /**
     * Parses the number after prefix in a stub class name. With prefix P, the name "P3" gives 3 if
     * MyUtils.isVPidAvailable(3) accepts it, and -1 otherwise. A name without the prefix, or with
     * a non-numeric tail whose parse exception is caught, also gives -1.
     */
    private static int extractVPid(String className, String prefix) {
        int vpid = -1;
        if (className.startsWith(prefix)) {
            String vpidString = className.substring(prefix.length());
            try {
                vpid = Integer.parseInt(vpidString);
                if (!MyUtils.isVPidAvailable(vpid)) {
                    vpid = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return vpid;
    }


    private static boolean isProviderInRunningProcess(Context context, String authority) {
        PackageManager pkgMgr = context.getPackageManager();
        ProviderInfo providerInfo = pkgMgr.resolveContentProvider(authority, 0);
        if (providerInfo != null && providerInfo.processName != null
                && !providerInfo.processName.equals(providerInfo.packageName)) {
            boolean processRunning = false;
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppList = am.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo appInfo : runningAppList) {
                if (providerInfo.processName.equals(appInfo.processName)) {
                    if (containsString(appInfo.pkgList, providerInfo.packageName)) {
                        processRunning = true;
                        break;
                    }
                }
            }

            return processRunning;
        }
        return false;
    }

    private static boolean containsString(String[] check, String value) {
        if (check != null) {
            for (String s : check) {
                if (TextUtils.equals(s, value)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Wraps an activity launch so that the host's stub activity for slot vpid starts instead.
     * Returns null when MyUtils.isVPidAvailable rejects vpid. The real target travels as a
     * flattened component name in the MIME type, which decodeActivityProxyIntent unflattens.
     */
    public static Intent createActivityProxyIntent(int vuid, int vpid, Intent originIntent, String callerPackage,
                                                   String callerActivity, ActivityInfo activityInfo,
                                                   String affinity, Intent taskRoot, boolean floatWindow,
                                                   int clearTarget) {
        if (!MyUtils.isVPidAvailable(vpid)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // floatWindow selects the dialog stub prefix; vpid 2 yields prefix + "2".
        // getPidFromProxyActivity tries both prefixes when it reads the number back.
        sb.append(floatWindow ? Configuration.DIALOG_PROXY_CLASSNAME_PREFIX : Configuration.ACTIVITY_PROXY_CLASSNAME_PREFIX);
        sb.append(Integer.toString(vpid));
        String proxyClassName = sb.toString();

        Intent newIntent = new Intent();
        newIntent.setComponent(new ComponentName(AltClientImpl.getHostedPackage(), proxyClassName));

        // For an implicit original intent, the resolved activityInfo supplies the component, so
        // the type is always a flattened name.
        ComponentName component = originIntent.getComponent();
        if (component == null) {
            component = new ComponentName(activityInfo.packageName, activityInfo.name);
        }
        newIntent.setType(component.flattenToString());
        // decodeActivityProxyIntent returns null unless both this copy and the ActivityInfo extra
        // are present.
        newIntent.putExtra(EXTRA_OPT_INTENT, cloneIntent(originIntent));
        newIntent.putExtra(EXTRA_INFO, activityInfo);


        // Caller extras are written only when non-null; the decoder's getStringExtra gives null
        // for both the absent and the null case.
        if (null != callerPackage) {
            newIntent.putExtra(KEY_CALLER_PACKAGE, callerPackage);
        }


        if (null != callerActivity) {
            newIntent.putExtra(KEY_CALLER_ACTIVITY, callerActivity);
        }


        // These four extras are always written. On decode, vuid and clearTarget fall back to 0
        // when absent.
        newIntent.putExtra(KEY_VUID, vuid);
        newIntent.putExtra(KEY_AFFINITY, affinity);
        newIntent.putExtra(KEY_TASK_ROOT, taskRoot);
        newIntent.putExtra(KEY_CLEAR_TARGET, clearTarget);

        return newIntent;
    }

    /**
     * Retargets newIntent in place to the given host activity. It attaches the current vuid, this
     * process's client binder and the source activity token, and decodeActivityRedirection reads
     * all three back. The binders go through the Intent wrapper's putExtra accessor.
     */
    public static Intent createActivityRedirection(Intent newIntent, String proxyActivity, IBinder sourceActivity) {
        newIntent.setComponent(new ComponentName(AltClientImpl.getHostedPackage(), proxyActivity));
        newIntent.putExtra(KEY_SANDBOX_UID, AltClientImpl.getVuid());
        com.melvabex.sandbox.r.android.content.Intent.putExtra.invoke(newIntent, KEY_SANDBOX_CALLER_PROCESS,
                AltClientImpl.getInstance().asBinder());
        com.melvabex.sandbox.r.android.content.Intent.putExtra.invoke(newIntent, KEY_SANDBOX_CALLER_ACTIVITY,
                sourceActivity);
        return newIntent;
    }

    /**
     * 绑定服务
     *
     * @param vuid            虚拟uid
     * @param vpid            服务进程对应的序号
     * @param originIntent    原Intent
     * @param serviceInfo     服务信息
     * @return 新的Intent对象
     */
    public static Intent createBindServiceProxyIntent(int vuid, int vpid, Intent originIntent,
                                                      ServiceInfo serviceInfo, int intentCallcount) {
        // Returns null when MyUtils.isVPidAvailable rejects vpid.
        if (!MyUtils.isVPidAvailable(vpid)) {
            return null;
        }
        String proxyClassName;
        // Services flagged as isolated (API 16 and up) go to the isolated stub prefix; all others
        // go to the plain service stub.
        if (isolatedProcess(serviceInfo)) {
            proxyClassName = Configuration.ISOLATED_SERVICE_PROXY_CLASSNAME_PREFIX + Integer.toString(vpid);
        } else {
            proxyClassName = Configuration.SERVICE_PROXY_CLASSNAME_PREFIX + Integer.toString(vpid);
        }
        // cloneFilter keeps only the filter parts: action, data, type, component and categories.
        // Component, action and type are overwritten below, so only data and categories survive
        // from the original.
        Intent intent = originIntent.cloneFilter();
        // Bind proxies target the core package, whereas the start-service path prefers the core
        // package but falls back to the hosted one.
        intent.setComponent(new ComponentName(AltClientImpl.getCorePackage(), proxyClassName));

        Intent destIntent = cloneIntent(originIntent);
        // Copies the mAllowFds flag from the original extras bundle to the copy's bundle, so both
        // allow file descriptors alike. Skipped when the wrapper classes are unavailable or either
        // bundle is null.
        if (com.melvabex.sandbox.r.android.content.Intent.Class != null && Bundle.Class != null) {
            android.os.Bundle originBundle = com.melvabex.sandbox.r.android.content.Intent.mExtras.get(originIntent);
            android.os.Bundle destBundle = com.melvabex.sandbox.r.android.content.Intent.mExtras.get(destIntent);
            if (originBundle != null && destBundle != null) {
                Bundle.mAllowFds.set(destBundle, Bundle.mAllowFds.get(originBundle));
            }
        }

        intent.putExtra(EXTRA_OPT_INTENT, destIntent);
        intent.putExtra(EXTRA_INFO, serviceInfo);
        // The action becomes the original's URI form, and the type becomes "pid:sequence", for
        // example "1234:7". Because the sequence rises on each call, no two bind proxies from this
        // process compare equal under Intent.filterEquals.
        intent.setAction(originIntent.toUri(0));
        intent.setType(String.format(Locale.ENGLISH, "%d:%d", android.os.Process.myPid(),
                sequenceCounter.incrementAndGet()));
        intent.putExtra(KEY_VUID, vuid);
        return intent;
    }

    /**
     * Uses the current client's vuid and passes the parameter named vuid in the vpid position.
     */
    public static Intent createBindServiceProxyIntent(int vuid, Intent originIntent,
                                                      ServiceInfo serviceInfo, int intentCallcount) {
        return createBindServiceProxyIntent(AltClientImpl.getVuid(), vuid, originIntent, serviceInfo, intentCallcount);
    }


    /**
     * Builds the intent given to the system for a PendingIntent: a host stub of the matching kind
     * is the target, and everything needed to rebuild the original rides in the selector intent.
     * Returns null for INTENT_SENDER_ACTIVITY_RESULT.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public static Intent createPendingIntentProxyIntent(int vuid, int type, Intent originIntent, String creator) {
        if (type == INTENT_SENDER_ACTIVITY_RESULT) {
            return null;
        }

        // Only the filter parts, source bounds and (on API 16 and up) clip data are carried over.
        // The original's extras and other flags stay only inside the selector copy.
        Intent intent = originIntent.cloneFilter();
        intent.setSourceBounds(originIntent.getSourceBounds());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.setClipData(originIntent.getClipData());
        }
        // Only the four URI grant bits are copied from the original flags. For example,
        // FLAG_ACTIVITY_NEW_TASK is dropped here and restored on decode from the stored original.
        intent.addFlags(originIntent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));

        // Derives type1 as follows. Type null with component A/B gives "A/B". Type "image/png"
        // with component A/B gives "image/png:A/B". A type without a component stays as it is, and
        // if both are null the result is null.
        String originalType = intent.getType();
        ComponentName component = intent.getComponent();
        String type1 = originalType;

        if (type1 == null) {
            if (component != null) {
                type1 = component.flattenToString();
            }
        } else if (component != null) {
            type1 = type1 + ":" + component.flattenToString();
        }
        // setDataAndType keeps the existing data, whereas setType alone would clear it.
        intent.setDataAndType(intent.getData(), type1);


        // Any type other than ACTIVITY or SERVICE, including BROADCAST, targets the receiver stub.
        if (type == INTENT_SENDER_ACTIVITY) {
            intent.setComponent(new ComponentName(AltClientImpl.getHostedPackage(), Configuration.PENDING_INTENT_ACTIVITY_PROXY_CLASSNAME));
        } else if (type == INTENT_SENDER_SERVICE) {
            intent.setComponent(new ComponentName(AltClientImpl.getHostedPackage(), Configuration.PENDING_INTENT_SERVICE_PROXY_CLASSNAME));
        } else {
            intent.setComponent(new ComponentName(AltClientImpl.getHostedPackage(), Configuration.PENDING_INTENT_RECEIVER_PROXY_CLASSNAME));
        }
        // decodePendingIntentProxyIntent reads these five values back through getSelector().
        // KEY_SANDBOX_TYPE lets it tell whether the sender's fill-in replaced the type.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra(KEY_SANDBOX_UID, vuid);
        fillInIntent.putExtra(KEY_SANDBOX_INTENT, originIntent);
        fillInIntent.putExtra(KEY_SANDBOX_CREATOR, creator);
        fillInIntent.putExtra(KEY_SANDBOX_ORIGINAL_TYPE, originalType);
        fillInIntent.putExtra(KEY_SANDBOX_TYPE, type1);

        // An Intent cannot carry both a package and a selector, so the package is cleared before
        // setSelector.
        intent.setPackage(null);
        intent.setSelector(fillInIntent);
        return intent;
    }

    /**
     * Same as above, using the current client's vuid.
     */
    public static Intent createPendingIntentProxyIntent(int type, Intent originIntent, String creator) {
        return createPendingIntentProxyIntent(AltClientImpl.getVuid(), type, originIntent, creator);
    }


    /**
     * Targets the plain service stub for vpid in the hosted package, with no extras; no vpid check
     * is made here.
     */
    public static Intent createPersistentProcessIntent(int vpid) {
        Intent newIntent = new Intent();
        String proxyClassName = Configuration.SERVICE_PROXY_CLASSNAME_PREFIX + Integer.toString(vpid);
        ComponentName componentName = new ComponentName(AltClientImpl.getHostedPackage(), proxyClassName);
        newIntent.setComponent(componentName);
        return newIntent;
    }

    /**
     * Asks the slot's proxy provider to run COMMAND_INIT. Returns true only when vpid is accepted
     * and the call result is non-null.
     */
    public static boolean createProcess(Context context, int vpid) {
        if (MyUtils.isVPidAvailable(vpid)) {
            String procAuthority = Configuration.PROVIDER_PROXY_AUTHORITY_PREFIX + Integer.toString(vpid);
            Uri processUri = Uri.parse("content://" + procAuthority);
            Object isOk = ContentProviderCompat.call(context, processUri, COMMAND_INIT, null, null);
            return null != isOk;
        }
        return false;
    }

    public static String createProtectedAction(String action) {
        return PROTECTED_ACTION_PREFIX + action;
    }

    /**
     * Returns null for a rejected vpid, so callers can tell an unusable slot from a real
     * authority.
     */
    public static String createProxyProviderAuthority(int vpid) {

        if (!MyUtils.isVPidAvailable(vpid)) {
            return null;
        }
        return Configuration.PROVIDER_PROXY_AUTHORITY_PREFIX + Integer.toString(vpid);
    }


    /**
     * Keeps the original's filter parts so that dynamically registered receivers still match on
     * action, categories and data. Adds the vuid, the creator if given and a copy of the original.
     * Delivery is limited to destPkgname, and null leaves it unrestricted.
     */
    public static Intent createRegisteredBroadcastProxyIntent(int vuid, String callerPkgname, String destPkgname,
                                                              Intent originIntent) {
        Intent filter = originIntent.cloneFilter();
        filter.putExtra(KEY_SANDBOX_UID, vuid);
        if (callerPkgname != null) {
            filter.putExtra(KEY_SANDBOX_CREATOR, callerPkgname);
        }
        filter.setPackage(destPkgname);
        filter.putExtra(KEY_SANDBOX_INTENT, cloneIntent(originIntent));
        return filter;
    }

    /**
     * destPkg is the core package when a creator is given or when WhiteLists.isAlwaysOnBroadcast
     * accepts the intent; otherwise it is null and the broadcast is not limited to one package.
     */
    public static Intent createRegisteredBroadcastProxyIntent(String creator, Intent intent) {
        String destPkg = null;
        if (creator != null) {
            LocalPackageService.getInstance().getPackageConfiguration(creator);
            destPkg = AltClientImpl.getCorePackage();
        }

        if (intent != null && WhiteLists.isAlwaysOnBroadcast(intent)) {
            destPkg = AltClientImpl.getCorePackage();
        }

        return createRegisteredBroadcastProxyIntent(AltClientImpl.getVuid(), creator, destPkg, intent);
    }

    /**
     * 启动服务
     *
     * @param vuid         虚拟uid
     * @param vpid         服务进程对应的序号
     * @param originIntent 原Intent
     * @param serviceInfo  服务信息
     * @return 新的Intent对象
     */
    public static Intent createServiceProxyIntent(int vuid, int vpid, Intent originIntent, ServiceInfo serviceInfo) {
        // Returns null for a rejected vpid. Unlike the bind variant, the real component goes into
        // the MIME type and the action is the fixed ACTION_START_SERVICE.
        if (!MyUtils.isVPidAvailable(vpid)) {
            return null;
        }
        String proxyClassName;
        if (isolatedProcess(serviceInfo)) {
            proxyClassName = Configuration.SERVICE_PROXY_CLASSNAME_PREFIX + Integer.toString(vpid);
        } else {
            proxyClassName = Configuration.SERVICE_PROXY_CLASSNAME_PREFIX + Integer.toString(vpid);
        }
        Intent newIntent = new Intent();
        newIntent.setAction(ACTION_START_SERVICE);
        String pkg;
        // TextUtils.isEmpty is true for both null and "", and in either case the hosted package is
        // used.
        if (TextUtils.isEmpty(AltClientImpl.getCorePackage())) {
            pkg = AltClientImpl.getHostedPackage();
        } else {
            pkg = AltClientImpl.getCorePackage();
        }
        newIntent.setComponent(new ComponentName(pkg, proxyClassName));

        // For an implicit original intent, the component comes from serviceInfo, so
        // decodeServiceProxyIntent can always unflatten the type.
        ComponentName component = originIntent.getComponent();
        if (null == component) {
            component = new ComponentName(serviceInfo.packageName, serviceInfo.name);
        }
        Intent destIntent = cloneIntent(originIntent);
        // Same mAllowFds copy as in the bind path.
        if (com.melvabex.sandbox.r.android.content.Intent.Class != null && Bundle.Class != null) {
            android.os.Bundle originBundle = com.melvabex.sandbox.r.android.content.Intent.mExtras.get(originIntent);
            android.os.Bundle destBundle = com.melvabex.sandbox.r.android.content.Intent.mExtras.get(destIntent);
            if (originBundle != null && destBundle != null) Bundle.mAllowFds.set(destBundle, Bundle.mAllowFds.get(originBundle));
        }

        newIntent.setType(component.flattenToString());
        newIntent.putExtra(EXTRA_OPT_INTENT, destIntent);
        // Written under KEY_INFO, which decodeServiceProxyIntent reads; EXTRA_INFO has the same
        // text.
        newIntent.putExtra(KEY_INFO, serviceInfo);
        newIntent.putExtra(KEY_VUID, vuid);
        return newIntent;
    }

    /**
     * Uses the current client's vuid and passes the parameter named vuid in the vpid position.
     */
    public static Intent createServiceProxyIntent(int vuid, Intent originIntent, ServiceInfo serviceInfo) {
        return createServiceProxyIntent(AltClientImpl.getVuid(), vuid, originIntent, serviceInfo);
    }

    /**
     * Marks the intent. decodeShareInnerFlag returns false for intents that were never marked.
     */
    public static void createShareInnerFlag(Intent intent) {
        intent.putExtra(KEY_FROM_INNER, true);
    }

    /**
     * The original is stored as a toUri(0) string rather than a Parcelable, and
     * decodeShortcutIntent parses it back with Intent.parseUri. Extras that the URI form cannot
     * encode are not carried. The original component, if any, becomes the type, while the data is
     * kept.
     */
    public static Intent createShortcutProxyIntent(int vuid, Intent originIntent) {
        Intent intent = originIntent.cloneFilter();
        if (originIntent.getComponent() != null) {
            intent.setDataAndType(intent.getData(), originIntent.getComponent().flattenToString());
        }
        intent.setComponent(new ComponentName(AltClientImpl.getHostedPackage(), Configuration.SHORTCUT_PROXY_CLASSNAME));
        intent.putExtra(KEY_SANDBOX_UID, vuid);
        intent.putExtra(KEY_SANDBOX_INTENT, cloneIntent(originIntent).toUri(0));
        return intent;
    }


    /**
     * The proxy has neither component nor package, so only its generated action matches it.
     * decodeBroadcastIntent sees KEY_SANDBOX_COMPONENT and points the original back at that
     * receiver.
     */
    public static Intent createStaticBroadcastProxyIntent(int vuid, ComponentName component, Intent originIntent) {
        Intent intent = new Intent();
        String action = String.format(EXPLICIT_BROADCAST_ACTION, component.getPackageName(), component.getClassName());
        intent.setAction(action);
        intent.putExtra(KEY_SANDBOX_UID, vuid);
        intent.putExtra(KEY_SANDBOX_COMPONENT, component);
        intent.putExtra(KEY_SANDBOX_INTENT, cloneIntent(originIntent));
        return intent;
    }

    public static Intent createStaticBroadcastProxyIntent(ComponentName component, Intent originIntent) {
        return createStaticBroadcastProxyIntent(AltClientImpl.getVuid(), component, originIntent);
    }

    /**
     * Reverses createActivityProxyIntent. Returns null when the type is missing or doesn't
     * unflatten, or when the ActivityInfo or original intent extra is absent. An original without
     * a component is given the type's component; an existing one is left alone.
     */
    public static DecodedIntent decodeActivityProxyIntent(Intent intent) {
        String type = intent.getType();
        if (type == null) {
            return null;
        }
        DecodedIntent result = null;
        ComponentName component = ComponentName.unflattenFromString(type);
        ActivityInfo activityInfo = intent.getParcelableExtra(EXTRA_INFO);
        Intent originIntent = intent.getParcelableExtra(EXTRA_OPT_INTENT);
        String callerPackage = intent.getStringExtra(KEY_CALLER_PACKAGE);
        String callerActivity = intent.getStringExtra(KEY_CALLER_ACTIVITY);
        int vuid = intent.getIntExtra(KEY_VUID, 0);
        String affinity = intent.getStringExtra(KEY_AFFINITY);
        Intent taskRoot = intent.getParcelableExtra(KEY_TASK_ROOT);
        int clearTarget = intent.getIntExtra(KEY_CLEAR_TARGET, 0);
        if ((activityInfo != null) && (originIntent != null) && (component != null)) {
            ComponentName originComponent = originIntent.getComponent();
            if (originComponent == null) {
                originIntent.setComponent(component);
            }
            result = new DecodedIntent(vuid, originIntent, component, activityInfo, callerPackage,
                    callerActivity, affinity, taskRoot, clearTarget);
        }
        return result;
    }

    /**
     * Reads the extras written by createActivityRedirection. A missing uid yields null even if
     * both binders are present. The client interface is rebuilt from its binder through
     * AltClientStub.asInterface.
     */
    public static DecodedRedirection decodeActivityRedirection(Intent intent) {
        int uid = intent.getIntExtra(KEY_SANDBOX_UID, -1);
        IAltClient client = IAltClient.AltClientStub.asInterface(com.melvabex.sandbox.r.android.content.Intent
                .getIBinderExtra.invoke(intent, KEY_SANDBOX_CALLER_PROCESS));
        IBinder activity = com.melvabex.sandbox.r.android.content.Intent.getIBinderExtra.invoke(intent,
                KEY_SANDBOX_CALLER_ACTIVITY);
        if (uid < 0) {
            return null;
        }
        return new DecodedRedirection(uid, client, activity);
    }


    /**
     * Ignores the URI action and the "pid:sequence" type and rebuilds the component from
     * ServiceInfo. Returns null if either extra is missing; vuid defaults to 0.
     */
    public static DecodedIntent decodeBindServiceProxyIntent(Intent newIntent) {
        DecodedIntent result = null;
        Intent originIntent = newIntent.getParcelableExtra(EXTRA_OPT_INTENT);
        ServiceInfo serviceInfo = newIntent.getParcelableExtra(EXTRA_INFO);
        int vuid = newIntent.getIntExtra(KEY_VUID, 0);
        if ((originIntent != null) && (serviceInfo != null)) {
            ComponentName component = new ComponentName(serviceInfo.packageName, serviceInfo.name);
            result = new DecodedIntent(vuid, originIntent, component, serviceInfo);
        }
        return result;
    }

    /**
     * Decodes both registered and static broadcast proxies. A Throwable while reading extras, such
     * as an unparcelling failure, is caught and leaves the defaults in place, so a uid of -1
     * yields null.
     */
    public static DecodedBroadcast decodeBroadcastIntent(Intent intent) {
        DecodedBroadcast result = null;

        ComponentName component = null;
        String creator = null;
        Intent originIntent = null;
        int uid = -1;

        try {
            uid = intent.getIntExtra(KEY_SANDBOX_UID, -1);
            component = intent.getParcelableExtra(KEY_SANDBOX_COMPONENT);
            originIntent = intent.getParcelableExtra(KEY_SANDBOX_INTENT);
            creator = intent.getStringExtra(KEY_SANDBOX_CREATOR);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (uid >= 0) {
            // Strips the protected prefix from the arriving proxy intent's own action, in place;
            // originIntent is not touched.
            restoreProtectedAction(intent);
            // A stored component marks a static proxy, and the original is pointed at it.
            // Otherwise the original is restricted to the creator package, which may be null.
            if (component != null) {
                originIntent.setComponent(component);
                result = new DecodedBroadcast(uid, null, component, originIntent);
            } else {
                originIntent.setPackage(creator);
                result = new DecodedBroadcast(uid, creator, null, originIntent);
            }
        }
        return result;
    }

    /**
     * Returns null when there is no selector or reading the creator throws.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public static String decodePendingIntentCreator(Intent intent) {
        Intent extras = intent.getSelector();
        String creator = null;
        if (extras != null) {
            try {
                creator = extras.getStringExtra(KEY_SANDBOX_CREATOR);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return creator;
    }

    /**
     * Rebuilds the target from a proxy made by createPendingIntentProxyIntent after the system has
     * applied the sender's fill-in. Filter parts come from the arriving intent; component,
     * package, selector and flags come from the stored original. Returns null without a selector,
     * or when the uid, original or creator is missing.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public static DecodedPendingIntent decodePendingIntentProxyIntent(Intent newIntent, boolean useDeltaCache) {
        DecodedPendingIntent result = null;
        Intent extras = newIntent.getSelector();
        if (extras == null) {
            return null;
        }

        int uid = -1;
        String creator = null;
        Intent originIntent = null;
        String originType = null;
        String originalType = null;


        try {
            uid = extras.getIntExtra(KEY_SANDBOX_UID, -1);
            originIntent = extras.getParcelableExtra(KEY_SANDBOX_INTENT);
            creator = extras.getStringExtra(KEY_SANDBOX_CREATOR);
            originType = extras.getStringExtra(KEY_SANDBOX_ORIGINAL_TYPE);
            originalType = extras.getStringExtra(KEY_SANDBOX_TYPE);

        } catch (Throwable e) {
            e.printStackTrace();
        }


        if (uid >= 0 && originIntent != null && creator != null) {
            Intent destIntent = newIntent.cloneFilter();
            destIntent.setComponent(originIntent.getComponent());
            destIntent.setPackage(originIntent.getPackage());
            destIntent.setSelector(originIntent.getSelector());
            destIntent.setFlags(originIntent.getFlags());

            // Data and type are restored only if the arriving type still equals the encoded type1.
            // Example: original type null with component A/B encodes "A/B"; if "A/B" arrives, the
            // original data is restored with a null type. If the fill-in changed the type, the
            // arriving data and type stay.
            if (TextUtils.equals(originalType, newIntent.getType())) {
                destIntent.setDataAndType(originIntent.getData(), originType);
            }

            // On API 16 and up, clip data from the fill-in is used only when the original had
            // none; NEW_TASK is then also copied from the arriving flags.
            if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) && (originIntent.getClipData() == null) && (newIntent.getClipData() != null)) {
                destIntent.setClipData(newIntent.getClipData());
                if ((newIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                    destIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
            // By default the fill-in extras are everything that arrived, and the base extras are
            // the stored original's.
            android.os.Bundle originBundle = newIntent.getExtras();
            android.os.Bundle fillInBundle = originBundle;
            android.os.Bundle baseBundle = originIntent.getExtras();
            IAltClient sourceProcess = null;
            IBinder sourceActivity = null;
            android.os.Bundle options = null;
            // With useDeltaCache and both caller binders present, as written by
            // setIntentSenderCaller, the fill-in becomes the nested KEY_SANDBOX_FILL_IN bundle,
            // which holds the sender's extras without the caller keys.
            if ((originBundle != null) && (useDeltaCache)) {
                try {
                    sourceProcess = IAltClient.AltClientStub.asInterface(com.melvabex.sandbox.r.android.content.Intent
                            .getIBinderExtra.invoke(newIntent, KEY_SANDBOX_CALLER_PROCESS));
                    sourceActivity = com.melvabex.sandbox.r.android.content.Intent.getIBinderExtra.invoke(newIntent,
                            KEY_SANDBOX_CALLER_ACTIVITY);
                    options = newIntent.getBundleExtra(KEY_SANDBOX_OPTIONS);
                    if ((sourceProcess != null) && (sourceActivity != null)) {
                        fillInBundle = newIntent.getBundleExtra(KEY_SANDBOX_FILL_IN);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }


            // Both bundles are nested inside destIntent rather than merged now;
            // mergeExtrasForPendingIntent combines them later, once a class loader is known.
            if (fillInBundle != null) {
                destIntent.putExtra(KEY_SANDBOX_FILL_IN, fillInBundle);
            }

            if (baseBundle != null) {
                destIntent.putExtra(KEY_SANDBOX_BASE, baseBundle);
            }
            result = new DecodedPendingIntent(uid, creator, destIntent, fillInBundle, baseBundle, sourceProcess, sourceActivity, options);
        }
        return result;
    }

    /**
     * Maps a stub class name back to its sender code. Returns -1 when there is no component or the
     * class is not one of the three pending-intent stubs.
     */
    public static int decodePendingIntentType(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component != null) {
            if (Configuration.PENDING_INTENT_ACTIVITY_PROXY_CLASSNAME.equals(component.getClassName())) {
                return INTENT_SENDER_ACTIVITY;
            }
            if (Configuration.PENDING_INTENT_RECEIVER_PROXY_CLASSNAME.equals(component.getClassName())) {
                return INTENT_SENDER_BROADCAST;
            }
            if (Configuration.PENDING_INTENT_SERVICE_PROXY_CLASSNAME.equals(component.getClassName())) {
                return INTENT_SENDER_SERVICE;
            }
        }

        return -1;
    }

    /**
     * Reverses createServiceProxyIntent. It has the same null cases as decodeActivityProxyIntent,
     * and fills in a missing component on the original from the type.
     */
    public static DecodedIntent decodeServiceProxyIntent(Intent newIntent) {
        DecodedIntent result = null;
        String type = newIntent.getType();
        if (type == null) {
            return null;
        }
        ComponentName component = ComponentName.unflattenFromString(type);
        ServiceInfo serviceInfo = newIntent.getParcelableExtra(KEY_INFO);
        Intent originIntent = newIntent.getParcelableExtra(EXTRA_OPT_INTENT);
        int vuid = newIntent.getIntExtra(KEY_VUID, 0);
        if ((serviceInfo != null) && (originIntent != null) && (component != null)) {
            ComponentName originComponent = originIntent.getComponent();
            if (originComponent == null) {
                originIntent.setComponent(component);
            }
            result = new DecodedIntent(vuid, originIntent, component, serviceInfo);
        }
        return result;
    }

    public static boolean decodeShareInnerFlag(Intent intent) {
        return intent.getBooleanExtra(KEY_FROM_INNER, false);
    }

    /**
     * Returns null for a missing or negative uid. It also returns null when parsing fails,
     * including a missing string, because parseUri's exception is caught.
     */
    public static DecodedShortcut decodeShortcutIntent(Intent intent) {
        DecodedShortcut result = null;
        int vuid = intent.getIntExtra(KEY_SANDBOX_UID, -1);

        if (vuid >= 0) {
            try {
                Intent originIntent = Intent.parseUri(intent.getStringExtra(KEY_SANDBOX_INTENT), 0);
                result = new DecodedShortcut(vuid, originIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Tries the activity stub prefix first and then the dialog prefix, so names built with either
     * floatWindow setting resolve to their vpid.
     */
    public static int getPidFromProxyActivity(String className) {
        int vpid = extractVPid(className, Configuration.ACTIVITY_PROXY_CLASSNAME_PREFIX);
        if (vpid < 0) {
            vpid = extractVPid(className, Configuration.DIALOG_PROXY_CLASSNAME_PREFIX);
        }
        return vpid;
    }

    /**
     * Matches only the plain service prefix; names built from the isolated prefix resolve only if
     * they also start with it.
     */
    public static int getPidFromProxyService(String className) {
        return extractVPid(className, Configuration.SERVICE_PROXY_CLASSNAME_PREFIX);
    }


    /**
     * Resolves the slot's proxy provider and returns its process name, falling back to the
     * application's. Returns null when the provider doesn't resolve or a lookup throws; vpid is
     * not checked.
     */
    public static String getProcessName(Context context, int vpid) {
        String processName = null;
        String procAuthority = Configuration.PROVIDER_PROXY_AUTHORITY_PREFIX
                + Integer.toString(vpid);
        try {
            PackageManager pkgMgr = context.getPackageManager();
            ProviderInfo providerInfo = pkgMgr.resolveContentProvider(procAuthority, 0);
            if (providerInfo != null) {
                processName = (providerInfo.processName != null) ? providerInfo.processName
                        : providerInfo.applicationInfo.processName;
            }
        } catch (Exception e) {

        }
        return processName;
    }


    /**
     * The first call on an intent returns false and marks it; any later call on the same intent
     * returns true.
     */
    public static boolean isCrashRestartActivity(Intent intent) {
        boolean result = intent.getBooleanExtra(KEY_CRASH_RESTART, false);
        if (!result) {
            intent.putExtra(KEY_CRASH_RESTART, true);
        }
        return result;
    }

    /**
     * True when packageName equals AltClientImpl.getCorePackage(); TextUtils.equals also gives
     * true when both are null.
     */
    public static boolean isHostedPackage(String packageName) {
        return TextUtils.equals(AltClientImpl.getCorePackage(), packageName);
    }

    /**
     * FLAG_ISOLATED_PROCESS exists only from API 16, so older platforms always report false.
     */
    public static boolean isolatedProcess(ServiceInfo serviceInfo) {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && (serviceInfo.flags & ServiceInfo.FLAG_ISOLATED_PROCESS) != 0;
    }

    /**
     * Reverses the nesting done for pending intents. The class loader is set before getExtras so
     * custom Parcelables in the nested bundles can unparcel. putAll lets base keys overwrite
     * fill-in keys: fill-in {a:1,b:2} with base {b:3} gives {a:1,b:3}. The result replaces all
     * extras, and an intent with neither nested bundle is returned unchanged.
     */
    public static Intent mergeExtrasForPendingIntent(Intent intent, ClassLoader loader) {
        intent.setExtrasClassLoader(loader);
        try {
            android.os.Bundle extras = intent.getExtras();
            if (extras != null) {
                android.os.Bundle fillInIntent = extras.getBundle(KEY_SANDBOX_FILL_IN);
                android.os.Bundle baseIntent = extras.getBundle(KEY_SANDBOX_BASE);

                if (fillInIntent != null || baseIntent != null) {

                    if (fillInIntent != null) {
                        fillInIntent.setClassLoader(loader);
                    }

                    if (baseIntent != null) {
                        baseIntent.setClassLoader(loader);
                    }

                    if (fillInIntent != null && baseIntent != null) {
                        fillInIntent.putAll(baseIntent);
                    }

                    if (fillInIntent != null) {
                        intent.replaceExtras(fillInIntent);
                    } else {
                        intent.replaceExtras(baseIntent);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * Intents whose action lacks the prefix, or have no action, are left unchanged.
     */
    public static void restoreProtectedAction(Intent intent) {
        String action = intent.getAction();
        if (action != null && action.startsWith(PROTECTED_ACTION_PREFIX)) {
            intent.setAction(action.substring(PROTECTED_ACTION_PREFIX.length()));
        }
    }

    /**
     * Prepares an intent for the delta-cache path of decodePendingIntentProxyIntent: nests the
     * current extras under KEY_SANDBOX_FILL_IN, then adds the options and this process's client
     * binder and source activity token.
     */
    public static void setIntentSenderCaller(Intent intent, IBinder sourceActivity, android.os.Bundle options) {

        // The nested bundle is taken before any sandbox keys are added below, so it never contains
        // them.
        android.os.Bundle extras = intent.getExtras();
        if (extras != null) {
            intent.getExtras().clear();
            intent.putExtra(KEY_SANDBOX_FILL_IN, extras);
        }
        if (options != null) {
            intent.putExtra(KEY_SANDBOX_OPTIONS, options);
        }

        com.melvabex.sandbox.r.android.content.Intent.putExtra.invoke(intent, KEY_SANDBOX_CALLER_PROCESS,
                AltClientImpl.getInstance().asBinder());
        com.melvabex.sandbox.r.android.content.Intent.putExtra.invoke(intent, KEY_SANDBOX_CALLER_ACTIVITY, sourceActivity);
    }

    /**
     * decodeBroadcastIntent sets either component (static proxies) or creator (registered proxies,
     * possibly null), never both.
     */
    public static class DecodedBroadcast {
        public ComponentName component;
        public String creator;
        public Intent intent;
        public int uid;

        public DecodedBroadcast(int uid, String creator, ComponentName component, Intent intent) {
            this.uid = uid;
            this.creator = creator;
            this.component = component;
            this.intent = intent;
        }
    }

    /**
     * Filled by the activity, service and bind decoders. The four-argument constructor leaves the
     * caller, affinity and task-root fields null and clearTarget 0.
     */
    public static class DecodedIntent {
        public String affinity;
        public String callerActivity;
        public String callerPackage;
        public int clearTarget;
        public ComponentName component;
        public ComponentInfo info;
        public Intent intent;
        public Intent taskRoot;
        public int vuid;

        private int extraFlags;

        public DecodedIntent(int vuid, Intent intent, ComponentName component, ComponentInfo info) {
            this.vuid = vuid;
            this.intent = intent;
            this.component = component;
            this.info = info;
        }

        public DecodedIntent(int vuid, Intent intent, ComponentName component, ComponentInfo info,
                             String callerPackage, String callerActivity, String affinity, Intent taskRoot,
                             int clearTarget) {
            this.vuid = vuid;
            this.intent = intent;
            this.component = component;
            this.info = info;
            this.callerPackage = callerPackage;
            this.callerActivity = callerActivity;
            this.affinity = affinity;
            this.taskRoot = taskRoot;
            this.clearTarget = clearTarget;
        }
    }

    /**
     * The client and binder fields are set only when decoding took the delta-cache path with both
     * binders present; otherwise they are null.
     */
    public static class DecodedPendingIntent {
        private android.os.Bundle baseExtras;
        public IBinder binder;
        public IAltClient client;
        public String creator;
        public Intent intent;
        private android.os.Bundle fillInExtras;
        private android.os.Bundle options;
        public int uid;

        public DecodedPendingIntent(int uid, String creator, Intent originIntent, android.os.Bundle fillIn,
                                    android.os.Bundle base, IAltClient client, IBinder binder,
                                    android.os.Bundle options) {
            this.uid = uid;
            this.creator = creator;
            this.intent = originIntent;
            this.fillInExtras = fillIn;
            this.client = client;
            this.binder = binder;
        }

        /**
         * Copies the fill-in bundle and sets this class's loader before containsKey, so
         * unparcelling happens on the copy. Returns true when Intent.EXTRA_ALARM_COUNT, the count
         * extra that AlarmManager adds on delivery, is present. Any Throwable gives false.
         */
        public boolean fromAlarm() {
            if (fillInExtras != null) {
                try {
                    android.os.Bundle bundle = new android.os.Bundle(fillInExtras);
                    bundle.setClassLoader(getClass().getClassLoader());
                    return bundle.containsKey(Intent.EXTRA_ALARM_COUNT);
                } catch (Throwable ignored) {

                }
            }
            return false;
        }

        /**
         * An explicit component's package decides first, then the intent's package, and only when
         * both are null is the creator checked against WhiteLists.GMS_PKG_LIST.
         */
        public boolean fromGMS() {
            if (intent != null) {
                ComponentName componentName = intent.getComponent();
                if (componentName != null) {
                    return WhiteLists.isGMSPackage(componentName.getPackageName());
                }
                String pkg = intent.getPackage();
                if (pkg != null) {
                    return WhiteLists.isGMSPackage(pkg);
                }
            }

            return creator != null && WhiteLists.GMS_PKG_LIST.contains(creator);
        }
    }

    /**
     * binder is the source activity token stored by createActivityRedirection, and client wraps
     * the caller process's binder.
     */
    public static class DecodedRedirection {
        public IBinder binder;
        public IAltClient client;
        public int uid;

        public DecodedRedirection(int uid, IAltClient client, IBinder activityToken) {
            this.uid = uid;
            this.client = client;
            this.binder = activityToken;
        }
    }

    /**
     * Holds the vuid and the original intent parsed back from a shortcut proxy's URI string.
     */
    public static class DecodedShortcut {
        public Intent intent;
        public int uid;

        public DecodedShortcut(int uid, Intent intent) {
            this.uid = uid;
            this.intent = intent;
        }
    }
}
