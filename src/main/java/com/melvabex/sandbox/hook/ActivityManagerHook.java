/*
 * Intercepts calls to the system activity manager binder, registered under the service name
 * "activity", and sends each one by method name to a MethodHook that installHandlers puts in the
 * handlers map. Packages that LocalPackageService reports as plugins have their activity, service,
 * provider and broadcast calls turned into proxy intents, proxy authorities and host package names
 * from IntentMaker. Task, process, permission and caller queries are answered from
 * LocalActivityService instead. Each beforeInvoke either rewrites the argument array in place and
 * returns false, or stores a value with setResult and returns true, and afterInvoke may replace
 * the returned object. Several hooks keep a value in a field between beforeInvoke and afterInvoke,
 * so the two must pair up on one instance; the static componentBinders and renamedLabel and the
 * per-instance binderNames are shared by all hooks.
 */
package com.melvabex.sandbox.hook;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IServiceConnection;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;

import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.activity.LocalActivityService;
import com.melvabex.sandbox.activity.LocalActivityService.ActivityRecord;
import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.activity.LocalServiceManager;
import com.melvabex.sandbox.activity.NotificationRebuilder;
import com.melvabex.sandbox.activity.UriLocationProxy;
import com.melvabex.sandbox.badger.BadgerHelper;
import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.core.hook.oem.BlackLists;
import com.melvabex.sandbox.plugin.PluginHelper;
import com.melvabex.sandbox.r.android.app.ContentProviderHolderOreo;
import com.melvabex.sandbox.r.android.app.IActivityManager;
import com.melvabex.sandbox.r.android.content.ParceledListSliceJellyBeanMR2;
import com.melvabex.sandbox.r.android.content.pm.UserInfo;
import com.melvabex.sandbox.r.android.os.UserHandle;
import com.melvabex.sandbox.s.acc.AccountActivity;
import com.melvabex.sandbox.s.acc.ChooseTypeAndAccountActivity;
import com.melvabex.sandbox.s.proxy.ChooserActivity;
import com.melvabex.sandbox.utilities.Configuration;
import com.melvabex.sandbox.utilities.IntentMaker;
import com.melvabex.sandbox.utilities.MachineUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

public final class ActivityManagerHook extends ServiceHookHandler {
    /**
     * Suffix that SetTaskDescriptionHook appends to task labels; a label that already ends with it
     * is kept as it is, so the suffix is never doubled.
     */
    public static final String taskLabelSuffix = Configuration.TASK_DESCRIPTION_END_LABEL;
    /**
     * Filled in by installHandlers from PluginHelper for the current vuid and init package. When
     * it is non-empty it replaces the whole task label in SetTaskDescriptionHook, suffix included.
     */
    public static String renamedLabel = null;
    /**
     * Static map from component to binder, shared by every instance.
     * BindServiceHook.createProxyIntent only tests whether a component is present and, if so,
     * binds the hosted dummy service instead of building a proxy.
     */
    private static HashMap<ComponentName, IBinder> componentBinders = new HashMap();
    /**
     * Weak keys let an entry go once nothing else holds its binder strongly.
     * GetPackageForIntentSenderHook prefers a name found here over the one LocalActivityService
     * reports.
     */
    private WeakHashMap<IBinder, String> binderNames = new WeakHashMap();

    /**
     * Hands the fixed service name "activity" to ServiceHookHandler together with the context and
     * the interface.
     */
    protected ActivityManagerHook(Context context, IInterface obj) {
        super(context, obj, "activity");
    }

    /**
     * Maps only file-scheme URIs that have a path, passing the path through
     * NativeUtils.resolvePath and returning its answer as is, which may itself be null. A null URI
     * or any other scheme gives null, and every caller reads null as "leave the URI unchanged".
     */
    private static String uriToFilePath(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            String path = uri.getPath();
            if (path != null) {
                return NativeUtils.resolvePath(path);
            }
        }
        return null;
    }

    /**
     * Writes under the map's own monitor; a second put for the same component replaces the earlier
     * binder.
     */
    private static void putComponentBinder(ComponentName componentName, IBinder iBinder) {
        synchronized (componentBinders) {
            componentBinders.put(componentName, iBinder);
        }
    }

    /**
     * True only for an explicit intent whose package IntentMaker calls hosted and whose class name
     * gives a pid of 0 or more from getPidFromProxyActivity. The start, up-navigation and
     * batch-start hooks pass such intents through untouched. An implicit intent, with a null
     * component, never counts.
     */
    private static boolean isHostedProxyIntent(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component != null && IntentMaker.isHostedPackage(component.getPackageName()) && IntentMaker.getPidFromProxyActivity(component.getClassName()) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first entry whose activity or service info is enabled. If none is, it falls back
     * to entry 0, so callers still get a disabled match and can test isEnabled on it. For example
     * [disabled A, enabled B, enabled C] gives B, [disabled A, disabled B] gives A, and a null or
     * empty list gives null.
     */
    private static ResolveInfo pickEnabledResolveInfo(List<ResolveInfo> resolveInfos) {
        if (resolveInfos == null || resolveInfos.size() == 0) {
            return null;
        }
        ResolveInfo resolveInfoPicked = resolveInfos.get(0);
        for (int i = 0; i < resolveInfos.size(); i++) {
            ResolveInfo resolveInfoPicked2 = resolveInfos.get(i);
            // An entry counts as enabled when its activityInfo or its serviceInfo exists and is
            // enabled; the empty branch just moves on to the next entry.
            if ((resolveInfoPicked2.activityInfo == null || !resolveInfoPicked2.activityInfo.isEnabled()) && (resolveInfoPicked2.serviceInfo == null || !resolveInfoPicked2.serviceInfo.isEnabled())) {
            } else {
                return resolveInfoPicked2;
            }
        }
        return resolveInfoPicked;
    }

    /**
     * Acts only on a SEND intent whose MIME type, lowercased, starts with one of
     * Configuration.SHARE_MULTI_MEDIA_TYPS. When its EXTRA_STREAM is a file URI that uriToFilePath
     * resolves, the extra is replaced with a file URI for the resolved path and
     * IntentMaker.createShareInnerFlag is applied to the intent. Anything else, including a null
     * intent, a null type or a non-Uri stream extra, is left unchanged.
     */
    private static void convertShareStreamUris(Intent intent) {
        boolean multiMedia = false;
        if (intent != null && TextUtils.equals(intent.getAction(), "android.intent.action.SEND") && intent.getType() != null) {
            // The first prefix that matches ends the scan. Only the type is lowercased, so a
            // configured prefix with upper-case letters can never match.
            Iterator it = Configuration.SHARE_MULTI_MEDIA_TYPS.iterator();
            while (it.hasNext()) {
                if (intent.getType().toLowerCase().startsWith((String) it.next())) {
                    multiMedia = true;
                    break;
                }
            }
        }
        if (multiMedia) {
            Parcelable parcelableExtra = intent.getParcelableExtra("android.intent.extra.STREAM");
            if (parcelableExtra instanceof Uri) {
                String uriToFilePath = uriToFilePath((Uri) parcelableExtra);
                if (uriToFilePath != null) {
                    intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(uriToFilePath)));
                    IntentMaker.createShareInnerFlag(intent);
                }
            }
        }
    }

    /**
     * Rewrites the data URI only when it is a file URI and the resolved path differs from its own
     * path. setDataAndType is given the current type because setData alone would clear it. A null
     * data URI is left alone, since uriToFilePath returns null for it.
     */
    private static void convertDataUri(Intent intent) {
        Uri data = intent.getData();
        String uriToFilePath = uriToFilePath(data);
        if (uriToFilePath != null && !TextUtils.equals(uriToFilePath, data.getPath())) {
            intent.setDataAndType(Uri.fromFile(new File(uriToFilePath)), intent.getType());
        }
    }

    /**
     * Acts only on IMAGE_CAPTURE intents. The "output" extra is replaced with the resolved file
     * URI, and on API 16+ a ClipData declaring text/uri-list is rebuilt item by item with the same
     * rewrite, keeping each item's text, HTML text and intent.
     */
    private static void convertImageCaptureUris(Intent intent) {
        if ("android.media.action.IMAGE_CAPTURE".equals(intent.getAction())) {
            String uriToFilePath = uriToFilePath((Uri) intent.getParcelableExtra("output"));
            if (uriToFilePath != null) {
                intent.putExtra("output", Uri.fromFile(new File(uriToFilePath)));
            }
            if (Build.VERSION.SDK_INT >= 16) {
                ClipData clipData = intent.getClipData();
                if (clipData != null && clipData.getItemCount() > 0 && clipData.getDescription().hasMimeType("text/uri-list")) {
                    int itemCount = clipData.getItemCount();
                    // Items whose URI does not resolve to a file path are copied over unchanged,
                    // so the new ClipData keeps the same count and order as the old one.
                    ClipData.Item[] newItems = new ClipData.Item[itemCount];
                    for (int i = 0; i < itemCount; i++) {
                        ClipData.Item itemAt = clipData.getItemAt(i);
                        String uriToFilePath2 = uriToFilePath(itemAt.getUri());
                        if (uriToFilePath2 != null) {
                            newItems[i] = new ClipData.Item(itemAt.getText(), itemAt.getHtmlText(), itemAt.getIntent(), Uri.fromFile(new File(uriToFilePath2)));
                        } else {
                            newItems[i] = itemAt;
                        }
                    }
                    // The first item seeds the new ClipData along with the old description and the
                    // rest are appended in order; the guard above makes sure itemCount is at least
                    // 1.
                    ClipData clipData2 = new ClipData(clipData.getDescription(), newItems[0]);
                    for (int i2 = 1; i2 < itemCount; i2++) {
                        clipData2.addItem(newItems[i2]);
                    }
                    intent.setClipData(clipData2);
                }
            }
        }
    }

    /**
     * Returns true with no condition, so the hooks are installed whatever the device or platform
     * level.
     */
    @Override
    protected final boolean shouldInstallHooks() {
        return true;
    }

    /**
     * Fills handlers with one hook per binder method name. Variants whose argument layouts differ
     * only by a fixed offset share a hook class, which reads the method name to shift its indexes.
     * renamedLabel is read before anything else because SetTaskDescriptionHook depends on it. Some
     * entries depend on the API level, and for up-navigation only one of shouldUpRecreateTask (API
     * 21+) and targetTaskAffinityMatchesActivity (below 21) is registered.
     */
    @Override
    protected final void installHandlers() {
        // Read once per call to installHandlers, so hooks installed here keep using the label that
        // was found at that moment.
        ActivityManagerHook.renamedLabel = PluginHelper.getRenamedLabel(AltClientImpl.getVuid(), AltClientImpl.getInitPackage());
        this.handlers.put("startActivity", new ActivityStartHook());
        this.handlers.put("startActivityAsUser", new StartActivityAsUserHook((byte) 0));
        this.handlers.put("startActivityAsCaller", new StartActivityAsCallerHook((byte) 0));
        this.handlers.put("startActivityAndWait", new StartActivityAndWaitHook((byte) 0));
        this.handlers.put("startActivityWithConfig", new StartActivityWithConfigHook((byte) 0));
        this.handlers.put("startActivityIntentSender", new StartActivityIntentSenderHook((byte) 0));
        this.handlers.put("startVoiceActivity", new StartVoiceActivityHook((byte) 0));
        this.handlers.put("startNextMatchingActivity", new StartNextMatchingActivityHook((byte) 0));
        this.handlers.put("startActivityFromRecents", new StartActivityFromRecentsHook((byte) 0));
        this.handlers.put("finishActivity", new FinishActivityHook((byte) 0));
        // registerReceiver and registerReceiverWithFeature share RegisterReceiverHook, which picks
        // its index offset from the method name.
        this.handlers.put("registerReceiver", new RegisterReceiverHook((byte) 0));
        this.handlers.put("registerReceiverWithFeature", new RegisterReceiverHook((byte) 0));
        this.handlers.put("unregisterReceiver", new UnregisterReceiverHook((byte) 0));
        this.handlers.put("finishReceiver", new FinishReceiverHook((byte) 0));
        // broadcastIntent and broadcastIntentWithFeature share one hook type; the feature variant
        // moves every index after the first by one.
        this.handlers.put("broadcastIntent", new BroadcastIntentHook((byte) 0));
        this.handlers.put("broadcastIntentWithFeature", new BroadcastIntentHook((byte) 0));
        this.handlers.put("unbroadcastIntent", new UnbroadcastIntentHook((byte) 0));
        this.handlers.put("getCallingPackage", new GetCallingPackageHook((byte) 0));
        this.handlers.put("getCallingActivity", new GetCallingActivityHook((byte) 0));
        this.handlers.put("getAppTasks", new GetAppTasksHook((byte) 0));
        this.handlers.put("addAppTask", new AddAppTaskHook((byte) 0));
        this.handlers.put("getTasks", new GetTasksHook((byte) 0));
        this.handlers.put("getRecentTasks", new GetRecentTasksHook((byte) 0));
        this.handlers.put("getServices", new GetServicesHook((byte) 0));
        this.handlers.put("getProcessesInErrorState", new GetProcessesInErrorStateHook((byte) 0));
        this.handlers.put("getContentProvider", new ContentProviderHook((byte) 0));
        this.handlers.put("getContentProviderExternal", new GetContentProviderExternalHook((byte) 0));
        this.handlers.put("removeContentProvider", new RemoveContentProviderHook((byte) 0));
        this.handlers.put("removeContentProviderExternal", new RemoveContentProviderExternalHook((byte) 0));
        this.handlers.put("publishContentProviders", new PublishContentProvidersHook((byte) 0));
        this.handlers.put("getRunningServiceControlPanel", new GetRunningServiceControlPanelHook((byte) 0));
        this.handlers.put("startService", new StartServiceHook((byte) 0));
        this.handlers.put("stopService", new StopServiceHook((byte) 0));
        this.handlers.put("stopServiceToken", new StopServiceTokenHook((byte) 0));
        this.handlers.put("setServiceForeground", new SetServiceForegroundHook((byte) 0));
        // bindServiceInstance uses the same ServiceHook logic as bindService, and only the
        // position of the calling package differs.
        this.handlers.put("bindService", new BindServiceHook((byte) 0));
        this.handlers.put("bindServiceInstance", new BindServiceHook((byte) 0));
        this.handlers.put("unbindService", new UnbindServiceHook((byte) 0));
        this.handlers.put("publishService", new PublishServiceHook((byte) 0));
        this.handlers.put("unbindFinished", new UnbindFinishedHook((byte) 0));
        this.handlers.put("peekService", new PeekServiceHook((byte) 0));
        this.handlers.put("bindBackupAgent", new BindBackupAgentHook((byte) 0));
        this.handlers.put("backupAgentCreated", new BackupAgentCreatedHook((byte) 0));
        this.handlers.put("unbindBackupAgent", new UnbindBackupAgentHook((byte) 0));
        this.handlers.put("killApplicationProcess", new KillApplicationProcessHook((byte) 0));
        this.handlers.put("startInstrumentation", new StartInstrumentationHook((byte) 0));
        this.handlers.put("getActivityClassForToken", new GetActivityClassForTokenHook((byte) 0));
        this.handlers.put("getPackageForToken", new GetPackageForTokenHook((byte) 0));
        // Both intent-sender methods share GetIntentSenderHook, which shifts its indexes by one
        // for the feature variant.
        this.handlers.put("getIntentSender", new GetIntentSenderHook());
        this.handlers.put("getIntentSenderWithFeature", new GetIntentSenderHook());
        this.handlers.put("clearApplicationUserData", new ClearApplicationUserDataHook((byte) 0));
        this.handlers.put("handleIncomingUser", new HandleIncomingUserHook((byte) 0));
        this.handlers.put("grantUriPermission", new GrantUriPermissionHook((byte) 0));
        this.handlers.put("getPersistedUriPermissions", new GetPersistedUriPermissionsHook((byte) 0));
        this.handlers.put("killBackgroundProcesses", new KillBackgroundProcessesHook((byte) 0));
        this.handlers.put("forceStopPackage", new ForceStopPackageHook((byte) 0));
        this.handlers.put("getRunningAppProcesses", new GetRunningAppProcessesHook((byte) 0));
        this.handlers.put("getRunningExternalApplications", new GetRunningExternalApplicationsHook((byte) 0));
        this.handlers.put("getMyMemoryState", new GetMyMemoryStateHook((byte) 0));
        this.handlers.put("crashApplication", new CrashApplicationHook((byte) 0));
        this.handlers.put("grantUriPermissionFromOwner", new GrantUriPermissionFromOwnerHook((byte) 0));
        this.handlers.put("checkGrantUriPermission", new CheckGrantUriPermissionHook((byte) 0));
        this.handlers.put("startActivities", new StartActivitiesHook((byte) 0));
        this.handlers.put("getPackageScreenCompatMode", new GetPackageScreenCompatModeHook((byte) 0));
        this.handlers.put("setPackageScreenCompatMode", new SetPackageScreenCompatModeHook((byte) 0));
        this.handlers.put("getPackageAskScreenCompat", new GetPackageAskScreenCompatHook((byte) 0));
        this.handlers.put("setPackageAskScreenCompat", new SetPackageAskScreenCompatHook((byte) 0));
        this.handlers.put("navigateUpTo", new NavigateUpToHook((byte) 0));
        this.handlers.put("serviceDoneExecuting", new ServiceDoneExecutingHook((byte) 0));
        this.handlers.put("setTaskDescription", new SetTaskDescriptionHook((byte) 0));
        this.handlers.put("getPackageForIntentSender", new GetPackageForIntentSenderHook((byte) 0));
        this.handlers.put("getIntentForIntentSender", new GetIntentForIntentSenderHook((byte) 0));
        this.handlers.put("checkPermission", new CheckPermissionHook((byte) 0));
        this.handlers.put("checkPermissionWithToken", new CheckPermissionHook((byte) 0));
        this.handlers.put("updateConfiguration", new UpdateConfigurationHook((byte) 0));
        if (Build.VERSION.SDK_INT >= 17) {
            this.handlers.put("isUserRunning", new IsUserRunningHook((byte) 0));
        }
        if (Build.VERSION.SDK_INT >= 16) {
            this.handlers.put("getCurrentUser", new GetCurrentUserHook((byte) 0));
        }
        this.handlers.put("setAppLockedVerifying", new SetAppLockedVerifyingHook((byte) 0));
        this.handlers.put("handleApplicationCrash", new HandleApplicationCrashHook((byte) 0));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.handlers.put("addPackageDependency", new AddPackageDependencyHook((byte) 0));
        }
        this.handlers.put("moveActivityTaskToBack", new MoveActivityTaskToBackHook((byte) 0));
        if (Build.VERSION.SDK_INT >= 21) {
            this.handlers.put("shouldUpRecreateTask", new ShouldUpRecreateTaskHook((byte) 0));
        } else {
            this.handlers.put("targetTaskAffinityMatchesActivity", new TargetTaskAffinityMatchesActivityHook((byte) 0));
        }
        if (Build.VERSION.SDK_INT >= 23) {
            this.handlers.put("getPackageProcessState", new GetPackageProcessStateHook((byte) 0));
            this.handlers.put("registerUidObserver", new RegisterUidObserverHook((byte) 0));
            this.handlers.put("unregisterUidObserver", new UnregisterUidObserverHook((byte) 0));
        }
    }

    /**
     * Sets a null result and returns true without reading its arguments. RegisterUidObserverHook
     * does the same, so register and unregister stay symmetric.
     */
    static final class UnregisterUidObserverHook extends MethodHook {
        UnregisterUidObserverHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            setResult(null);
            return true;
        }
    }

    /**
     * Answers every uid-observer registration with null without reading the observer or its flags.
     */
    static final class RegisterUidObserverHook extends MethodHook {
        RegisterUidObserverHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            setResult(null);
            return true;
        }
    }

    /**
     * Works out the process state of the package in argument 0 from LocalActivityService's process
     * list. Processes that contain any package BlackLists blocks are removed first, then the first
     * remaining process that lists the package gives its importance, mapped through the table
     * below. No match or a null list gives -1. With no arguments it returns false and sets
     * nothing.
     */
    static final class GetPackageProcessStateHook extends MethodHook {
        GetPackageProcessStateHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            boolean handled = true;
            if (objArr != null && objArr.length > 0) {
                String packageName = (String) objArr[0];
                List<ActivityManager.RunningAppProcessInfo> processes = LocalActivityService.getInstance().getRunningAppProcesses();
                int state;
                if (processes != null) {
                    // Removing at i and then decrementing i keeps the scan on the entry that slid
                    // into slot i. The break skips the removed process's remaining packages. The
                    // removal changes the list that getRunningAppProcesses returned.
                    for (int i = 0; i < processes.size(); i++) {
                        ActivityManager.RunningAppProcessInfo info = processes.get(i);
                        if (info != null && info.pkgList != null) {
                            String[] pkgList = info.pkgList;
                            for (String pkg : pkgList) {
                                if (BlackLists.shouldBlockPackage(pkg)) {
                                    processes.remove(i);
                                    i--;
                                    break;
                                }
                            }
                        }
                    }
                    boolean found = false;
                    state = -1;
                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                        // Each package list is walked from its end. Once found is set, the inner
                        // loop condition fails for every later process, so the first matching
                        // process decides the state.
                        for (int j = info.pkgList.length - 1; j >= 0 && !found; j--) {
                            if (info.pkgList[j].equals(packageName)) {
                                // map the process importance to a process state value
                                state = info.importance;
                                // For example importance 130 becomes 7, 100 becomes 0 and 1000
                                // becomes -1. A value that is not in the table, such as 325, is
                                // returned as it is.
                                if (info.importance == 1000) {
                                    state = -1;
                                } else if (info.importance == 400) {
                                    state = 12;
                                } else if (info.importance == 300) {
                                    state = 10;
                                } else if (info.importance == 170) {
                                    state = 9;
                                } else if (info.importance == 130) {
                                    state = 7;
                                } else if (info.importance == 200) {
                                    state = 6;
                                } else if (info.importance == 150) {
                                    state = 5;
                                } else if (info.importance == 125) {
                                    state = 4;
                                } else if (info.importance == 100) {
                                    state = 0;
                                }
                                found = true;
                            }
                        }
                    }
                } else {
                    state = -1;
                }
                setResult(Integer.valueOf(state));
            } else {
                handled = false;
            }
            return handled;
        }
    }

    /**
     * Sets a null result and then ends the whole process with System.exit(0). The return below is
     * not reached in normal operation, and the crash report is not passed to the system through
     * this call.
     */
    final class HandleApplicationCrashHook extends MethodHook {
        HandleApplicationCrashHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            setResult(null);
            System.exit(0);
            return true;
        }
    }

    /**
     * Replaces the first String argument with the context's package name and then defers to the
     * base hook. With no String argument the call is left unchanged.
     */
    final class SetAppLockedVerifyingHook extends MethodHook {
        SetAppLockedVerifyingHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            int indexOfInstance = indexOfInstance(objArr, String.class, 0);
            if (indexOfInstance >= 0) {
                objArr[indexOfInstance] = context.getPackageName();
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    /**
     * Sets a null result and returns true without reading the configuration argument, so the
     * calling package cannot change the device configuration through this call.
     */
    final class UpdateConfigurationHook extends MethodHook {
        UpdateConfigurationHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            setResult(null);
            return true;
        }
    }

    /**
     * When arguments 0 to 2 are a permission String, a pid Integer and a uid Integer, the answer
     * comes from LocalActivityService.checkPermission. checkPermissionWithToken has the same
     * leading layout and shares this hook. Any other shape goes to the base hook.
     */
    final class CheckPermissionHook extends MethodHook {
        CheckPermissionHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < objArr.length; i++) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(" , ");
                }
                stringBuilder.append(objArr[i]);
            }
            if (objArr != null && objArr.length > 2 && (objArr[0] instanceof String) && (objArr[1] instanceof Integer) && (objArr[2] instanceof Integer)) {
                String permission = (String) objArr[0];
                int pid = (Integer) objArr[1];
                int uid = (Integer) objArr[2];
                setResult(Integer.valueOf(LocalActivityService.getInstance().checkPermission(permission, pid, uid)));
                return true;
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    /**
     * After the real call, an Intent that IntentMaker recognises as a pending-intent proxy is
     * decoded and its wrapped intent is returned instead. GetIntentSenderHook is where such
     * proxies are created. Results that are not Intents, or that do not decode, go through the
     * base afterInvoke.
     */
    final class GetIntentForIntentSenderHook extends MethodHook {
        GetIntentForIntentSenderHook(byte b) {

        }

        @Override
        protected final Object afterInvoke(Object obj, Method method, Object[] objArr, Object obj2, Context context) {
            if (obj2 instanceof Intent) {
                IntentMaker.DecodedPendingIntent decoded = IntentMaker.decodePendingIntentProxyIntent((Intent) obj2, false);
                if (decoded != null) {
                    return decoded.intent;
                }
            }
            return super.afterInvoke(obj, method, objArr, obj2, context);
        }
    }

    /**
     * Gets the package for the sender's binder from LocalActivityService.getPendingIntentPackage,
     * but an entry in binderNames for the same binder wins. When both give null the call continues
     * to the system.
     */
    final class GetPackageForIntentSenderHook extends MethodHook {
        GetPackageForIntentSenderHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr != null && objArr.length > 0 && (objArr[0] instanceof IInterface)) {
                IBinder iBinder = ((IInterface) objArr[0]).asBinder();
                String packageName = LocalActivityService.getInstance().getPendingIntentPackage(iBinder);
                if (binderNames.containsKey(iBinder)) {
                    packageName = binderNames.get(iBinder);
                }
                if (packageName != null) {
                    setResult(packageName);
                    return true;
                }
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    final class MoveActivityTaskToBackHook extends MethodHook {
        MoveActivityTaskToBackHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    /**
     * Registered only on API 21+. Every package dependency request gets a null result and returns
     * true.
     */
    final class AddPackageDependencyHook extends MethodHook {
        AddPackageDependencyHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            setResult(null);
            return true;
        }
    }

    /**
     * Builds a reflected UserInfo for user 0, named "user", with the FLAG_PRIMARY value. It does
     * so only when both reflected classes resolved and the caller's user id is 0; otherwise the
     * result is null. true is returned in both cases.
     */
    final class GetCurrentUserHook extends MethodHook {
        GetCurrentUserHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            Object result = null;
            if (UserInfo.Class != null && UserHandle.Class != null && UserHandle.getCallingUserId.invoke().intValue() == 0) {
                result = UserInfo.ctor.newInstance(Integer.valueOf(0), "user", Integer.valueOf(UserInfo.FLAG_PRIMARY.get()));
            }
            setResult(result);
            return true;
        }
    }

    /**
     * Reports a user as running only when its id is 0. A missing or non-Integer first argument
     * counts as -1 and gives false; for example an id of 10 also gives false.
     */
    final class IsUserRunningHook extends MethodHook {
        IsUserRunningHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            int i = -1;
            if (objArr.length > 0 && (objArr[0] instanceof Integer)) {
                i = ((Integer) objArr[0]).intValue();
            }
            setResult(Boolean.valueOf(i == 0));
            return true;
        }
    }

    /**
     * Rewrites the TaskDescription in argument 1 so the task shows a label that ends in
     * taskLabelSuffix and has an icon. Nothing changes when the label already has the suffix and
     * an icon is present, or when LocalActivityService has no initial application. A missing label
     * or icon is taken from that application's ApplicationInfo, a non-empty renamedLabel then
     * replaces the label, and the primary color is kept.
     */
    @TargetApi(21)
    final class SetTaskDescriptionHook extends MethodHook {
        SetTaskDescriptionHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr != null && objArr.length > 1 && (objArr[0] instanceof IBinder) && (objArr[1] instanceof ActivityManager.TaskDescription)) {
                ActivityManager.TaskDescription taskDescription = (ActivityManager.TaskDescription) objArr[1];
                String label = taskDescription.getLabel();
                Bitmap icon = taskDescription.getIcon();
                if (label == null || !label.endsWith(ActivityManagerHook.taskLabelSuffix) || icon == null) {
                    Application initialApplication = LocalActivityService.getInstance().getInitialApplication();
                    if (initialApplication != null) {
                        String charSequence;
                        if (label == null) {
                            // With no label, the application's own label plus the suffix is used.
                            // A label "Notes" without the suffix becomes "Notes" followed by the
                            // suffix, and one that already ends with it is kept.
                            charSequence = initialApplication.getApplicationInfo().loadLabel(initialApplication.getPackageManager()) + ActivityManagerHook.taskLabelSuffix;
                        } else if (label.endsWith(ActivityManagerHook.taskLabelSuffix)) {
                            charSequence = label;
                        } else {
                            charSequence = label + ActivityManagerHook.taskLabelSuffix;
                        }
                        if (icon == null) {
                            Drawable loadIcon = initialApplication.getApplicationInfo().loadIcon(initialApplication.getPackageManager());
                            if (loadIcon != null) {
                                // A BitmapDrawable gives its bitmap directly. Other drawables are
                                // converted by LocalActivityService.drawableToIcon against the
                                // application's base context. A null drawable leaves the icon
                                // null.
                                if (loadIcon instanceof BitmapDrawable) {
                                    icon = ((BitmapDrawable) loadIcon).getBitmap();
                                } else {
                                    icon = LocalActivityService.drawableToIcon(loadIcon, initialApplication.getBaseContext());
                                }
                            }
                        }
                        // Applied after the suffix logic, so a renamed label replaces the suffixed
                        // one and carries the suffix only if renamedLabel itself contains it.
                        if (!TextUtils.isEmpty(ActivityManagerHook.renamedLabel)) {
                            charSequence = ActivityManagerHook.renamedLabel;
                        }
                        // A new TaskDescription replaces the argument rather than the old one
                        // being edited. The same token in argument 0 is then passed on through the
                        // base hook.
                        objArr[1] = new ActivityManager.TaskDescription(charSequence, icon, taskDescription.getPrimaryColor());
                    }
                }
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    static final class ServiceDoneExecutingHook extends MethodHook {
        ServiceDoneExecutingHook(byte b) {

        }
    }

    /**
     * Resolves the up-navigation intent. An enabled plugin activity is started through
     * LocalActivityService, and the system either receives the replacement intent it returns or is
     * answered true. A disabled plugin target or a hosted-package target is answered false. Proxy
     * intents, unresolved intents and targets in other packages pass through, and a force-stopped
     * client is always answered false.
     */
    static final class NavigateUpToHook extends MethodHook {
        NavigateUpToHook(byte b) {

        }

        /**
         * Sets Boolean false as the result and returns true, so a caller can return from
         * beforeInvoke in one step.
         */
        private boolean returnFalse() {
            setResult(Boolean.valueOf(false));
            return true;
        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (AltClientImpl.isForceStopped()) {
                return returnFalse();
            }
            int indexOfInstance = indexOfInstance(objArr, Intent.class, 0);
            if (indexOfInstance >= 0 && objArr.length > indexOfInstance) {
                Intent intent = (Intent) objArr[indexOfInstance];
                if (isHostedProxyIntent(intent)) {
                    return false;
                }
                ActivityManagerHook.convertDataUri(intent);
                // MATCH_DISABLED_COMPONENTS keeps disabled components in the list, so a disabled
                // plugin target is found and answered false instead of falling through as
                // unresolved.
                ResolveInfo pickEnabledResolveInfo = ActivityManagerHook.pickEnabledResolveInfo(context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DISABLED_COMPONENTS));
                if (pickEnabledResolveInfo == null || pickEnabledResolveInfo.activityInfo == null) {
                    return false;
                }
                if (LocalPackageService.getInstance().isPluginPackage(pickEnabledResolveInfo.activityInfo.packageName)) {
                    if (pickEnabledResolveInfo.activityInfo.isEnabled()) {
                        // Alias handling runs first, and an explicit component is filled in only
                        // when the alias step left the component null.
                        LocalPackageService.handleActivityAliasIfNeeded(context, intent, pickEnabledResolveInfo);
                        if (intent.getComponent() == null) {
                            intent.setComponent(new ComponentName(pickEnabledResolveInfo.activityInfo.packageName, pickEnabledResolveInfo.activityInfo.name));
                        }
                        IBinder iBinder = null;
                        // The IBinder that indexOfInstance finds, if any, becomes the caller token
                        // given to LocalActivityService; with none, null is passed.
                        int indexOfInstance2 = indexOfInstance(objArr, IBinder.class, 1);
                        if (indexOfInstance2 >= 0) {
                            iBinder = (IBinder) objArr[indexOfInstance2];
                        }
                        // A non-null return is a replacement intent that goes on to the system in
                        // place of the original. A null return is answered here with true.
                        Intent startActivity = LocalActivityService.getInstance().startActivity(iBinder, intent, pickEnabledResolveInfo.activityInfo, null, -1);
                        if (startActivity != null) {
                            objArr[indexOfInstance] = startActivity;
                            return false;
                        }
                        setResult(Boolean.valueOf(true));
                        return true;
                    }
                    return returnFalse();
                } else if (!IntentMaker.isHostedPackage(pickEnabledResolveInfo.activityInfo.packageName)) {
                    return false;
                } else {
                    return returnFalse();
                }
            }
            return false;
        }
    }

    static final class SetPackageAskScreenCompatHook extends MethodHook {
        SetPackageAskScreenCompatHook(byte b) {

        }
    }

    static final class GetPackageAskScreenCompatHook extends MethodHook {
        GetPackageAskScreenCompatHook(byte b) {

        }
    }

    static final class SetPackageScreenCompatModeHook extends MethodHook {
        SetPackageScreenCompatModeHook(byte b) {

        }
    }

    static final class GetPackageScreenCompatModeHook extends MethodHook {
        GetPackageScreenCompatModeHook(byte b) {

        }
    }

    /**
     * Handles a batch start. Each intent that is not already a proxy gets its resolved type and a
     * converted data URI, then is resolved. Enabled plugin activities and activities of packages
     * that are neither plugins nor hosted are kept. Disabled plugin activities, hosted-package
     * activities and unresolved intents are dropped. The kept intents and their ActivityInfo go to
     * LocalActivityService.startActivities together. If none are kept, or it returns null, the
     * answer is 0.
     */
    static final class StartActivitiesHook extends MethodHook {
        StartActivitiesHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (AltClientImpl.isForceStopped()) {
                setResult(Integer.valueOf(0));
                return true;
            }
            int indexOfInstance = indexOfInstance(objArr, Intent[].class, 0);
            // Requires the resolved-types String[] to sit right after the Intent[]. Both are
            // replaced together further down, so their lengths stay equal.
            if (indexOfInstance >= 0 && objArr.length > indexOfInstance + 1) {
                Intent[] intentArr = (Intent[]) objArr[indexOfInstance];
                String[] strArr = (String[]) objArr[indexOfInstance + 1];
                // A proxy first intent sends the whole call through unchanged. Proxy intents later
                // in the array are skipped one by one inside the loop.
                if (intentArr != null && intentArr.length > 0 && isHostedProxyIntent(intentArr[0])) {
                    return false;
                }
                IBinder iBinder = null;
                int indexOfInstance2 = indexOfInstance(objArr, IBinder.class, 1);
                if (indexOfInstance2 >= 0) {
                    iBinder = (IBinder) objArr[indexOfInstance2];
                }
                Bundle bundle = null;
                indexOfInstance2 = indexOfInstance(objArr, Bundle.class, 1);
                if (indexOfInstance2 >= 0) {
                    bundle = (Bundle) objArr[indexOfInstance2];
                }
                List<Intent> arrayList = new ArrayList<>();
                List<ActivityInfo> arrayList2 = new ArrayList<>();
                for (int i = 0; i < intentArr.length; i++) {
                    if (!isHostedProxyIntent(intentArr[i])) {
                        // strArr is indexed in step with intentArr, so when it is not null it must
                        // be at least as long.
                        if (!(strArr == null || strArr[i] == null)) {
                            intentArr[i].setDataAndType(intentArr[i].getData(), strArr[i]);
                        }
                        ActivityManagerHook.convertDataUri(intentArr[i]);
                        ResolveInfo pickEnabledResolveInfo = ActivityManagerHook.pickEnabledResolveInfo(context.getPackageManager().queryIntentActivities(intentArr[i], PackageManager.MATCH_DISABLED_COMPONENTS));
                        if (!(pickEnabledResolveInfo == null || pickEnabledResolveInfo.activityInfo == null)) {
                            if (LocalPackageService.getInstance().isPluginPackage(pickEnabledResolveInfo.activityInfo.packageName)) {
                                if (pickEnabledResolveInfo.activityInfo.isEnabled()) {
                                    LocalPackageService.handleActivityAliasIfNeeded(context, intentArr[i], pickEnabledResolveInfo);
                                    if (intentArr[i].getComponent() == null) {
                                        intentArr[i].setComponent(new ComponentName(pickEnabledResolveInfo.activityInfo.packageName, pickEnabledResolveInfo.activityInfo.name));
                                    }
                                    arrayList.add(intentArr[i]);
                                    arrayList2.add(pickEnabledResolveInfo.activityInfo);
                                }
                            } else if (!IntentMaker.isHostedPackage(pickEnabledResolveInfo.activityInfo.packageName)) {
                                arrayList.add(intentArr[i]);
                                arrayList2.add(pickEnabledResolveInfo.activityInfo);
                            }
                        }
                    }
                }
                if (arrayList.size() > 0) {
                    Intent[] startedIntents = LocalActivityService.getInstance().startActivities(iBinder, arrayList.toArray(new Intent[0]), arrayList2.toArray(new ActivityInfo[0]), bundle);
                    if (startedIntents != null) {
                        // Types are read back from the returned intents rather than taken from
                        // strArr, because after filtering the list can be shorter than the
                        // original array and in a different state.
                        String[] types = new String[startedIntents.length];
                        for (int i = 0; i < startedIntents.length; i++) {
                            types[i] = startedIntents[i].getType();
                        }
                        objArr[indexOfInstance] = startedIntents;
                        objArr[indexOfInstance + 1] = types;
                        return false;
                    }
                }
                setResult(Integer.valueOf(0));
                return true;
            }
            return false;
        }
    }

    /**
     * A plugin package name in argument 1 becomes the context's own package name. Names of other
     * packages are left as they are.
     */
    static final class CheckGrantUriPermissionHook extends MethodHook {
        CheckGrantUriPermissionHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr != null && objArr.length > 1 && (objArr[1] instanceof String) && LocalPackageService.getInstance().isPluginPackage((String) objArr[1])) {
                objArr[1] = context.getPackageName();
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    /**
     * Same rule as CheckGrantUriPermissionHook, applied to argument 2.
     */
    static final class GrantUriPermissionFromOwnerHook extends MethodHook {
        GrantUriPermissionFromOwnerHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr != null && objArr.length > 2 && (objArr[2] instanceof String) && LocalPackageService.getInstance().isPluginPackage((String) objArr[2])) {
                objArr[2] = context.getPackageName();
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    /**
     * Any String in argument 2 becomes the context's package name, whether it names a plugin or
     * not, before the base hook runs.
     */
    static final class CrashApplicationHook extends MethodHook {
        CrashApplicationHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr != null && objArr.length > 2 && (objArr[2] instanceof String)) {
                objArr[2] = context.getPackageName();
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    static final class GetMyMemoryStateHook extends MethodHook {
        GetMyMemoryStateHook(byte b) {

        }
    }

    static final class GetRunningExternalApplicationsHook extends MethodHook {
        GetRunningExternalApplicationsHook(byte b) {

        }
    }

    /**
     * Answers every call with LocalActivityService's process list, whatever the arguments are.
     * GetPackageProcessStateHook reads the same source.
     */
    static final class GetRunningAppProcessesHook extends MethodHook {
        GetRunningAppProcessesHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            setResult(LocalActivityService.getInstance().getRunningAppProcesses());
            return true;
        }
    }

    static final class ForceStopPackageHook extends MethodHook {
        ForceStopPackageHook(byte b) {

        }
    }

    static final class KillBackgroundProcessesHook extends MethodHook {
        KillBackgroundProcessesHook(byte b) {

        }
    }

    /**
     * A String in argument 0 becomes the context's package name, whatever it held before.
     */
    static final class GetPersistedUriPermissionsHook extends MethodHook {
        GetPersistedUriPermissionsHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr != null && objArr.length > 0 && (objArr[0] instanceof String)) {
                objArr[0] = context.getPackageName();
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    /**
     * Every grant is answered with null without reading the URI, the target package or the mode.
     */
    static final class GrantUriPermissionHook extends MethodHook {
        GrantUriPermissionHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            setResult(null);
            return true;
        }
    }

    /**
     * On API 17+ with at least seven arguments, a String at index 6 becomes the context's package
     * name before the base hook runs.
     */
    static final class HandleIncomingUserHook extends MethodHook {
        HandleIncomingUserHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (Build.VERSION.SDK_INT >= 17 && objArr != null && objArr.length > 6 && (objArr[6] instanceof String)) {
                objArr[6] = context.getPackageName();
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    static final class ClearApplicationUserDataHook extends MethodHook {
        ClearApplicationUserDataHook(byte b) {

        }
    }

    /**
     * Wraps the last intent of a PendingIntent request in a proxy intent from IntentMaker and
     * sends the request under the context's package. It keeps the requester's package name and
     * user id, and after the call caches the returned sender's binder against them through
     * LocalActivityService.setPendingIntentCache. chkpgkname and userId carry state from
     * beforeInvoke to afterInvoke.
     */
    public static final class GetIntentSenderHook extends MethodHook {
        private String chkpgkname;
        /**
         * AlarmManager is fetched from the context the first time it is needed and then kept for
         * later calls.
         */
        private AlarmManager mAm;
        private int userId;

        public GetIntentSenderHook() {

        }

        /**
         * Makes the real call with the current arguments and turns the returned sender interface
         * into a PendingIntent by writing its binder into a Parcel and reading it back with
         * PendingIntent.CREATOR. Reflection failures are printed and give null, as does a null
         * interface.
         */
        private static PendingIntent invokeForPendingIntent(Object obj, Method method, Object[] objArr) {
            IInterface iInterface = null;
            try {
                iInterface = (IInterface) method.invoke(obj, objArr);
            } catch (IllegalAccessException illegalAccessException) {
                illegalAccessException.printStackTrace();
            } catch (InvocationTargetException invocationTargetException) {
                invocationTargetException.printStackTrace();
            }
            if (iInterface == null) {
                return null;
            }
            Parcel obtain = Parcel.obtain();
            try {
                obtain.writeStrongBinder(iInterface.asBinder());
                // Writing left the position after the binder, so it has to go back to 0 before
                // createFromParcel can read it.
                obtain.setDataPosition(0);
                return PendingIntent.CREATOR.createFromParcel(obtain);
            } finally {
                // The Parcel is recycled even when createFromParcel throws.
                obtain.recycle();
            }
        }

        /**
         * Cancels any alarm registered with the given PendingIntent, getting AlarmManager the
         * first time. A null service leaves nothing to cancel.
         */
        private void cancelAlarm(Context context, PendingIntent pendingIntent) {
            if (this.mAm == null) {
                this.mAm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            }
            if (this.mAm != null) {
                this.mAm.cancel(pendingIntent);
            }
        }

        /**
         * A sender interface is cached only when chkpgkname is set, meaning the rewrite in
         * beforeInvoke ran for this call. The cache entry holds the binder together with the
         * requester's name and user id.
         */
        @Override
        protected final Object afterInvoke(Object obj, Method method, Object[] objArr, Object obj2, Context context) {
            if ((obj2 instanceof IInterface) && this.chkpgkname != null) {
                LocalActivityService.getInstance().setPendingIntentCache(((IInterface) obj2).asBinder(), this.chkpgkname, this.userId);
            }
            return super.afterInvoke(obj, method, objArr, obj2, context);
        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            // Reset first, so afterInvoke caches nothing when the layout checks below fail.
            this.chkpgkname = null;
            // Rewrites only the expected layout: an Integer at 0, a String at 1, an Intent[] at 5,
            // null or String[] at 6, and Integer flags at 7. Any other shape goes to the system
            // unchanged.
            // getIntentSenderWithFeature (API 30+) has the feature id at 2, moving the later indexes by o.
            int o = method.getName().endsWith("WithFeature") ? 1 : 0;
            if (objArr != null && objArr.length > 7 + o) {
                if ((objArr[0] instanceof Integer) && (objArr[1] instanceof String) && (objArr[5 + o] instanceof Intent[])) {
                    if (objArr[6 + o] == null || (objArr[6 + o] instanceof String[])) {
                        if (objArr[7 + o] instanceof Integer) {
                            // Argument 0 is taken as the user id and kept for the proxy intent and
                            // the cache.
                            this.userId = ((Integer) objArr[0]).intValue();
                            Intent[] intentArr = (Intent[]) objArr[5 + o];
                            String[] strArr = (String[]) objArr[6 + o];
                            int intValue = ((Integer) objArr[7 + o]).intValue();
                            this.chkpgkname = (String) objArr[1];
                            // The requester's package name is kept for the proxy and the cache,
                            // while the call itself goes out under the context's own package.
                            objArr[1] = context.getPackageName();
                            // Only the last intent of the array is wrapped. The array becomes a
                            // one-element proxy array and the types a single null entry, so
                            // earlier intents of a multi-intent request are not passed on. An
                            // empty intent array leaves every argument except the package
                            // unchanged.
                            if (intentArr.length > 0) {
                                Intent intent = intentArr[intentArr.length - 1];
                                // The resolved type is applied only when the types array covers
                                // every intent. For intents [a, b] and types [null, "image/png"],
                                // b gets image/png before wrapping.
                                if (strArr != null && strArr.length >= intentArr.length) {
                                    intent.setDataAndType(intent.getData(), strArr[intentArr.length - 1]);
                                }
                                // -89 is ~88, so bits 8, 16 and 64 of the caller's flags are
                                // cleared and the rest kept. For example 0x58 becomes 0, and
                                // 0x08000058 becomes 0x08000000 before the update rule below is
                                // applied.
                                int i = intValue & -89;
                                objArr[5 + o] = new Intent[]{IntentMaker.createPendingIntentProxyIntent(this.userId, intent, this.chkpgkname)};
                                objArr[6 + o] = new String[]{null};
                                // an update request is turned into cancel-and-recreate
                                if ((i & PendingIntent.FLAG_UPDATE_CURRENT) != 0) {
                                    // For example 0x08000000 becomes 0x10000000.
                                    i = (i & ~(PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_NO_CREATE)) | PendingIntent.FLAG_CANCEL_CURRENT;
                                }
                                // On devices whose manufacturer string matches the one checked
                                // here, and on API 21+, a cancel request first makes a lookup call
                                // with FLAG_NO_CREATE. When an existing sender comes back, its
                                // alarms are cancelled through AlarmManager before the main call.
                                if ((i & PendingIntent.FLAG_CANCEL_CURRENT) != 0 && "samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        objArr[7 + o] = Integer.valueOf(PendingIntent.FLAG_NO_CREATE);
                                        // This extra call uses the already rewritten package and
                                        // proxy intent, so it looks up the same sender that the
                                        // main call would replace.
                                        PendingIntent invokeForPendingIntent = invokeForPendingIntent(obj, method, objArr);
                                        if (invokeForPendingIntent != null) {
                                            if (this.mAm == null) {
                                                this.mAm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                            }
                                            if (this.mAm != null) {
                                                this.mAm.cancel(invokeForPendingIntent);
                                            }
                                        }
                                    }
                                }
                                // The flags argument is written again here, so the FLAG_NO_CREATE
                                // lookup value never reaches the main call.
                                objArr[7 + o] = Integer.valueOf(i);
                            }
                        }
                    }
                }
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    static final class GetPackageForTokenHook extends MethodHook {
        GetPackageForTokenHook(byte b) {

        }
    }

    static final class GetActivityClassForTokenHook extends MethodHook {
        GetActivityClassForTokenHook(byte b) {

        }
    }

    static final class StartInstrumentationHook extends MethodHook {
        StartInstrumentationHook(byte b) {

        }
    }

    static final class KillApplicationProcessHook extends MethodHook {
        KillApplicationProcessHook(byte b) {

        }
    }

    static final class UnbindBackupAgentHook extends MethodHook {
        UnbindBackupAgentHook(byte b) {

        }
    }

    static final class BackupAgentCreatedHook extends MethodHook {
        BackupAgentCreatedHook(byte b) {

        }
    }

    static final class BindBackupAgentHook extends MethodHook {
        BindBackupAgentHook(byte b) {

        }
    }

    /**
     * Runs the shared ServiceHook path with no connection, since shouldBind is false. The proxy
     * intent comes from the same IntentMaker call and service serial that BindServiceHook uses.
     * Disabled, unavailable or force-stopped targets are answered null.
     */
    static final class PeekServiceHook extends ServiceHook {
        PeekServiceHook(byte b) {

        }

        @Override
        protected final Intent createProxyIntent(int i, Intent intent, ServiceInfo serviceInfo) {
            // The serial comes from LocalActivityService for the target vpid, package, process and
            // class. The proxy intent is built around that serial and the original intent.
            return IntentMaker.createBindServiceProxyIntent(i, intent, serviceInfo, LocalActivityService.getInstance().getServiceSerial(i, serviceInfo.packageName, serviceInfo.processName, serviceInfo.name));
        }

        @Override
        protected final boolean shouldBind() {
            return false;
        }

        @Override
        protected final boolean handleDisabledService() {
            setResult(null);
            return true;
        }
    }

    static final class UnbindFinishedHook extends MethodHook {
        UnbindFinishedHook(byte b) {

        }
    }

    static final class PublishServiceHook extends MethodHook {
        PublishServiceHook(byte b) {

        }
    }

    /**
     * Replaces the connection argument with the value that
     * LocalServiceManager.removeConnectionProxy returns, and tells LocalActivityService to drop
     * that same value. ServiceHook put the getConnectionProxy value in the connection slot when
     * binding.
     */
    static final class UnbindServiceHook extends MethodHook {
        UnbindServiceHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr != null && objArr.length > 0 && (objArr[0] instanceof IServiceConnection)) {
                IServiceConnection iServiceConnection = (IServiceConnection) objArr[0];
                if (iServiceConnection != null) {
                    objArr[0] = LocalServiceManager.getInstance().removeConnectionProxy(iServiceConnection);
                    LocalActivityService.getInstance().removeServiceConnection((IServiceConnection) objArr[0]);
                }
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    /**
     * ServiceHook in bind mode: the argument after the type is the connection and the one after
     * that the flags. A disabled, unavailable or force-stopped target is answered with 0.
     */
    static final class BindServiceHook extends ServiceHook {
        BindServiceHook(byte b) {

        }

        @Override
        protected final Intent createProxyIntent(int i, Intent intent, ServiceInfo serviceInfo) {
            // A component already in componentBinders is sent to the hosted dummy service, with no
            // serial or process lookup.
            if (componentBinders.containsKey(intent.getComponent())) {
                return new Intent().setComponent(new ComponentName(AltClientImpl.getHostedPackage(), "com.lantevik.ui.proxy.DummyService"));
            }
            return IntentMaker.createBindServiceProxyIntent(i, intent, serviceInfo, LocalActivityService.getInstance().getServiceSerial(i, serviceInfo.packageName, serviceInfo.processName, serviceInfo.name));
        }

        @Override
        protected final boolean shouldBind() {
            return true;
        }

        @Override
        protected final boolean handleDisabledService() {
            setResult(Integer.valueOf(0));
            return true;
        }
    }

    /**
     * Takes over foreground-state changes for services outside the hosted package. It decides
     * whether the service counts as foreground, rebuilds or adapts the notification for the
     * service's package, hands the result to LocalServiceManager.postServiceState and answers
     * null. Services of the hosted package, and calls whose argument types do not match, go on
     * unchanged.
     */
    static final class SetServiceForegroundHook extends MethodHook {
        SetServiceForegroundHook(byte b) {

        }

        /**
         * Below API 19 every notification counts. Otherwise a notification counts when it has a
         * contentView or its "android.rebuild.contentView" extra is true. On API 24+ one with
         * neither still counts when its extras hold an "android.appInfo" parcelable, while below
         * 24 it does not.
         */
        private static boolean hasRenderableContent(Notification notification) {
            boolean z = true;
            if (Build.VERSION.SDK_INT < 19) {
                return true;
            }
            boolean z2;
            if (notification.contentView != null) {
                z2 = true;
            } else {
                z2 = notification.extras.getBoolean("android.rebuild.contentView");
            }
            if (!z2 && Build.VERSION.SDK_INT >= 24) {
                if (notification.extras.getParcelable("android.appInfo") == null) {
                    z = false;
                }
                return z;
            }
            return z2;
        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr != null && objArr.length > 4) {
                // The token in argument 1 has to be a LocalServiceManager.ServiceRecord, so only
                // services whose token came from LocalServiceManager are handled here.
                if ((objArr[0] instanceof ComponentName) && (objArr[1] instanceof LocalServiceManager.ServiceRecord) && (objArr[2] instanceof Integer) && (objArr[3] == null || (objArr[3] instanceof Notification)) && (objArr[4] instanceof Boolean || objArr[4] instanceof Integer)) {
                    ComponentName componentName = (ComponentName) objArr[0];
                    int intValue = ((Integer) objArr[2]).intValue();
                    Notification notification = (Notification) objArr[3];
                    boolean z;
                    // On API 24+ argument 4 is read as an Integer, and only a value equal to
                    // STOP_FOREGROUND_REMOVE sets the remove flag; earlier levels read it as a
                    // Boolean.
                    if (Build.VERSION.SDK_INT >= 24) {
                        if (((Integer) objArr[4]).intValue() == Service.STOP_FOREGROUND_REMOVE) {
                            z = true;
                        } else {
                            z = false;
                        }
                    } else {
                        z = ((Boolean) objArr[4]).booleanValue();
                    }
                    if (TextUtils.equals(componentName.getPackageName(), AltClientImpl.getHostedPackage())) {
                        return false;
                    }
                    boolean foreground;
                    // A non-zero notification id counts as foreground only when a notification is
                    // present, has renderable content and has a non-zero small icon. An id of 0 is
                    // never foreground.
                    if (intValue != 0) {
                        foreground = notification != null && hasRenderableContent(notification) && notification.icon != 0;
                    } else {
                        foreground = false;
                    }
                    if (notification != null) {
                        // The foreground decision above is made on the caller's notification
                        // before this rewrite. Configuration.MANAGE_NOTIFICATIONS chooses adapting
                        // over rebuilding, and in both cases the service's package name is passed.
                        notification = Configuration.MANAGE_NOTIFICATIONS ? NotificationRebuilder.adaptNotification(context, componentName.getPackageName(), notification, true) : NotificationRebuilder.rebuildNotification(context, componentName.getPackageName(), intValue, null, notification, true);
                    }
                    // The component, foreground flag, id, prepared notification and remove flag
                    // all go to LocalServiceManager, and the call is answered with null.
                    LocalServiceManager.getInstance().postServiceState(componentName, foreground, intValue, notification, z);
                    setResult(null);
                    return true;
                }
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    /**
     * Stops a plugin service by component and the integer in argument 2 through
     * LocalActivityService, answering with its boolean result, or false when the plugin service is
     * disabled. A hosted-package service is answered false unless the client is force-stopped.
     * Other packages and components that cannot be resolved go to the base hook.
     */
    static final class StopServiceTokenHook extends MethodHook {
        StopServiceTokenHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr != null && objArr.length > 2 && (objArr[0] instanceof ComponentName) && (objArr[1] instanceof LocalServiceManager.ServiceRecord) && (objArr[2] instanceof Integer)) {
                ComponentName componentName = (ComponentName) objArr[0];
                int intValue = ((Integer) objArr[2]).intValue();
                ResolveInfo pickEnabledResolveInfo = ActivityManagerHook.pickEnabledResolveInfo(context.getPackageManager().queryIntentServices(new Intent().setComponent(componentName), PackageManager.MATCH_DISABLED_COMPONENTS));
                if (pickEnabledResolveInfo == null || pickEnabledResolveInfo.serviceInfo == null) {
                    return super.beforeInvoke(obj, method, objArr, context);
                }
                // Plugin membership is tested on the component's package, while the hosted test
                // below uses the resolved service's package.
                if (LocalPackageService.getInstance().isPluginPackage(componentName.getPackageName())) {
                    if (pickEnabledResolveInfo.serviceInfo.isEnabled()) {
                        setResult(Boolean.valueOf(LocalActivityService.getInstance().stopService(pickEnabledResolveInfo.serviceInfo.processName, componentName, intValue)));
                        return true;
                    }
                    setResult(Boolean.valueOf(false));
                    return true;
                } else if (IntentMaker.isHostedPackage(pickEnabledResolveInfo.serviceInfo.packageName) && !AltClientImpl.isForceStopped()) {
                    setResult(Boolean.valueOf(false));
                    return true;
                }
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    /**
     * Applies the resolved type, converts the data URI and resolves the service. A plugin service
     * is stopped through LocalActivityService with -1 as the third argument, where
     * StopServiceTokenHook passes the caller's integer, and the answer is 1 when it stopped and 0
     * otherwise. A disabled plugin service gives 0, a hosted-package service gives -1, and
     * anything else goes to the base hook.
     */
    static final class StopServiceHook extends MethodHook {
        StopServiceHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr != null && objArr.length > 2 && (objArr[1] instanceof Intent) && (objArr[2] == null || (objArr[2] instanceof String))) {
                Intent intent = (Intent) objArr[1];
                String str = (String) objArr[2];
                if (str != null) {
                    intent.setDataAndType(intent.getData(), str);
                }
                ActivityManagerHook.convertDataUri(intent);
                ResolveInfo pickEnabledResolveInfo = ActivityManagerHook.pickEnabledResolveInfo(context.getPackageManager().queryIntentServices(intent, PackageManager.MATCH_DISABLED_COMPONENTS));
                if (pickEnabledResolveInfo == null || pickEnabledResolveInfo.serviceInfo == null) {
                    return super.beforeInvoke(obj, method, objArr, context);
                }
                if (LocalPackageService.getInstance().isPluginPackage(pickEnabledResolveInfo.serviceInfo.packageName)) {
                    if (pickEnabledResolveInfo.serviceInfo.isEnabled()) {
                        setResult(Integer.valueOf(LocalActivityService.getInstance().stopService(pickEnabledResolveInfo.serviceInfo.processName, new ComponentName(pickEnabledResolveInfo.serviceInfo.packageName, pickEnabledResolveInfo.serviceInfo.name), -1) ? 1 : 0));
                        return true;
                    }
                    setResult(Integer.valueOf(0));
                    return true;
                } else if (IntentMaker.isHostedPackage(pickEnabledResolveInfo.serviceInfo.packageName)) {
                    setResult(Integer.valueOf(-1));
                    return true;
                }
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    /**
     * ServiceHook without binding. A plugin service gets a plain service proxy intent from
     * IntentMaker, and a disabled, unavailable or force-stopped target is answered null.
     */
    static final class StartServiceHook extends ServiceHook {
        StartServiceHook(byte b) {

        }

        @Override
        protected final Intent createProxyIntent(int i, Intent intent, ServiceInfo serviceInfo) {
            return IntentMaker.createServiceProxyIntent(i, intent, serviceInfo);
        }

        @Override
        protected final boolean shouldBind() {
            return false;
        }

        @Override
        protected final boolean handleDisabledService() {
            setResult(null);
            return true;
        }
    }

    /**
     * Shared path for startService, bindService, bindServiceInstance and peekService. It finds the
     * Intent argument, expects the resolved type right after it and, when binding, the connection
     * and flags after that. An intent that LocalServiceManager already has a binder for goes to
     * the hosted dummy service. Otherwise the intent is resolved: enabled plugin services get a
     * process vpid and a proxy intent from the subclass, and blocked or unavailable targets go to
     * handleDisabledService.
     */
    static abstract class ServiceHook extends MethodHook {
        /**
         * Set when beforeInvoke resolves a service and cleared at its start and on every refusal.
         * afterInvoke reads it to report the resolved component.
         */
        private ServiceInfo serviceInfo;

        /**
         * Each subclass stores its own refusal result and returns true: null for start and peek, 0
         * for bind.
         */
        protected abstract boolean handleDisabledService();

        /**
         * True only in BindServiceHook. It decides whether the connection and flags arguments
         * after the type are expected and handled.
         */
        protected abstract boolean shouldBind();

        private ServiceHook() {
            this.serviceInfo = null;
        }

        /**
         * Receives the target vpid, the caller's intent and the resolved ServiceInfo, and returns
         * the intent that replaces the Intent argument.
         */
        protected abstract Intent createProxyIntent(int i, Intent intent, ServiceInfo serviceInfo);

        /**
         * When serviceInfo is set, a ComponentName result is replaced with the resolved service's
         * package and class, so callers see that service rather than whatever component the system
         * returned. Other results, null included, pass through unchanged.
         */
        @Override
        protected final Object afterInvoke(Object obj, Method method, Object[] objArr, Object obj2, Context context) {
            if ((obj2 instanceof ComponentName) && this.serviceInfo != null) {
                return new ComponentName(this.serviceInfo.packageName, this.serviceInfo.name);
            }
            return obj2;
        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            this.serviceInfo = null;
            // A force-stopped client is refused through handleDisabledService before any argument
            // is read.
            if (AltClientImpl.isForceStopped()) {
                return handleDisabledService();
            }
            if (objArr != null) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < objArr.length; i++) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(" , ");
                    }
                    stringBuilder.append(objArr[i]);
                }
                int indexOfInstance = indexOfInstance(objArr, Intent.class, 0);
                // Needs at least one argument after the Intent, or two when binding, and the first
                // of them has to be null or a String type. For example with the intent at 2, the
                // type at 3 and the connection at 4, a bind needs more than four arguments.
                if (objArr.length > (shouldBind() ? 2 : 1) + indexOfInstance && (objArr[indexOfInstance + 1] == null || (objArr[indexOfInstance + 1] instanceof String))) {
                    Intent intent = (Intent) objArr[indexOfInstance];
                    // On API 23+, a bind with at least 8 arguments carries a calling package at
                    // index 6 (7 in bindServiceInstance, API 33+). It is replaced with the hosted
                    // package when it differs.
                    int p = "bindServiceInstance".equals(method.getName()) ? 7 : 6;
                    if (Build.VERSION.SDK_INT >= 23 && shouldBind() && objArr.length >= 8 && (objArr[p] instanceof String) && !TextUtils.equals(AltClientImpl.getHostedPackage(), (String) objArr[p])) {
                        StringBuilder stringBuilder2 = new StringBuilder("abstractStartService bindService rename callingPackage from ");
                        stringBuilder2.append(objArr[p]);
                        stringBuilder2.append(" to ");
                        stringBuilder2.append(AltClientImpl.getHostedPackage());
                        objArr[p] = AltClientImpl.getHostedPackage();
                    }
                    // The explicit type goes into the intent before URI conversion and resolution,
                    // so resolution sees the same type the system would.
                    String str = (String) objArr[indexOfInstance + 1];
                    if (str != null) {
                        intent.setDataAndType(intent.getData(), str);
                    }
                    ActivityManagerHook.convertDataUri(intent);
                    if (shouldBind()) {
                        // The caller's connection is swapped for LocalServiceManager's proxy
                        // before both branches below, so each branch records the proxy, and
                        // UnbindServiceHook later maps it back.
                        IServiceConnection iServiceConnection = (IServiceConnection) objArr[indexOfInstance + 2];
                        if (iServiceConnection != null) {
                            objArr[indexOfInstance + 2] = LocalServiceManager.getInstance().getConnectionProxy(iServiceConnection);
                        }
                    }
                    // An intent that LocalServiceManager can already serve with a binder skips
                    // resolution. It is pointed at the hosted dummy service, which is also put in
                    // the "ComponentName" extra and given as the package, so the intent stays
                    // explicit.
                    IBinder binderForIntent = LocalServiceManager.getInstance().getBinderForIntent(intent);
                    if (binderForIntent != null) {
                        ComponentName componentName = new ComponentName(AltClientImpl.getHostedPackage(), "com.lantevik.ui.proxy.DummyService");
                        intent.setComponent(componentName).putExtra("ComponentName", componentName);
                        intent.setPackage(AltClientImpl.getHostedPackage());
                        if (objArr[indexOfInstance + 2] instanceof IServiceConnection) {
                            IServiceConnection iServiceConnection2 = (IServiceConnection) objArr[indexOfInstance + 2];
                            // Only a ServiceConnectionProxy can take the binder, and it gets the
                            // one found for this intent.
                            if (iServiceConnection2 instanceof LocalServiceManager.ServiceConnectionProxy) {
                                ((LocalServiceManager.ServiceConnectionProxy) iServiceConnection2).attachBinder(binderForIntent);
                            }
                            // The connection is recorded under the client's own vpid and the dummy
                            // component, and the flags, when present, are stored as that
                            // component's state.
                            LocalActivityService.getInstance().addServiceConnection((IServiceConnection) objArr[indexOfInstance + 2], AltClientImpl.getVpid(), componentName);
                            if (objArr[indexOfInstance + 3] != null) {
                                LocalServiceManager.getInstance().putComponentState(componentName, ((Number) objArr[indexOfInstance + 3]).intValue());
                            }
                        }
                    } else {
                        // Resolution includes disabled services, so a disabled plugin service is
                        // found and refused instead of being passed through as unresolved.
                        ResolveInfo resolveInfo = ActivityManagerHook.pickEnabledResolveInfo(context.getPackageManager().queryIntentServices(intent, PackageManager.MATCH_DISABLED_COMPONENTS));
                        if (resolveInfo != null && resolveInfo.serviceInfo != null) {
                            this.serviceInfo = resolveInfo.serviceInfo;
                            if (LocalPackageService.getInstance().isPluginPackage(this.serviceInfo.packageName)) {
                                if (!this.serviceInfo.isEnabled()) {
                                    this.serviceInfo = null;
                                    return handleDisabledService();
                                }
                                // The vpid comes from the package, its process name and the reason
                                // IntentMaker derives from the service and intent. A negative vpid
                                // means no process is available and the call is refused.
                                int processVPid = LocalActivityService.getInstance().getProcessVPid(this.serviceInfo.packageName, this.serviceInfo.processName, IntentMaker.serviceReason(this.serviceInfo, intent));
                                if (processVPid < 0) {
                                    return handleDisabledService();
                                }
                                objArr[indexOfInstance] = createProxyIntent(processVPid, intent, this.serviceInfo);
                                // A bind records the proxy connection under the target vpid and
                                // the resolved component. The flags are stored under the intent's
                                // explicit component when it has one, otherwise under the resolved
                                // component.
                                if (shouldBind()) {
                                    LocalActivityService.getInstance().addServiceConnection((IServiceConnection) objArr[indexOfInstance + 2], processVPid, new ComponentName(this.serviceInfo.packageName, this.serviceInfo.name));
                                    if (objArr[indexOfInstance + 3] != null) {
                                        ComponentName component2 = intent.getComponent();
                                        if (component2 == null) {
                                            component2 = new ComponentName(this.serviceInfo.packageName, this.serviceInfo.name);
                                        }
                                        LocalServiceManager.getInstance().putComponentState(component2, ((Number) objArr[indexOfInstance + 3]).intValue());
                                        if (Build.VERSION.SDK_INT >= 24) {
                                            int flags = ((Number) objArr[indexOfInstance + 3]).intValue(); // long from API 34
                                            // strip the top bit from the bind flags
                                            if ((Context.BIND_EXTERNAL_SERVICE & flags) != 0) {
                                                objArr[indexOfInstance + 3] = flags & ~Context.BIND_EXTERNAL_SERVICE;
                                            }
                                        }
                                    }
                                } else {
                                    // A started plugin service that is not bound gets state 1
                                    // under its explicit or resolved component.
                                    ComponentName component = intent.getComponent();
                                    if (component == null) {
                                        component = new ComponentName(this.serviceInfo.packageName, this.serviceInfo.name);
                                    }
                                    LocalServiceManager.getInstance().putComponentState(component, 1);
                                }
                            } else if (BlackLists.shouldBlockOuterService(this.serviceInfo.packageName, intent)) {
                                this.serviceInfo = null;
                                return handleDisabledService();
                            }
                        }
                    }
                }
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    static final class GetRunningServiceControlPanelHook extends MethodHook {
        GetRunningServiceControlPanelHook(byte b) {

        }
    }

    static final class PublishContentProvidersHook extends MethodHook {
        PublishContentProvidersHook(byte b) {

        }
    }

    static final class RemoveContentProviderExternalHook extends MethodHook {
        RemoveContentProviderExternalHook(byte b) {

        }
    }

    static final class RemoveContentProviderHook extends MethodHook {
        RemoveContentProviderHook(byte b) {

        }
    }

    /**
     * Inherits ContentProviderHook with no overrides; the byte passed to it is not used.
     */
    static final class GetContentProviderExternalHook extends ContentProviderHook {
        GetContentProviderExternalHook(byte b) {
            super((byte) 0);
        }
    }

    /**
     * Handles provider lookups by authority. beforeInvoke finds the authority argument, answers
     * null for blocked, disabled or unreachable providers, and for an enabled plugin provider
     * swaps the authority for a proxy authority tied to the target vpid. afterInvoke then edits
     * the returned holder through reflection: a plugin provider's binder becomes
     * LocalActivityService's interface wrapped for the host, and any other provider is wrapped by
     * HookFactories.wrapProvider under the requested name.
     */
    static class ContentProviderHook extends MethodHook {
        /**
         * Set only on the plugin path. Cleared at the start of every beforeInvoke and read in
         * afterInvoke to choose between the plugin and the wrap-only branch.
         */
        private ProviderInfo providerInfo;
        /**
         * Holds the requested authority whenever one was found, and is used as the name when a
         * provider that is not a plugin gets wrapped.
         */
        private String providerName;

        ContentProviderHook(byte b) {

        }

        /**
         * Same branches as afterInvoke but through the ContentProviderHolderOreo accessors. With
         * no plugin info, any returned provider is wrapped; with plugin info and a returned
         * provider, the plugin's interface is put in its place; with plugin info and no provider,
         * only the info is set.
         */
        private Object rewriteProviderHolder(Object obj, Method method, Object[] args, Object holder, Context ctx) {
            IInterface originalProvider = ContentProviderHolderOreo.provider.get(holder);
            if (providerInfo == null || holder == null) {
                if (originalProvider != null) {
                    IInterface contentProvider = HookFactories.wrapProvider(ctx, providerName, originalProvider);
                    ContentProviderHolderOreo.provider.set(holder, contentProvider);
                }
            } else if (originalProvider != null) {
                String initPkg = AltClientImpl.getInitPackage();
                IInterface targetProvider = LocalActivityService.getInstance().getContentProviderInterface(providerInfo);
                if (targetProvider != null) {
                    // The plugin's interface is wrapped with the init package, whereas the other
                    // branch wraps the returned provider with the authority name.
                    IInterface wrappedProvider = HookFactories.wrapProviderForHost(ctx, initPkg, targetProvider);
                    ContentProviderHolderOreo.provider.set(holder, wrappedProvider);
                    ContentProviderHolderOreo.info.set(holder, providerInfo);
                }
            } else {
                ContentProviderHolderOreo.info.set(holder, providerInfo);
            }
            return super.afterInvoke(obj, method, args, holder, ctx);
        }

        @Override
        protected final Object afterInvoke(Object obj, Method method, Object[] args, Object holder, Context ctx) {
            // On O and later the holder has a different class, so the same logic runs through the
            // Oreo accessors.
            if (MachineUtils.isAndroid_O()) {
                return rewriteProviderHolder(obj, method, args, holder, ctx);
            }
            IInterface originalProvider = IActivityManager.ContentProviderHolder.provider.get(holder);
            if (providerInfo == null || holder == null) {
                if (originalProvider != null) {
                    IInterface contentProvider = HookFactories.wrapProvider(ctx, providerName, originalProvider);
                    IActivityManager.ContentProviderHolder.provider.set(holder, contentProvider);
                }
            } else if (originalProvider != null) {
                String initPkg = AltClientImpl.getInitPackage();
                IInterface targetProvider = LocalActivityService.getInstance().getContentProviderInterface(providerInfo);
                if (targetProvider != null) {
                    IInterface wrappedProvider = HookFactories.wrapProviderForHost(ctx, initPkg, targetProvider);
                    IActivityManager.ContentProviderHolder.provider.set(holder, wrappedProvider);
                    IActivityManager.ContentProviderHolder.info.set(holder, providerInfo);
                }
            } else {
                IActivityManager.ContentProviderHolder.info.set(holder, providerInfo);
            }
            return super.afterInvoke(obj, method, args, holder, ctx);
        }

        @Override
        protected final boolean beforeInvoke(Object retry, Method method, Object[] args, Context ctx) {
            providerInfo = null;
            providerName = null;
            // From API 29 the calling package comes before the authority.
            int n = args != null && args.length > 4 ? 2 : 1;
            // Force-stopped clients get null for every provider lookup before the authority is
            // even read.
            if (AltClientImpl.isForceStopped()) {
                setResult(null);
                return true;
            } else if (args != null && args.length > n && args[n] != null && (args[n] instanceof String)) {
                providerName = (String) args[n];
                // The init provider's authority goes through untouched, ahead of the blacklist and
                // resolution checks.
                if (TextUtils.equals(providerName, Configuration.getInitProvider())) {
                    return false;
                }
                if (BlackLists.shouldBlockProvider(providerName)) {
                    setResult(null);
                    return true;
                }
                // Resolution includes disabled providers, so a disabled plugin provider is
                // answered null instead of being treated as unknown.
                ProviderInfo providerInfo = ctx.getPackageManager().resolveContentProvider(providerName, PackageManager.MATCH_DISABLED_COMPONENTS);
                if (providerInfo != null) {
                    if (LocalPackageService.getInstance().isPluginPackage(providerInfo.packageName)) {
                        if (!providerInfo.isEnabled()) {
                            setResult(null);
                            return true;
                        }
                        // The vpid comes from the provider's package, its process name and the
                        // reason IntentMaker derives from it. A negative vpid means no process is
                        // available and the lookup is answered null.
                        int vpid = LocalActivityService.getInstance().getProcessVPid(providerInfo.packageName, providerInfo.processName, IntentMaker.providerReason(providerInfo));
                        if (vpid < 0) {
                            setResult(null);
                            return true;
                        }
                        this.providerInfo = providerInfo;
                        // Only the authority argument changes: the system is still asked, but for
                        // the proxy authority of process vpid, and providerInfo is kept for
                        // afterInvoke.
                        args[n] = IntentMaker.createProxyProviderAuthority(vpid);
                    } else if (IntentMaker.isHostedPackage(providerInfo.packageName)) {
                        if (TextUtils.isEmpty(providerInfo.authority)) {
                            setResult(null);
                            return true;
                        } else if (!providerInfo.authority.startsWith(AltClientImpl.getHostedPackage())
                                && !providerInfo.authority.startsWith(AltClientImpl.getCorePackage())
                                && !providerInfo.authority.startsWith("com.ixtatec.assistant.")
                                && !providerInfo.authority.startsWith(providerInfo.packageName)) {
                            setResult(null);
                            return true;
                        }
                    }
                }
                return false;
            } else {
                return false;
            }
        }
    }

    static final class GetProcessesInErrorStateHook extends MethodHook {
        GetProcessesInErrorStateHook(byte b) {

        }
    }

    /**
     * When the first two arguments are Integers, the list comes from
     * LocalActivityService.getRunningServices, which receives only the first one.
     */
    static final class GetServicesHook extends MethodHook {
        GetServicesHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr == null || objArr.length <= 1 || !(objArr[0] instanceof Integer) || !(objArr[1] instanceof Integer)) {
                return super.beforeInvoke(obj, method, objArr, context);
            }
            setResult(LocalActivityService.getInstance().getRunningServices(((Integer) objArr[0]).intValue()));
            return true;
        }
    }

    /**
     * Builds recent tasks from LocalActivityService using the first two Integers. On API 24+ the
     * list is wrapped in a reflected ParceledListSlice, the type that call returns there, and
     * earlier levels get the list itself.
     */
    static final class GetRecentTasksHook extends MethodHook {
        GetRecentTasksHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr == null || objArr.length <= 1 || !(objArr[0] instanceof Integer) || !(objArr[1] instanceof Integer)) {
                return super.beforeInvoke(obj, method, objArr, context);
            }
            Object recentTasks = LocalActivityService.getInstance().getRecentTasks(((Integer) objArr[0]).intValue(), ((Integer) objArr[1]).intValue());
            setResult(Build.VERSION.SDK_INT >= 24 ? ParceledListSliceJellyBeanMR2.ctor.newInstance(recentTasks) : recentTasks);
            return true;
        }
    }

    /**
     * Answers from LocalActivityService.getRunningTasks with the first Integer. The second has to
     * be an Integer for the layout to match but is not passed on.
     */
    static final class GetTasksHook extends MethodHook {
        GetTasksHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr == null || objArr.length <= 1 || !(objArr[0] instanceof Integer) || !(objArr[1] instanceof Integer)) {
                return super.beforeInvoke(obj, method, objArr, context);
            }
            setResult(LocalActivityService.getInstance().getRunningTasks(((Integer) objArr[0]).intValue()));
            return true;
        }
    }

    static final class AddAppTaskHook extends MethodHook {
        AddAppTaskHook(byte b) {

        }
    }

    static final class GetAppTasksHook extends MethodHook {
        GetAppTasksHook(byte b) {

        }
    }

    /**
     * For a token LocalActivityService has a record of, with both processName and className set,
     * the calling activity is reported as ComponentName(processName, className), so processName
     * stands in as the package part. Other tokens go to the base hook.
     */
    static final class GetCallingActivityHook extends MethodHook {
        GetCallingActivityHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr != null && objArr.length > 0 && (objArr[0] instanceof IBinder)) {
                ActivityRecord activityRecord = LocalActivityService.getInstance().getActivityRecord((IBinder) objArr[0]);
                if (activityRecord == null || activityRecord.processName == null || activityRecord.className == null) {
                    return super.beforeInvoke(obj, method, objArr, context);
                }
                setResult(new ComponentName(activityRecord.processName, activityRecord.className));
                return true;
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    /**
     * For a token with a record, the record's processName is reported as the calling package even
     * when it is null. Unknown tokens go to the base hook.
     */
    static final class GetCallingPackageHook extends MethodHook {
        GetCallingPackageHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr == null || objArr.length <= 0 || !(objArr[0] instanceof IBinder)) {
                return super.beforeInvoke(obj, method, objArr, context);
            }
            ActivityRecord activityRecord = LocalActivityService.getInstance().getActivityRecord((IBinder) objArr[0]);
            if (activityRecord == null) {
                return super.beforeInvoke(obj, method, objArr, context);
            }
            setResult(activityRecord.processName);
            return true;
        }
    }

    /**
     * Routes the intent in argument 1 the same way BroadcastIntentHook does, with no type, badge,
     * blacklist or force-stop handling. It always returns false, so the call continues with the
     * intent that may have been replaced.
     */
    static final class UnbroadcastIntentHook extends MethodHook {
        UnbroadcastIntentHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr != null && objArr.length > 1 && (objArr[1] instanceof Intent)) {
                Intent intent = (Intent) objArr[1];
                ActivityManagerHook.convertDataUri(intent);
                // A shortcut intent that LocalActivityService rewrites replaces the argument and
                // skips the proxy routing.
                Intent handlerShortcut = LocalActivityService.getInstance().handleShortcutIntent(intent);
                if (handlerShortcut != null) {
                    objArr[1] = handlerShortcut;
                    return false;
                }
                ComponentName component = intent.getComponent();
                String str = intent.getPackage();
                if (component != null) {
                    if (LocalPackageService.getInstance().isPluginPackage(component.getPackageName())) {
                        objArr[1] = IntentMaker.createStaticBroadcastProxyIntent(component, intent);
                    }
                } else if (str != null) {
                    if (LocalPackageService.getInstance().isPluginPackage(str)) {
                        objArr[1] = IntentMaker.createRegisteredBroadcastProxyIntent(str, intent);
                    }
                } else if (LocalActivityService.getInstance().canReceiveBroadcast(intent)) {
                    objArr[1] = IntentMaker.createRegisteredBroadcastProxyIntent(str, intent);
                }
                return false;
            }
            return false;
        }
    }

    /**
     * Routes an outgoing broadcast. After the type is applied and the data URI converted,
     * BadgerHelper may consume badge intents and shortcut intents are handled. Broadcasts aimed at
     * plugin packages become proxy intents: an explicit component gets a static-receiver proxy,
     * and a package-targeted or receivable implicit broadcast gets a registered-receiver proxy.
     * Blacklisted actions among the remaining implicit broadcasts are answered 0, and a
     * force-stopped client gets 0 for everything.
     */
    static final class BroadcastIntentHook extends MethodHook {
        BroadcastIntentHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            // broadcastIntentWithFeature (API 30+) has the feature id at 1, so every index moves by o.
            int o = method.getName().endsWith("WithFeature") ? 1 : 0;
            if (AltClientImpl.isForceStopped()) {
                setResult(Integer.valueOf(0));
                return true;
            } else if (objArr == null || objArr.length <= 7 + o || !(objArr[1 + o] instanceof Intent)) {
                return false;
            } else {
                if (objArr[2 + o] == null || (objArr[2 + o] instanceof String)) {
                    Intent intent = (Intent) objArr[1 + o];
                    String str = (String) objArr[2 + o];
                    if (str != null) {
                        intent.setDataAndType(intent.getData(), str);
                    }
                    ActivityManagerHook.convertDataUri(intent);
                    // Argument 7 (+o) is set to null when it holds a String or a String[], so the
                    // system receives null there; other values are kept.
                    if (objArr[7 + o] instanceof String) {
                        objArr[7 + o] = null;
                    } else if (objArr[7 + o] instanceof String[]) {
                        objArr[7 + o] = null;
                    }
                    // BadgerHelper gets the first look after URI conversion, and a badge intent it
                    // handles is answered 0.
                    if (BadgerHelper.handleBadgeIntent(intent)) {
                        setResult(Integer.valueOf(0));
                        return true;
                    }
                    Intent handleShortcutIntent = LocalActivityService.getInstance().handleShortcutIntent(intent);
                    if (handleShortcutIntent != null) {
                        // With MANAGE_AUTO_SHORTCUT the rewritten shortcut intent replaces the
                        // argument and the call continues; without it the broadcast is answered 0.
                        if (Configuration.MANAGE_AUTO_SHORTCUT) {
                            objArr[1 + o] = handleShortcutIntent;
                            return false;
                        }
                        setResult(Integer.valueOf(0));
                        return true;
                    }
                    ComponentName component = intent.getComponent();
                    str = intent.getPackage();
                    if (component != null) {
                        if (LocalPackageService.getInstance().isPluginPackage(component.getPackageName())) {
                            // An intent that has a selector also gets the component's package set
                            // before it is wrapped.
                            if (intent.getSelector() != null) {
                                intent.setPackage(component.getPackageName());
                            }
                            objArr[1 + o] = IntentMaker.createStaticBroadcastProxyIntent(component, intent);
                        }
                    } else if (str != null) {
                        if (LocalPackageService.getInstance().isPluginPackage(str)) {
                            objArr[1 + o] = IntentMaker.createRegisteredBroadcastProxyIntent(str, intent);
                        }
                    } else if (LocalActivityService.getInstance().canReceiveBroadcast(intent)) {
                        objArr[1 + o] = IntentMaker.createRegisteredBroadcastProxyIntent(str, intent);
                    } else if (intent.getAction() != null && BlackLists.shouldBlockBroadcastAction(intent.getAction())) {
                        setResult(Integer.valueOf(0));
                        return true;
                    }
                    return false;
                }
                return false;
            }
        }
    }

    /**
     * When LocalActivityService finishes a pending result for the token, the call is answered
     * null; otherwise it continues to the base hook.
     */
    static final class FinishReceiverHook extends MethodHook {
        FinishReceiverHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr != null && objArr.length > 0 && (objArr[0] instanceof IBinder) && LocalActivityService.getInstance().finishPendingResult((IBinder) objArr[0])) {
                setResult(null);
                return true;
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    /**
     * LocalActivityService drops the receiver interface before the call continues to the base
     * hook, whatever the system itself knows about that receiver.
     */
    static final class UnregisterReceiverHook extends MethodHook {
        UnregisterReceiverHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr != null && objArr.length > 0 && (objArr[0] instanceof IInterface)) {
                LocalActivityService.getInstance().unregisterReceiverInterface((IInterface) objArr[0]);
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    /**
     * Records the receiver and its filter with LocalActivityService, sends the call under the
     * context's package and clears the permission argument. When the filter has actions,
     * LocalPackageService.checkForProtectedActions can supply a replacement filter. A sticky
     * Intent the system returns is mapped back through restoreBroadcastIntent with the caller's
     * original package name.
     */
    static final class RegisterReceiverHook extends MethodHook {
        /**
         * Caller's package, kept from beforeInvoke for afterInvoke; below API 15 it is the init
         * package. It persists until the next registration overwrites it.
         */
        private String packageName;

        RegisterReceiverHook(byte b) {

        }

        @Override
        protected final Object afterInvoke(Object obj, Method method, Object[] objArr, Object obj2, Context context) {
            if (obj2 instanceof Intent) {
                obj2 = LocalActivityService.getInstance().restoreBroadcastIntent(this.packageName, (Intent) obj2);
            }
            return super.afterInvoke(obj, method, objArr, obj2, context);
        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            // registerReceiverWithFeature (API 30+) has the feature and receiver ids at 2 and 3,
            // moving the receiver, filter and permission by o.
            int o = method.getName().endsWith("WithFeature") ? 2 : 0;
            IInterface iInterface = null;
            IntentFilter intentFilter = null;
            if (Build.VERSION.SDK_INT >= 15) {
                if (objArr != null && objArr.length > 4 + o) {
                    // Index 1 is the calling package in both variants; only the receiver, filter
                    // and permission positions move with o.
                    this.packageName = (String) objArr[1];
                    objArr[1] = context.getPackageName();
                    iInterface = (IInterface) objArr[2 + o];
                    intentFilter = (IntentFilter) objArr[3 + o];
                    objArr[4 + o] = null;
                }
            } else if (objArr != null && objArr.length > 3) {
                this.packageName = AltClientImpl.getInitPackage();
                iInterface = (IInterface) objArr[1];
                intentFilter = (IntentFilter) objArr[2];
                objArr[3] = null;
            }
            if (iInterface != null) {
                LocalActivityService.getInstance().registerReceiverInterface(iInterface, intentFilter);
                // A non-null filter is required whenever the receiver is non-null, because
                // countActions is called on it without a check.
                if (intentFilter.countActions() > 0) {
                    IntentFilter checkForProtectedActions = LocalPackageService.getInstance().checkForProtectedActions(intentFilter);
                    if (checkForProtectedActions != null) {
                        if (Build.VERSION.SDK_INT >= 15) {
                            objArr[3 + o] = checkForProtectedActions;
                        } else {
                            objArr[2] = checkForProtectedActions;
                        }
                    }
                }
            }
            // Returns false in every case, so the registration always continues to the system with
            // the rewritten arguments.
            return false;
        }
    }

    /**
     * Tells LocalActivityService about the finishing token before the system call, then applies
     * the close animations of the activity's recorded theme afterwards.
     */
    static final class FinishActivityHook extends MethodHook {
        FinishActivityHook(byte b) {

        }

        /**
         * Takes the theme id recorded for the activity's task and token, resolves its
         * windowAnimationStyle and applies that style's close enter and exit animations. A missing
         * record, a missing activity, a theme id of 0 or less, or an unresolved style leaves the
         * transition unchanged, and a missing animation resource becomes 0.
         */
        private static void applyCloseAnimation(IBinder iBinder) {
            if (iBinder != null) {
                LocalActivityService instance = LocalActivityService.getInstance();
                ActivityRecord activityRecord = instance.getActivityRecord(iBinder);
                if (activityRecord != null && activityRecord.activity != null) {
                    Activity activity = activityRecord.activity;
                    int activityThemeId = instance.getActivityThemeId(activity.getTaskId(), iBinder);
                    if (activityThemeId > 0) {
                        TypedValue typedValue = new TypedValue();
                        Resources.Theme theme = activity.getResources().newTheme();
                        theme.applyStyle(activityThemeId, true);
                        if (theme.resolveAttribute(android.R.attr.windowAnimationStyle, typedValue, true)) {
                            TypedArray obtainStyledAttributes = theme.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
                            activity.overridePendingTransition(obtainStyledAttributes.getResourceId(0, 0), obtainStyledAttributes.getResourceId(1, 0));
                            obtainStyledAttributes.recycle();
                        }
                    }
                }
            }
        }

        /**
         * Performs the same steps as applyCloseAnimation after the system call, since
         * overridePendingTransition only affects a finish that has already been requested.
         */
        @Override
        protected final Object afterInvoke(Object obj, Method method, Object[] objArr, Object obj2, Context context) {
            if (objArr != null && objArr.length > 0 && (objArr[0] instanceof IBinder)) {
                IBinder iBinder = (IBinder) objArr[0];
                if (iBinder != null) {
                    LocalActivityService instance = LocalActivityService.getInstance();
                    ActivityRecord activityRecord = instance.getActivityRecord(iBinder);
                    if (activityRecord != null && activityRecord.activity != null) {
                        Activity activity = activityRecord.activity;
                        int activityThemeId = instance.getActivityThemeId(activity.getTaskId(), iBinder);
                        if (activityThemeId > 0) {
                            TypedValue typedValue = new TypedValue();
                            Resources.Theme theme = activity.getResources().newTheme();
                            theme.applyStyle(activityThemeId, true);
                            if (theme.resolveAttribute(android.R.attr.windowAnimationStyle, typedValue, true)) {
                                TypedArray obtainStyledAttributes = theme.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
                                activity.overridePendingTransition(obtainStyledAttributes.getResourceId(0, 0), obtainStyledAttributes.getResourceId(1, 0));
                                obtainStyledAttributes.recycle();
                            }
                        }
                    }
                }
            }
            return super.afterInvoke(obj, method, objArr, obj2, context);
        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            // Only reports the finish and returns false, so the call always goes on to the system.
            if (objArr != null && objArr.length > 0 && (objArr[0] instanceof IBinder)) {
                LocalActivityService.getInstance().reportActivityFinish((IBinder) objArr[0]);
            }
            return false;
        }
    }

    static final class StartActivityFromRecentsHook extends MethodHook {
        StartActivityFromRecentsHook(byte b) {

        }
    }

    /**
     * Always answers false without reading any arguments.
     */
    static final class StartNextMatchingActivityHook extends MethodHook {
        StartNextMatchingActivityHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            setResult(Boolean.valueOf(false));
            return true;
        }
    }

    /**
     * Replaces ActivityStartHook.beforeInvoke entirely: it only sets a String argument 0 to the
     * context's package and continues, with none of the resolution or proxying. The inherited
     * afterInvoke, with restoreActivityTheme, still runs.
     */
    static final class StartVoiceActivityHook extends ActivityStartHook {
        StartVoiceActivityHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr != null && objArr.length > 0 && (objArr[0] instanceof String)) {
                objArr[0] = context.getPackageName();
            }
            return false;
        }
    }

    /**
     * Finds the Intent argument and the caller token at indexes that depend on the platform level.
     * An empty intent is created when none was passed. On API 16+ with at least ten arguments and
     * no options, open-animation options are built from the caller activity's theme.
     * IntentMaker.setIntentSenderCaller then receives the intent, the token and any options
     * Bundle.
     */
    static final class StartActivityIntentSenderHook extends MethodHook {
        StartActivityIntentSenderHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            int intentIndex;
            int binderIndex;
            int optionsIndex;
            // On O and later each of the three positions is one later than on earlier levels.
            if (MachineUtils.isAndroid_O()) {
                intentIndex = 3;
                binderIndex = 5;
                optionsIndex = 10;
            } else {
                optionsIndex = 9;
                intentIndex = 2;
                binderIndex = 4;
            }
            if (objArr != null && objArr.length > 4 && (objArr[intentIndex] == null || (objArr[intentIndex] instanceof Intent)) && (objArr[binderIndex] instanceof IBinder)) {
                IBinder iBinder = (IBinder) objArr[binderIndex];
                Intent intent = (Intent) objArr[intentIndex];
                if (intent == null) {
                    intent = new Intent();
                    objArr[intentIndex] = intent;
                }
                Bundle bundle = null;
                if (objArr.length >= 10 && Build.VERSION.SDK_INT >= 16) {
                    if (objArr[optionsIndex] == null) {
                        ActivityRecord activityRecord = LocalActivityService.getInstance().getActivityRecord(iBinder);
                        if (activityRecord != null && activityRecord.activity != null) {
                            TypedValue typedValue = new TypedValue();
                            if (activityRecord.activity.getTheme().resolveAttribute(android.R.attr.windowAnimationStyle, typedValue, true)) {
                                TypedArray obtainStyledAttributes = activityRecord.activity.getTheme().obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.activityOpenEnterAnimation, android.R.attr.activityOpenExitAnimation});
                                // The options are built against the initial application's base
                                // context from the caller theme's open enter and exit animations,
                                // and a missing resource becomes 0.
                                objArr[optionsIndex] = ActivityOptions.makeCustomAnimation(LocalActivityService.getInstance().getInitialApplication().getBaseContext(), obtainStyledAttributes.getResourceId(0, 0), obtainStyledAttributes.getResourceId(1, 0)).toBundle();
                                obtainStyledAttributes.recycle();
                            }
                        }
                    }
                    if (objArr[optionsIndex] instanceof Bundle) {
                        bundle = (Bundle) objArr[optionsIndex];
                    }
                }
                IntentMaker.setIntentSenderCaller(intent, iBinder, bundle);
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    static final class StartActivityWithConfigHook extends ActivityStartHook {
        StartActivityWithConfigHook(byte b) {

        }
    }

    static final class StartActivityAndWaitHook extends ActivityStartHook {
        StartActivityAndWaitHook(byte b) {

        }
    }

    static final class StartActivityAsCallerHook extends ActivityStartHook {
        StartActivityAsCallerHook(byte b) {

        }
    }

    static final class StartActivityAsUserHook extends ActivityStartHook {
        StartActivityAsUserHook(byte b) {

        }
    }

    /**
     * Base for every startActivity variant. beforeInvoke clears this thread's saved token and
     * ActivityInfo, answers -1 when force-stopped, and chooses the full or the legacy handler by
     * API level. afterInvoke applies the target theme's open animations to the caller activity
     * from the saved values.
     */
    static class ActivityStartHook extends MethodHook {
        /**
         * ThreadLocal, so concurrent starts on different threads each keep their own caller token
         * and target ActivityInfo between beforeInvoke and afterInvoke.
         */
        private ThreadLocal<IBinder> threadLocalForResultWho;
        private ThreadLocal<ActivityInfo> threadLocalForTheme;

        public ActivityStartHook() {
            this.threadLocalForResultWho = new ThreadLocal<>();
            this.threadLocalForTheme = new ThreadLocal<>();
        }

        /**
         * Does nothing when the last argument is a Bundle. Otherwise, if the saved token maps to a
         * live activity in the same package as the saved target and the target declares a theme,
         * that theme's windowAnimationStyle open enter and exit animations are applied with
         * overridePendingTransition. A plugin starting another of its own themed activities thus
         * gets that theme's open animation.
         */
        private void restoreActivityTheme(Object[] objArr) {
            if (objArr != null && !(objArr[objArr.length - 1] instanceof Bundle)) {
                LocalActivityService instance;
                IBinder iBinder = this.threadLocalForResultWho.get();
                ActivityInfo activityInfo = this.threadLocalForTheme.get();
                if (iBinder != null && activityInfo != null) {
                    instance = LocalActivityService.getInstance();
                    ActivityRecord activityRecord = instance.getActivityRecord(iBinder);
                    if (activityRecord != null && activityRecord.activity != null) {
                        Activity activity = activityRecord.activity;
                        if (TextUtils.equals(activityInfo.packageName, activity.getPackageName())) {
                            if (activityInfo.getThemeResource() > 0) {
                                TypedValue typedValue = new TypedValue();
                                Resources.Theme theme = activity.getResources().newTheme();
                                theme.applyStyle(activityInfo.getThemeResource(), true);
                                if (theme.resolveAttribute(android.R.attr.windowAnimationStyle, typedValue, true)) {
                                    TypedArray obtainStyledAttributes = theme.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.activityOpenEnterAnimation, android.R.attr.activityOpenExitAnimation});
                                    activity.overridePendingTransition(obtainStyledAttributes.getResourceId(0, 0), obtainStyledAttributes.getResourceId(1, 0));
                                    obtainStyledAttributes.recycle();
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Start path for API 18+. It needs a String or null right before the Intent, which becomes
         * the context's package, and the type right after it. It works on a copy of the intent:
         * proxies pass through, blacklisted actions get 0, and account-type, chooser and account
         * intents are sent to local activities. Enabled plugin targets start through
         * LocalActivityService, hosted-package targets get -1, and other packages get a copy with
         * converted URIs.
         */
        private boolean handleStartActivity(Object[] objArr, Context context) {
            int indexOfInstance = indexOfInstance(objArr, Intent.class, 0);
            if (indexOfInstance > 0 && objArr.length > indexOfInstance + 1 && ((objArr[indexOfInstance - 1] == null || (objArr[indexOfInstance - 1] instanceof String)) && (objArr[indexOfInstance + 1] == null || (objArr[indexOfInstance + 1] instanceof String)))) {
                int indexOfInstance2;
                int i;
                IBinder iBinder;
                int intValue = -1;
                // The calling package is replaced before any check, so even a call that passes
                // through goes out under the context's package.
                objArr[indexOfInstance - 1] = context.getPackageName();
                Intent intent = (Intent) objArr[indexOfInstance];
                Intent intent2 = new Intent(intent);
                if (isHostedProxyIntent(intent2)) {
                    return false;
                }
                if (BlackLists.shouldBlockActivityAction(intent2)) {
                    setResult(Integer.valueOf(0));
                    return true;
                }
                String str = (String) objArr[indexOfInstance + 1];
                if (str != null) {
                    intent2.setDataAndType(intent2.getData(), str);
                }
                indexOfInstance2 = indexOfInstance(objArr, IBinder.class, 1);
                String str2 = null;
                // Token, string and requestCode are taken only when the first IBinder is followed
                // by a String or null and then an Integer; otherwise the token stays null and
                // requestCode -1. For example a token at 4, null at 5 and 7 at 6 give requestCode
                // 7 and i = 6.
                if (indexOfInstance2 < 0 || indexOfInstance2 + 2 >= objArr.length || !(objArr[indexOfInstance2 + 1] == null || (objArr[indexOfInstance2 + 1] instanceof String))) {
                    iBinder = null;
                    i = -1;
                } else if (objArr[indexOfInstance2 + 2] instanceof Integer) {
                    iBinder = (IBinder) objArr[indexOfInstance2];
                    str2 = (String) objArr[indexOfInstance2 + 1];
                    i = indexOfInstance2 + 2;
                    intValue = ((Integer) objArr[i]).intValue();
                } else {
                    iBinder = null;
                    i = -1;
                }
                // The redirections are checked in this order, and each wraps the copy into an
                // intent for a local activity class, passing the token along.
                if (ChooseTypeAndAccountActivity.isChooseTypeIntent(intent2)) {
                    objArr[indexOfInstance] = IntentMaker.createActivityRedirection(intent2, ChooseTypeAndAccountActivity.class.getName(), iBinder);
                    return false;
                }
                if (ChooserActivity.isChooserIntent(intent2)) {
                    // Only the API 18+ path rewrites the chooser intent's URIs for the current
                    // vuid before redirecting it.
                    UriLocationProxy.rewriteIntentUris(AltClientImpl.getVuid(), context, intent2);
                    objArr[indexOfInstance] = IntentMaker.createActivityRedirection(intent2, ChooserActivity.class.getName(), iBinder);
                    return false;
                } else if (AccountActivity.isAccountIntent(intent2)) {
                    objArr[indexOfInstance] = IntentMaker.createActivityRedirection(intent2, AccountActivity.class.getName(), iBinder);
                    return false;
                }
                // Resolution includes disabled activities, so a disabled plugin activity is
                // answered 0 instead of passing through as unresolved.
                ResolveInfo pickEnabledResolveInfo = ActivityManagerHook.pickEnabledResolveInfo(context.getPackageManager().queryIntentActivities(intent2, PackageManager.MATCH_DISABLED_COMPONENTS));
                if (pickEnabledResolveInfo == null || pickEnabledResolveInfo.activityInfo == null) {
                    return false;
                }
                if (LocalPackageService.getInstance().isPluginPackage(pickEnabledResolveInfo.activityInfo.packageName)) {
                    if (!pickEnabledResolveInfo.activityInfo.isEnabled()) {
                        restoreActivityTheme(objArr);
                        setResult(Integer.valueOf(0));
                        return true;
                    }
                    LocalPackageService.handleActivityAliasIfNeeded(context, intent2, pickEnabledResolveInfo);
                    if (intent2.getComponent() == null) {
                        intent2.setComponent(new ComponentName(pickEnabledResolveInfo.activityInfo.packageName, pickEnabledResolveInfo.activityInfo.name));
                    }
                    // Saved before the start so afterInvoke can apply the target theme's animation
                    // to the caller.
                    this.threadLocalForResultWho.set(iBinder);
                    this.threadLocalForTheme.set(pickEnabledResolveInfo.activityInfo);
                    indexOfInstance2 = indexOfInstance(objArr, Bundle.class, 1);
                    Bundle bundle = indexOfInstance2 >= 0 ? (Bundle) objArr[indexOfInstance2] : null;
                    // A result request combined with FLAG_ACTIVITY_NEW_TASK is answered to the
                    // caller at once through sendActivityResult, and requestCode drops to -1
                    // because a new task returns no result. For example requestCode 5 with
                    // NEW_TASK reaches startActivity as -1.
                    if (intValue >= 0 && (intent2.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                        if (iBinder != null) {
                            LocalActivityService.getInstance().sendActivityResult(iBinder, str2, intValue);
                        }
                        intValue = -1;
                    }
                    Intent startActivity = LocalActivityService.getInstance().startActivity(iBinder, intent2, pickEnabledResolveInfo.activityInfo, bundle, intValue);
                    // When the start gives no intent while a result is still expected, the caller
                    // gets sendActivityResult right away so the request is closed.
                    if (startActivity == null && intValue >= 0 && iBinder != null) {
                        LocalActivityService.getInstance().sendActivityResult(iBinder, str2, intValue);
                    }
                    if (startActivity == null) {
                        restoreActivityTheme(objArr);
                        setResult(Integer.valueOf(0));
                        return true;
                    }
                    // The replacement intent and the possibly changed requestCode are written
                    // back, and false lets the call continue to the system.
                    objArr[indexOfInstance] = startActivity;
                    if (i >= 0) {
                        objArr[i] = Integer.valueOf(intValue);
                    }
                } else if (IntentMaker.isHostedPackage(pickEnabledResolveInfo.activityInfo.packageName)) {
                    return returnMinusOne();
                } else {
                    // For a package that is neither plugin nor hosted, camera output, share
                    // stream, browser document path and general URIs are converted on a new copy,
                    // which then replaces the caller's Intent.
                    intent2 = new Intent(intent2);
                    ActivityManagerHook.convertImageCaptureUris(intent2);
                    ActivityManagerHook.convertShareStreamUris(intent2);
                    UriLocationProxy.fixBrowserDocumentPath(pickEnabledResolveInfo.activityInfo.packageName, intent2);
                    UriLocationProxy.rewriteIntentUris(AltClientImpl.getVuid(), context, intent2);
                    objArr[indexOfInstance] = intent2;
                }
            }
            return false;
        }

        /**
         * Start path below API 18, with the same steps as handleStartActivity except that it
         * accepts the Intent at index 0, leaves the argument before it alone, does not check the
         * type argument's class, and redirects chooser intents without rewriting their URIs.
         */
        private boolean handleStartActivityLegacy(Object[] objArr, Context context) {
            int indexOfInstance = indexOfInstance(objArr, Intent.class, 0);
            if (indexOfInstance >= 0 && objArr.length > indexOfInstance + 1) {
                int indexOfInstance2;
                int i;
                IBinder iBinder;
                int intValue = -1;
                Intent intent = (Intent) objArr[indexOfInstance];
                Intent intent2 = new Intent(intent);
                if (isHostedProxyIntent(intent2)) {
                    return false;
                }
                if (BlackLists.shouldBlockActivityAction(intent2)) {
                    setResult(Integer.valueOf(0));
                    return true;
                }
                String str = (String) objArr[indexOfInstance + 1];
                if (str != null) {
                    intent2.setDataAndType(intent2.getData(), str);
                }
                indexOfInstance2 = indexOfInstance(objArr, IBinder.class, 1);
                String str2 = null;
                if (indexOfInstance2 < 0 || indexOfInstance2 + 2 >= objArr.length || !(objArr[indexOfInstance2 + 1] == null || (objArr[indexOfInstance2 + 1] instanceof String))) {
                    iBinder = null;
                    i = -1;
                } else if (objArr[indexOfInstance2 + 2] instanceof Integer) {
                    iBinder = (IBinder) objArr[indexOfInstance2];
                    str2 = (String) objArr[indexOfInstance2 + 1];
                    i = indexOfInstance2 + 2;
                    intValue = ((Integer) objArr[i]).intValue();
                } else {
                    iBinder = null;
                    i = -1;
                }
                if (ChooseTypeAndAccountActivity.isChooseTypeIntent(intent2)) {
                    objArr[indexOfInstance] = IntentMaker.createActivityRedirection(intent2, ChooseTypeAndAccountActivity.class.getName(), iBinder);
                    return false;
                }
                if (ChooserActivity.isChooserIntent(intent2)) {
                    objArr[indexOfInstance] = IntentMaker.createActivityRedirection(intent2, ChooserActivity.class.getName(), iBinder);
                    return false;
                } else if (AccountActivity.isAccountIntent(intent2)) {
                    objArr[indexOfInstance] = IntentMaker.createActivityRedirection(intent2, AccountActivity.class.getName(), iBinder);
                    return false;
                }
                ResolveInfo pickEnabledResolveInfo = ActivityManagerHook.pickEnabledResolveInfo(context.getPackageManager().queryIntentActivities(intent2, PackageManager.MATCH_DISABLED_COMPONENTS));
                if (pickEnabledResolveInfo == null || pickEnabledResolveInfo.activityInfo == null) {
                    return false;
                }
                if (LocalPackageService.getInstance().isPluginPackage(pickEnabledResolveInfo.activityInfo.packageName)) {
                    if (!pickEnabledResolveInfo.activityInfo.isEnabled()) {
                        restoreActivityTheme(objArr);
                        setResult(Integer.valueOf(0));
                        return true;
                    }
                    LocalPackageService.handleActivityAliasIfNeeded(context, intent2, pickEnabledResolveInfo);
                    if (intent2.getComponent() == null) {
                        intent2.setComponent(new ComponentName(pickEnabledResolveInfo.activityInfo.packageName, pickEnabledResolveInfo.activityInfo.name));
                    }
                    this.threadLocalForResultWho.set(iBinder);
                    this.threadLocalForTheme.set(pickEnabledResolveInfo.activityInfo);
                    indexOfInstance2 = indexOfInstance(objArr, Bundle.class, 1);
                    Bundle bundle = indexOfInstance2 >= 0 ? (Bundle) objArr[indexOfInstance2] : null;
                    if (intValue >= 0 && (intent2.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                        if (iBinder != null) {
                            LocalActivityService.getInstance().sendActivityResult(iBinder, str2, intValue);
                        }
                        intValue = -1;
                    }
                    Intent startActivity = LocalActivityService.getInstance().startActivity(iBinder, intent2, pickEnabledResolveInfo.activityInfo, bundle, intValue);
                    if (startActivity == null && intValue >= 0 && iBinder != null) {
                        LocalActivityService.getInstance().sendActivityResult(iBinder, str2, intValue);
                    }
                    if (startActivity == null) {
                        restoreActivityTheme(objArr);
                        setResult(Integer.valueOf(0));
                        return true;
                    }
                    objArr[indexOfInstance] = startActivity;
                    if (i >= 0) {
                        objArr[i] = Integer.valueOf(intValue);
                    }
                } else if (IntentMaker.isHostedPackage(pickEnabledResolveInfo.activityInfo.packageName)) {
                    return returnMinusOne();
                } else {
                    intent2 = new Intent(intent2);
                    ActivityManagerHook.convertImageCaptureUris(intent2);
                    ActivityManagerHook.convertShareStreamUris(intent2);
                    UriLocationProxy.fixBrowserDocumentPath(pickEnabledResolveInfo.activityInfo.packageName, intent2);
                    UriLocationProxy.rewriteIntentUris(AltClientImpl.getVuid(), context, intent2);
                    objArr[indexOfInstance] = intent2;
                }
            }
            return false;
        }

        /**
         * Sets -1 and returns true; used for force-stopped clients and hosted-package targets.
         */
        private boolean returnMinusOne() {
            setResult(Integer.valueOf(-1));
            return true;
        }

        /**
         * Runs after every start variant, including those that only passed through, and relies on
         * the thread-locals saved or cleared by this thread's beforeInvoke.
         */
        @Override
        protected final Object afterInvoke(Object obj, Method method, Object[] objArr, Object obj2, Context context) {
            restoreActivityTheme(objArr);
            return super.afterInvoke(obj, method, objArr, obj2, context);
        }

        @Override
        protected boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            this.threadLocalForResultWho.set(null);
            this.threadLocalForTheme.set(null);
            if (AltClientImpl.isForceStopped()) {
                return returnMinusOne();
            }
            // Platform level 18 separates the two argument layouts this hook expects.
            if (Build.VERSION.SDK_INT >= 18) {
                return handleStartActivity(objArr, context);
            } else {
                return handleStartActivityLegacy(objArr, context);
            }
        }
    }

    /**
     * For a token LocalActivityService has a record of, up-navigation is answered false so the
     * task is not recreated; unknown tokens go to the base hook.
     */
    static final class ShouldUpRecreateTaskHook extends MethodHook {
        ShouldUpRecreateTaskHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr != null && objArr.length > 0 && (objArr[0] instanceof IBinder) && LocalActivityService.getInstance().getActivityRecord((IBinder) objArr[0]) != null) {
                setResult(Boolean.valueOf(false));
                return true;
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }

    /**
     * Counterpart of ShouldUpRecreateTaskHook below API 21, with the opposite sense: a known token
     * is answered true, meaning the affinity matches and no new task is needed.
     */
    static final class TargetTaskAffinityMatchesActivityHook extends MethodHook {
        TargetTaskAffinityMatchesActivityHook(byte b) {

        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            if (objArr != null && objArr.length > 0 && (objArr[0] instanceof IBinder) && LocalActivityService.getInstance().getActivityRecord((IBinder) objArr[0]) != null) {
                setResult(Boolean.valueOf(true));
                return true;
            }
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }
}
