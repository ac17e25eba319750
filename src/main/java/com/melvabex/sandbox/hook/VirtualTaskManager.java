/*
 * Tracks, per system task, the proxy entries behind running activities, and uses that state to
 * route activity starts, answer running-task and recent-task queries, and drop finished entries.
 * taskRecords maps a task id to an ActivityRecord whose providers list holds ProviderProxy entries
 * from bottom to top. A start first turns the intent flags, launchMode and documentLaunchMode into
 * a lookup mode and a clear mode. It then finds a target task and marks proxies to clear, and
 * either starts a new task from the host context, hands the start to a live proxy, delivers a new
 * intent or returns a proxy intent. Marking only sets flags; removal waits until scheduleCleanup
 * posts a message that MainHandler handles on the main looper under the taskRecords lock.
 */
package com.melvabex.sandbox.hook;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melvabex.sandbox.core.hook.oem.OemHook;
import com.melvabex.sandbox.c.proxy.ProviderProxy;
import com.melvabex.sandbox.plugin.ActivityRecord;
import com.melvabex.sandbox.r.com.android.internal.R_ALT;
import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.AttributeCache;
import com.melvabex.sandbox.utilities.IntentMaker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * All task state sits in taskRecords, and the service constructor sets the other fields once. A
 * ProviderProxy counts as live only while its started flag is false and its process record is not
 * marked; most lookups here skip entries that fail that test.
 */
public final class VirtualTaskManager {
    /**
     * NONE is not read in this class. PROXY_FLAG_MASK is the mask copyTaskFlags uses: 0x2200000,
     * which is FLAG_ACTIVITY_FORWARD_RESULT | FLAG_ACTIVITY_RESET_TASK_IF_NEEDED.
     */
    private static final int NONE = 0;
    /**
     * Supplies the host Context for starts and filter matching, and maps a user, package and
     * process to a vpid in createProxyIntent; a negative vpid makes that start produce no intent.
     */
    private AltActivityManager service;
    /**
     * Bound to the main looper, so a cleanup requested from any thread runs there later, not
     * inside the call that asked for it.
     */
    private MainHandler handler;
    /**
     * Keyed by system task id; each record's providers list runs bottom to top, so index 0 is the
     * task root and the last index is the top. The map is also the monitor the synchronized
     * sections lock on. SparseArray keeps its keys sorted, so the valueAt scans visit tasks in
     * ascending id order and a first match is the lowest id.
     */
    private SparseArray<ActivityRecord> taskRecords;
    /**
     * Brings tasks to the front and reads the platform's running and recent task lists, which the
     * query methods then filter and rewrite.
     */
    private ActivityManager activityManager;
    private static final int PROXY_FLAG_MASK = 35651584;

    /**
     * Leaves every field null; only the constructor taking the service sets the fields that the
     * other methods read.
     */
    public VirtualTaskManager() {
    }

    /**
     * When a calling proxy is given, its process's vuid replaces userId, so the new start uses the
     * caller's user. clearMode is passed one lower, turning the 1-based ClearMode into a 0-based
     * index: NOTHING 1 becomes 0 and TOP 4 becomes 3, the form registerProxy reads back through
     * ClearMode.getValues. A negative vpid gives null and nothing is built.
     */
    private Intent createProxyIntent(int userId, ProviderProxy proxy, Intent oldIntent, ActivityInfo info, String affinity, Intent baseIntent, int clearMode) {
        Intent newIntent = null;
        if (proxy != null) {
            userId = proxy.processRecord.vuid;
        }

        int vpid = this.service.getProcessVPid(userId, info.packageName, info.processName, true, IntentMaker.activityReason(info, oldIntent));
        if (vpid >= 0) {
            newIntent = IntentMaker.createActivityProxyIntent(userId, vpid, oldIntent, proxy != null ? proxy.component.getPackageName() : null, proxy != null ? proxy.component.getClassName() : null, info, affinity, baseIntent, this.isTranslucentTheme(info), clearMode - 1);
            // The requested intent's other flags do not carry over here; the callers add NEW_TASK
            // and MULTIPLE_TASK themselves where a new task is wanted.
            copyTaskFlags(newIntent, oldIntent);
        }

        return newIntent;
    }

    /**
     * Decides how one activity start is carried out against the tracked tasks. Settings made later
     * in the method override earlier ones. It returns null when the start was performed or
     * absorbed here, and otherwise the proxy intent built for the found task. Example: a
     * singleTask activity started with no flags gets sameTask, override, TOP and AFFINITY, so a
     * task of the same affinity is searched and the proxies above the matching one are marked.
     */
    private Intent dispatchStartActivity(int userId, ActivityRecord caller, ProviderProxy proxy, Intent intent, ActivityInfo info, Bundle options, int level) {
        // CURRENT uses the caller's task, AFFINITY and DOCUMENT search taskRecords, and MULTIPLE
        // skips the search, so target stays null and a new task is started.
        int lookupMode = TaskLookupMode.CURRENT;
        int clearMode = ClearMode.NOTHING;
        boolean override = false;
        // Holds 0 or 1; once it is 1, no proxy intent is built at the end.
        int handled = 0;
        boolean targetExists = false;
        boolean sameTask = false;
        boolean topNeedFinished = false;
        // Nesting is only allowed for a non-negative level without FLAG_ACTIVITY_NEW_TASK or
        // FLAG_ACTIVITY_CLEAR_TOP. When nesting is allowed, the caller's own top activity does not
        // get onNewIntent.
        boolean canNest = level >= 0 && !hasFlag(intent, Intent.FLAG_ACTIVITY_NEW_TASK) && !hasFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The component is filled in from info because findTaskByIntent, the top-proxy checks and
        // clearProxiesByMode all compare components and call equals on it.
        if (intent.getComponent() == null) {
            intent.setComponent(new ComponentName(info.packageName, info.name));
        }

        // Anything started from a LAUNCH_SINGLE_INSTANCE caller has to leave its task, so NEW_TASK
        // is forced.
        if (caller != null && caller.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // CLEAR_TOP overrides FLAG_ACTIVITY_REORDER_TO_FRONT. Dropping the reorder flag
        // here also keeps the NOTHING-to-ACTIVITY upgrade below from firing.
        if (hasFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TOP)) {
            removeFlag(intent, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            clearMode = ClearMode.TOP;
        }

        // FLAG_ACTIVITY_CLEAR_TASK only counts together with NEW_TASK. Without NEW_TASK
        // it is removed so the flag is not copied onward.
        if (hasFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
            if (hasFlag(intent, Intent.FLAG_ACTIVITY_NEW_TASK)) {
                clearMode = ClearMode.TASK;
            } else {
                removeFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        }

        // documentLaunchMode exists from API 21, so older releases skip this. INTO_EXISTING
        // searches by component and asks for the whole task to be cleared; ALWAYS forces a new
        // task. A NEW_TASK flag or a singleTask or singleInstance launch mode below can still
        // replace the lookup mode set here.
        if (Build.VERSION.SDK_INT >= 21) {
            switch (info.documentLaunchMode) {
                case ActivityInfo.DOCUMENT_LAUNCH_ALWAYS:
                    lookupMode = TaskLookupMode.MULTIPLE;
                    break;
                case ActivityInfo.DOCUMENT_LAUNCH_INTO_EXISTING:
                    clearMode = ClearMode.TASK;
                    lookupMode = TaskLookupMode.DOCUMENT;
                    break;
            }
        }

        // NEW_TASK searches by affinity. With FLAG_ACTIVITY_MULTIPLE_TASK it searches nothing and
        // always opens a fresh task.
        if (hasFlag(intent, Intent.FLAG_ACTIVITY_NEW_TASK)) {
            // sameTask is only read in the caller branch, where it lets an identical repeated
            // start be absorbed.
            sameTask = true;
            lookupMode = hasFlag(intent, Intent.FLAG_ACTIVITY_MULTIPLE_TASK) ? TaskLookupMode.MULTIPLE : TaskLookupMode.AFFINITY;
        }

        // FLAG_ACTIVITY_SINGLE_TOP lets an existing top instance take the intent.
        if (hasFlag(intent, Intent.FLAG_ACTIVITY_SINGLE_TOP)) {
            override = true;
        }

        // launchMode is applied after the flags, so singleTask and singleInstance set TOP even
        // when CLEAR_TASK had chosen TASK. singleInstance always searches by affinity, and
        // getTaskAffinity gives it a string built from its own component, so it only finds a task
        // recorded under that same string.
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            override = true;
        } else if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            sameTask = true;
            override = true;
            clearMode = ClearMode.TOP;
            lookupMode = hasFlag(intent, Intent.FLAG_ACTIVITY_MULTIPLE_TASK) ? TaskLookupMode.MULTIPLE : TaskLookupMode.AFFINITY;
        } else if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            sameTask = true;
            override = true;
            clearMode = ClearMode.TOP;
            lookupMode = TaskLookupMode.AFFINITY;
        }

        // ACTIVITY is not applied in this method; it only reaches createProxyIntent in the final
        // step, in its 0-based form.
        if (clearMode == ClearMode.NOTHING && hasFlag(intent, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) {
            clearMode = ClearMode.ACTIVITY;
        }

        // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED flags matching proxies in the user's other tasks as
        // started.
        if (hasFlag(intent, Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)) {
            topNeedFinished = true;
        }

        // Without a calling task there is nothing for CURRENT to use, so the search falls back to
        // affinity.
        if (caller == null && lookupMode == TaskLookupMode.CURRENT) {
            lookupMode = TaskLookupMode.AFFINITY;
        }

        // Serves as the search key and, when no task is found, as the affinity passed to
        // createProxyIntent.
        String taskAffinity = getTaskAffinity(info);
        ActivityRecord target;
        if (lookupMode == TaskLookupMode.AFFINITY) {
            target = this.findTaskByAffinity(userId, taskAffinity);
        } else if (lookupMode == TaskLookupMode.DOCUMENT) {
            target = this.findTaskByIntent(userId, intent);
        } else if (lookupMode == TaskLookupMode.CURRENT) {
            target = caller;
        } else {
            target = null;
        }

        //清除任务目标
        if (topNeedFinished) {
            // The target task is passed as the one to skip, so only proxies of other tasks are
            // marked; when target is null, all of the user's tasks are scanned. A true result only
            // makes targetExists schedule a cleanup.
            targetExists |= markFinishedByAffinity(userId, target, taskAffinity);
        }

        Intent targetIntent;
        // No task found: a proxy intent is started at once from the host context in a new task.
        // handled is set even if createProxyIntent returned null, so the method then returns null.
        if (target == null) {
            targetIntent = createProxyIntent(userId, proxy, intent, info, taskAffinity, intent, ClearMode.NOTHING);
            if (targetIntent != null) {
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                targetIntent.addFlags(524288);
                // The startActivity overload taking a Bundle exists from API 16; older releases
                // drop the options.
                if (Build.VERSION.SDK_INT >= 16) {
                    this.service.getContext().startActivity(targetIntent, options);
                } else {
                    this.service.getContext().startActivity(targetIntent);
                }
            }

            handled = 1;
        } else if (target == caller) {
            this.activityManager.moveTaskToFront(target.taskId, 0);
            if (sameTask && !canNest && clearMode != ClearMode.TOP && target.intent != null && isSameIntent(target.intent, intent) && findActiveProxy(target) != null) {
                handled = 1;
            }

            if (override) {
                if (clearMode == ClearMode.TOP) {
                    // With needTop true the matching proxy survives and only those above it are
                    // marked. Example: providers [A, B, C] and a singleTask start of B marks C, so
                    // B becomes the top live proxy and receives the intent below.
                    targetExists |= clearProxiesByMode(target, clearMode, intent.getComponent(), override);
                }

                if (!canNest) {
                    ProviderProxy topProxy = findActiveProxy(target);
                    // Only when the top live proxy is the requested component does it take the
                    // intent as a new intent; otherwise the start falls through to building a
                    // proxy intent.
                    if (topProxy != null && intent.getComponent().equals(topProxy.component)) {
                        this.sendNewIntent(proxy, topProxy, intent);
                        handled = 1;
                    }
                }
            }
        } else {
            // A different existing task: it is brought forward, and unlike the caller branch the
            // top-proxy check runs whether or not nesting is allowed.
            this.activityManager.moveTaskToFront(target.taskId, 0);
            if (override) {
                if (clearMode == ClearMode.TOP) {
                    targetExists |= clearProxiesByMode(target, clearMode, intent.getComponent(), override);
                }

                ProviderProxy topProxy = findActiveProxy(target);
                if (topProxy != null && intent.getComponent().equals(topProxy.component)) {
                    this.sendNewIntent(proxy, topProxy, intent);
                    handled = 1;
                }
            }

            // An identical base intent means the task itself is what was asked for, so bringing it
            // forward is enough. Otherwise the task's top live proxy is asked to start the intent;
            // when that gives false, targetExists schedules a cleanup and a proxy intent is built
            // below.
            if (handled == 0) {
                if (clearMode != ClearMode.TOP && target.intent != null && isSameIntent(target.intent, intent)) {
                    handled = 1;
                } else if (!this.retryOnOtherProxies(target, intent, info, target.processName, options)) {
                    targetExists = true;
                } else {
                    handled = 1;
                }
            }
        }

        // The cleanup is posted, not run, so the flags set above stay in place while the rest of
        // this method reads them.
        if (targetExists) {
            this.scheduleCleanup();
        }

        targetIntent = null;
        // target is not null here, because the branch for a null target always sets handled.
        if (handled == 0) {
            // If the task has no live proxy left, the new activity becomes its base. Then the
            // intent itself serves as the base intent and the flags NEW_TASK | MULTIPLE_TASK are
            // added.
            boolean starting = findActiveProxy(target) == null;
            // The found task's processName is passed as the affinity, so the intent carries the
            // string the task is recorded under rather than the activity's own affinity.
            targetIntent = createProxyIntent(userId, proxy, intent, info, target.processName, starting ? intent : target.intent, clearMode);
            if (targetIntent != null && starting) {
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }
        }

        return targetIntent;
    }

    /**
     * Builds a ResolveInfo for an activity or receiver match. specificIndex and preferredOrder are
     * fixed and priority comes from the filter, so two results for one component differ only in
     * filter, priority and match.
     */
    private static ResolveInfo buildResolveInfo(ActivityInfo info, IntentFilter filter) {
        ResolveInfo rInfo = new ResolveInfo();
        rInfo.activityInfo = info;
        rInfo.filter = filter;
        rInfo.resolvePackageName = info.packageName;
        rInfo.labelRes = info.labelRes;
        rInfo.icon = info.icon;
        rInfo.specificIndex = 1;
        rInfo.priority = filter.getPriority();
        rInfo.preferredOrder = 0;
        return rInfo;
    }

    /**
     * ResolveInfo.providerInfo exists from API 19, hence the target annotation; the other fields
     * are filled as in the activity overload.
     */
    @TargetApi(19)
    private static ResolveInfo buildResolveInfo(ProviderInfo info, IntentFilter filter) {
        ResolveInfo rInfo = new ResolveInfo();
        rInfo.providerInfo = info;
        rInfo.filter = filter;
        rInfo.resolvePackageName = info.packageName;
        rInfo.labelRes = info.labelRes;
        rInfo.icon = info.icon;
        rInfo.specificIndex = 1;
        rInfo.priority = filter.getPriority();
        rInfo.preferredOrder = 0;
        return rInfo;
    }

    /**
     * Fills the same fields as the other overloads, with the info stored in serviceInfo.
     */
    private static ResolveInfo buildResolveInfo(ServiceInfo ServiceInfo, IntentFilter filter) {
        ResolveInfo rInfo = new ResolveInfo();
        rInfo.serviceInfo = ServiceInfo;
        rInfo.filter = filter;
        rInfo.resolvePackageName = ServiceInfo.packageName;
        rInfo.labelRes = ServiceInfo.labelRes;
        rInfo.icon = ServiceInfo.icon;
        rInfo.specificIndex = 1;
        rInfo.priority = filter.getPriority();
        rInfo.preferredOrder = 0;
        return rInfo;
    }

    /**
     * Scans from the top down and returns the highest live proxy. An empty task, or one whose
     * proxies are all started or in marked processes, gives null.
     */
    private static ProviderProxy findActiveProxy(ActivityRecord record) {
        for (int i = record.providers.size() - 1; i >= 0; --i) {
            ProviderProxy proxy = record.providers.get(i);
            if (!proxy.started && !proxy.processRecord.marked) {
                return proxy;
            }
        }
        return null;
    }

    /**
     * Like findActiveProxy, but only a live proxy of the given component counts; a live proxy of
     * another component higher up does not stop the search.
     */
    private static ProviderProxy findActiveProxyByName(ActivityRecord record, ComponentName name) {
        for (int i = record.providers.size() - 1; i >= 0; --i) {
            ProviderProxy proxy = record.providers.get(i);
            if (!proxy.started && !proxy.processRecord.marked && name.equals(proxy.component)) {
                return proxy;
            }
        }
        return null;
    }

    /**
     * Matches the token by identity and looks only in tasks whose userId equals the process's
     * vuid; started or marked entries are still returned. A null process or token gives null,
     * which the start methods treat as a start with no calling proxy.
     */
    private ProviderProxy findProxyByBinder(AltActivityManager.ProcessRecord process, IBinder token) {
        if (process != null && token != null) {
            for (int i = 0; i < this.taskRecords.size(); ++i) {
                ActivityRecord record = this.taskRecords.valueAt(i);
                if (record.userId == process.vuid) {
                    for (int j = 0; j < record.providers.size(); ++j) {
                        ProviderProxy proxy = record.providers.get(j);
                        if (proxy.token == token) {
                            return proxy;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the user's first task, in ascending id order, whose base intent names the same
     * component. Only the component is compared, so a different action or data still matches. A
     * record without a base intent never matches.
     */
    private ActivityRecord findTaskByIntent(int userId, Intent intent) {
        for (int i = 0; i < taskRecords.size(); i++) {
            ActivityRecord r = taskRecords.valueAt(i);
            if ((userId == r.userId) && (r.intent != null) && (intent.getComponent().equals(r.intent.getComponent()))) {
                return r;
            }
        }
        return null;
    }

    /**
     * A task matches when its user is the same and its processName field equals the affinity
     * string; the first match in ascending task id order wins.
     */
    private ActivityRecord findTaskByAffinity(int userId, String affinity) {
        for (int i = 0; i < this.taskRecords.size(); ++i) {
            ActivityRecord record = this.taskRecords.valueAt(i);
            if (userId == record.userId && affinity.equals(record.processName)) {
                return record;
            }
        }

        return null;
    }

    /**
     * Example: a singleInstance activity com.example.app.Main in package com.example.app gives
     * SINGLE_INSTANCE_com.example.app/com.example.app.Main. Any other launch mode uses the
     * activity's taskAffinity, then the application's, then the package name.
     */
    public static String getTaskAffinity(ActivityInfo info) {
        return info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE ? "SINGLE_INSTANCE_" + info.packageName + "/" + info.name : (info.taskAffinity == null && info.applicationInfo.taskAffinity == null ? info.packageName : (info.taskAffinity != null ? info.taskAffinity : info.applicationInfo.taskAffinity));
    }

    /**
     * Performs the same steps as the no-target branches of the start methods: build a proxy intent
     * with NOTHING and start it in a new task from the host context. A null proxy intent starts
     * nothing.
     */
    private void startProxyActivity(int userId, ProviderProxy proxy, Intent intent, ActivityInfo info, String affinity, Bundle options) {
        Intent proxyIntent = createProxyIntent(userId, proxy, intent, info, affinity, intent, ClearMode.NOTHING);
        if (proxyIntent != null) {
            proxyIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            proxyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            proxyIntent.addFlags(524288);
            if (Build.VERSION.SDK_INT >= 16) {
                this.service.getContext().startActivity(proxyIntent, options);
            } else {
                this.service.getContext().startActivity(proxyIntent);
            }
        }
    }

    /**
     * Adds one ResolveInfo per matching filter, so a component with two matching filters appears
     * twice. With MATCH_DEFAULT_ONLY set, only filters that declare CATEGORY_DEFAULT are
     * kept, and those are marked isDefault.
     */
    private static void queryActivities(Context context, PackageCache reader, Intent intent,
                                        int flags, List<ResolveInfo> results) {
        List<ActivityInfo> activityInfos = reader.getActivityInfos();
        if (activityInfos.size() >= 0) {
            for (ActivityInfo activityInfo : activityInfos) {
                ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
                List<IntentFilter> filters = reader.getActivityFilters(componentName);
                if (filters != null && filters.size() > 0) {
                    for (IntentFilter filter : filters) {
                        // With resolve set to true, the filter resolves the intent's type through
                        // the content resolver before matching; a negative result means no match.
                        int match = filter.match(context.getContentResolver(), intent, true, "");
                        if (match >= 0) {
                            // The info is fetched again with the caller's flags, so flag-dependent
                            // fields reflect what was asked for.
                            ActivityInfo info = reader.getActivityInfo(
                                    reader.getActivityObject(componentName), flags);
                            if ((PackageManager.MATCH_DEFAULT_ONLY & flags) != 0) {
                                if (filter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                                    ResolveInfo resolveInfo = buildResolveInfo(info, filter);
                                    resolveInfo.match = match;
                                    resolveInfo.isDefault = true;
                                    results.add(resolveInfo);
                                }
                            } else {
                                ResolveInfo resolveInfo = buildResolveInfo(info, filter);
                                resolveInfo.match = match;
                                resolveInfo.isDefault = false;
                                results.add(resolveInfo);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * The sender package given to the client is the starting proxy's package, or the host package
     * when the start has no calling proxy. A remote failure is only logged, and the caller still
     * counts the start as handled.
     */
    private void sendNewIntent(ProviderProxy oldProxy, ProviderProxy newProxy, Intent intent) {
        String pkg = oldProxy != null ? oldProxy.component.getPackageName() : this.service.getContext().getPackageName();

        try {
            newProxy.processRecord.client.sendNewIntent(pkg, newProxy.token, intent);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks proxies of one task as started according to a ClearMode value and schedules one
     * cleanup if any were marked. TASK marks all, ACTIVITY those with the proxy's component, and
     * TOP the highest matching proxy and everything above it. Example: providers [A, B, C, D] and
     * proxy B under TOP marks B, C and D, whereas clearProxiesByMode with needTop keeps B. A null
     * record marks nothing.
     */
    private void applyClearMode(ActivityRecord record, ProviderProxy proxy, int clearMode) {
        boolean cleanup = false;
        if (record != null) {
            if (clearMode == ClearMode.TASK) {
                for (int i = 0; i < record.providers.size(); ++i) {
                    record.providers.get(i).started = true;
                    cleanup = true;
                }
            } else if (clearMode == ClearMode.ACTIVITY) {
                for (int i = 0; i < record.providers.size(); ++i) {
                    ProviderProxy p = record.providers.get(i);
                    if (p.component.equals(proxy.component)) {
                        cleanup = true;
                        p.started = true;
                    }
                }
            } else if (clearMode == ClearMode.TOP) {
                int start;
                for (start = record.providers.size() - 1; start >= 0; --start) {
                    ProviderProxy p = record.providers.get(start);
                    if (p.component.equals(proxy.component)) {
                        break;
                    }
                }

                if (start >= 0) {
                    cleanup = true;

                    for (int i = start; i < record.providers.size(); ++i) {
                        record.providers.get(i).started = true;
                    }
                }
            }
        }

        if (cleanup) {
            this.scheduleCleanup();
        }

    }

    /**
     * Marks as started each proxy in the user's other tasks whose pid has bit 0x40 set and whose
     * processName equals the affinity. Returns whether any was marked so the caller can schedule a
     * cleanup.
     */
    private boolean markFinishedByAffinity(int userId, ActivityRecord skip, String affinity) {
        boolean finished = false;

        for (int i = 0; i < this.taskRecords.size(); ++i) {
            ActivityRecord record = this.taskRecords.valueAt(i);
            if (record != skip && userId == record.userId) {
                Iterator<ProviderProxy> it = record.providers.iterator();

                while (it.hasNext()) {
                    ProviderProxy proxy = it.next();
                    if ((proxy.pid & 0x40) != 0 && TextUtils.equals(proxy.processName, affinity)) {
                        proxy.started = true;
                        finished = true;
                    }
                }
            }
        }

        return finished;
    }

    /**
     * True only for a component in the host package; a null component gives false. The task
     * queries use it to find entries that they rewrite or drop.
     */
    private boolean isOwnPackage(ComponentName componentName) {
        return componentName == null ? false : TextUtils.equals(componentName.getPackageName(), this.service.getContext().getPackageName());
    }

    /**
     * True when any bit of flag is set, so for a mask of several flags one bit is enough.
     */
    private static boolean hasFlag(Intent intent, int flag) {
        return (intent.getFlags() & flag) != 0;
    }

    /**
     * Sets the four fields the other methods read. The handler is bound to the main looper
     * whatever thread builds the manager.
     */
    public VirtualTaskManager(AltActivityManager service) {
        this.service = service;
        this.activityManager = (ActivityManager) this.service.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        this.taskRecords = new SparseArray<>();
        this.handler = new MainHandler(Looper.getMainLooper());
    }

    /**
     * Compares action, data, type, package, component and categories. Extras and flags are not
     * compared, so two starts differing only in extras count as the same. A null explicit package
     * falls back to the component's package. If either intent is null the result is true.
     */
    private static boolean isSameIntent(Intent intent, Intent newIntent) {
        if (intent != null && newIntent != null) {
            if (!equalsNullSafe(intent.getAction(), newIntent.getAction())) {
                return false;
            } else if (!equalsNullSafe(intent.getData(), newIntent.getData())) {
                return false;
            } else if (!equalsNullSafe(intent.getType(), newIntent.getType())) {
                return false;
            } else {
                String pkg = intent.getPackage();
                if (pkg == null && intent.getComponent() != null) {
                    pkg = intent.getComponent().getPackageName();
                }

                String newPkg = newIntent.getPackage();
                if (newPkg == null && newIntent.getComponent() != null) {
                    newPkg = newIntent.getComponent().getPackageName();
                }

                if (!equalsNullSafe(pkg, newPkg)) {
                    return false;
                } else if (!equalsNullSafe(intent.getComponent(), newIntent.getComponent())) {
                    return false;
                } else {
                    return equalsNullSafe(intent.getCategories(), newIntent.getCategories());
                }
            }
        } else {
            return true;
        }
    }

    /**
     * Shared clear logic of the start paths; it returns whether anything was marked and leaves
     * scheduling to the caller. Under TOP, needTop decides whether the matching proxy survives:
     * with [A, B, C, D] and component B, true marks C and D, false marks B, C and D. Under TOP or
     * ACTIVITY a component with no match marks nothing.
     */
    private static boolean clearProxiesByMode(ActivityRecord record, int clearMode, ComponentName component, boolean needTop) {
        boolean cleanup = false;
        int i;
        if (clearMode == ClearMode.TASK) {
            Iterator<ProviderProxy> it = record.providers.iterator();

            while (it.hasNext()) {
                ProviderProxy proxy = it.next();
                proxy.started = true;
                cleanup = true;
            }
        } else if (clearMode == ClearMode.ACTIVITY) {
            Iterator<ProviderProxy> it = record.providers.iterator();

            while (it.hasNext()) {
                ProviderProxy proxy = it.next();
                if (proxy.component.equals(component)) {
                    cleanup = true;
                    proxy.started = true;
                }
            }
        } else if (clearMode == ClearMode.TOP) {
            int index;
            for (index = record.providers.size() - 1; index >= 0; --index) {
                ProviderProxy proxy = record.providers.get(index);
                if (proxy.component.equals(component)) {
                    break;
                }
            }

            if (index >= 0) {
                int start = needTop ? index + 1 : index;

                for (i = start; i < record.providers.size(); ++i) {
                    record.providers.get(i).started = true;
                    cleanup = true;
                }
            }
        }

        return cleanup;
    }

    // Keeps trying the task's topmost live proxy until one of them handles the start.
    private boolean retryOnOtherProxies(ActivityRecord record, Intent intent, ActivityInfo info, String affinity, Bundle options) {
        // Only a remote failure leads to another pass; any true or false from the client is
        // returned at once. A dead process marks both the proxy and its process, so
        // findActiveProxy skips every proxy of that process next time; other remote errors mark
        // only the proxy and try to stop it. Each failing pass marks one more proxy, so the loop
        // ends.
        while (true) {
            ProviderProxy proxy = findActiveProxy(record);
            if (proxy == null) {
                return false;
            }

            // The built intent is discarded; a null result, meaning no vpid could be obtained,
            // ends the attempt with false.
            if (createProxyIntent(proxy.processRecord.vuid, proxy, intent, info, affinity, record.intent, ClearMode.NOTHING) == null) {
                return false;
            }

            try {
                return proxy.processRecord.client.startActivity(proxy.token, intent, options);
            } catch (DeadObjectException e) {
                proxy.started = true;
                proxy.processRecord.marked = true;
            } catch (RemoteException e) {
                proxy.started = true;

                try {
                    proxy.processRecord.client.stopActivity(proxy.token);
                } catch (RemoteException ignored) {
                }
            }
        }
    }

    /**
     * Hands a whole batch to the task's top live proxy. No live proxy or a remote failure gives
     * false, and the callers then start the batch from the host context.
     */
    private static boolean startActivitiesOnProxy(ActivityRecord caller, Intent[] intents, Bundle options) {
        ProviderProxy proxy = findActiveProxy(caller);
        if (proxy != null) {
            try {
                return proxy.processRecord.client.startActivities(proxy.token, intents, options);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Null equals only null; otherwise equals on the first argument decides.
     */
    private static boolean equalsNullSafe(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /**
     * Reads the theme's Window attributes through AttributeCache; floating, translucent or showing
     * the wallpaper counts as translucent. A missing entry or missing extras gives false.
     */
    private static boolean isTranslucentTheme(String pkg, int theme) {
        OemHook attr = AttributeCache.getInstance().getStyledAttributes(pkg, theme, R_ALT.styleable.Window.get());
        return attr != null && attr.extras != null ? attr.extras.getBoolean(R_ALT.styleable.Window_windowIsFloating.get(), false) || attr.extras.getBoolean(R_ALT.styleable.Window_windowIsTranslucent.get(), false) || attr.extras.getBoolean(R_ALT.styleable.Window_windowShowWallpaper.get(), false) : false;
    }

    /**
     * Uses the first intent as base for every entry and passes 0, the 0-based NOTHING, as clear
     * mode. An entry whose vpid is negative is skipped, so the result can be shorter than intents
     * and its indexes need not line up with infos.
     */
    private Intent[] createProxyIntents(int userId, ProviderProxy proxy, Intent[] intents, ActivityInfo[] infos, String affinity) {
        if (proxy != null) {
            userId = proxy.processRecord.vuid;
        }

        List list = new ArrayList();

        for (int i = 0; i < intents.length; ++i) {
            int vpid = this.service.getProcessVPid(userId, infos[i].packageName, infos[i].processName, true, IntentMaker.activityReason(infos[i], intents[i]));
            if (vpid >= 0) {
                Intent intent = IntentMaker.createActivityProxyIntent(userId, vpid, intents[i], proxy != null ? proxy.component.getPackageName() : null, proxy != null ? proxy.component.getClassName() : null, infos[i], affinity, intents[0], isTranslucentTheme(infos[i]), 0);
                copyTaskFlags(intent, intents[i]);
                list.add(intent);
            }
        }

        return (Intent[]) list.toArray(new Intent[0]);
    }

    /**
     * Batch form of the start decision, driven by the first intent and info only. It sets no clear
     * mode and never marks proxies or delivers new intents. With no task found the batch starts
     * from the host context; for another task its top proxy is tried first; for the caller's own
     * task the proxy intents are returned.
     */
    @SuppressWarnings("unused")
    private Intent[] dispatchStartActivities(int userId, ActivityRecord caller, ProviderProxy proxy, Intent[] intents, ActivityInfo[] infos, Bundle options) {
        int lookupMode = TaskLookupMode.CURRENT;
        Intent intent = intents[0];
        ActivityInfo info = infos[0];
        if (intent.getComponent() == null) {
            intent.setComponent(new ComponentName(info.packageName, info.name));
        }

        if (caller != null && caller.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (hasFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TOP)) {
            removeFlag(intent, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        if (hasFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TASK) && !hasFlag(intent, Intent.FLAG_ACTIVITY_NEW_TASK)) {
            removeFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            switch (info.documentLaunchMode) {
                // Unlike the single-start path, no clear mode is set here.
                case ActivityInfo.DOCUMENT_LAUNCH_INTO_EXISTING:
                    lookupMode = TaskLookupMode.DOCUMENT;
                    break;
                case ActivityInfo.DOCUMENT_LAUNCH_ALWAYS:
                    lookupMode = TaskLookupMode.MULTIPLE;
            }
        }

        if (hasFlag(intent, Intent.FLAG_ACTIVITY_NEW_TASK)) {
            lookupMode = hasFlag(intent, Intent.FLAG_ACTIVITY_MULTIPLE_TASK) ? TaskLookupMode.MULTIPLE : TaskLookupMode.AFFINITY;
        } else if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            lookupMode = hasFlag(intent, Intent.FLAG_ACTIVITY_MULTIPLE_TASK) ? TaskLookupMode.MULTIPLE : TaskLookupMode.AFFINITY;
        }

        if (caller == null && lookupMode == TaskLookupMode.CURRENT) {
            lookupMode = TaskLookupMode.AFFINITY;
        }

        String taskAffinity = getTaskAffinity(info);
        ActivityRecord target;
        if (lookupMode == TaskLookupMode.AFFINITY) {
            target = this.findTaskByAffinity(userId, taskAffinity);
        } else if (lookupMode == TaskLookupMode.DOCUMENT) {
            target = this.findTaskByIntent(userId, intent);
        } else if (lookupMode == TaskLookupMode.CURRENT) {
            target = caller;
        } else {
            target = null;
        }

        // Every intent of the batch gets the same affinity: the found task's processName, or the
        // first activity's affinity when no task was found.
        Intent[] proxyIntents = this.createProxyIntents(userId, proxy, intents, infos, target != null ? target.processName : taskAffinity);
        if (target == null) {
            if (Build.VERSION.SDK_INT >= 16) {
                this.service.getContext().startActivities(proxyIntents, options);
            } else {
                this.service.getContext().startActivities(proxyIntents);
            }
            proxyIntents = null;
        } else if (target != caller) {
            if (!startActivitiesOnProxy(target, proxyIntents, options)) {
                if (Build.VERSION.SDK_INT >= 16) {
                    this.service.getContext().startActivities(proxyIntents, options);
                } else {
                    this.service.getContext().startActivities(proxyIntents);
                }
            }
            proxyIntents = null;
        }

        return proxyIntents;
    }

    private Intent getRecentBaseIntent(int taskId) {
        // Returns the original intent decoded from the task's proxy base intent, or null.
        List<RecentTaskInfo> tasks = this.activityManager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_WITH_EXCLUDED | ActivityManager.RECENT_IGNORE_UNAVAILABLE);

        // The search includes excluded tasks; a matching task whose base intent does not decode
        // gives null.
        for (int i = 0; i < tasks.size(); ++i) {
            RecentTaskInfo recentTaskInfo = tasks.get(i);
            if (recentTaskInfo.id == taskId && recentTaskInfo.baseIntent != null) {
                IntentMaker.DecodedIntent decoded = IntentMaker.decodeActivityProxyIntent(recentTaskInfo.baseIntent);
                if (decoded != null) {
                    return decoded.intent;
                }
            }
        }

        return null;
    }

    /**
     * Looks only at the bottom proxy, the task root, and returns it when it is live and of the
     * given component.
     */
    private static ProviderProxy findFirstProxy(ActivityRecord record, ComponentName component) {
        if (record.providers.size() > 0 && component != null) {
            ProviderProxy proxy = record.providers.get(0);
            if (!proxy.started && !proxy.processRecord.marked && component.equals(proxy.component)) {
                return proxy;
            }
        }

        return null;
    }

    /**
     * Called from MainHandler while it holds the taskRecords lock. Proxies of marked processes are
     * removed at once; started ones are asked to stop but stay in the list. A task left with no
     * proxies is dropped and reported with the component of the last removed proxy.
     */
    private void cleanupDeadTasks() {
        ComponentName component = null;

        for (int i = 0; i < taskRecords.size(); i++) {
            ActivityRecord r = taskRecords.valueAt(i);

            for (int j = 0; j < r.providers.size(); j++) {
                ProviderProxy p = r.providers.get(j);

                if (p.processRecord.marked) {
                    component = p.component;
                    // j-- makes the next pass read the element that moved into this slot.
                    r.providers.remove(j--);
                } else if (p.started) {
                    try {
                        p.processRecord.client.stopActivity(p.token);
                    } catch (RemoteException re) {
                        re.printStackTrace();
                    }
                }
            }

            if (r.providers.size() == 0) {
                // i-- for the same reason: removeAt shifts later tasks down one place.
                taskRecords.removeAt(i--);

                if (AltActivityManager.getUICallBack() != null) {
                    AltActivityManager.getUICallBack().reportTaskFinished(component);
                }
            }
        }

        dumpTasks(null);
    }

    /**
     * Receiver version of queryActivities, with the same per-filter output and MATCH_DEFAULT_ONLY
     * handling.
     */
    private static void queryReceivers(Context context, PackageCache reader, Intent intent, int flags, List<ResolveInfo> results) {
        List<ActivityInfo> activityInfos = reader.getReceiverInfos();
        if (activityInfos.size() >= 0) {
            for (ActivityInfo activityInfo : activityInfos) {
                ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
                List<IntentFilter> filters = reader.getReceiverFilters(componentName);
                if (filters != null && filters.size() > 0) {
                    for (IntentFilter filter : filters) {
                        int match = filter.match(context.getContentResolver(), intent, true, "");
                        if (match >= 0) {
                            ActivityInfo info = reader.getReceiverInfo(reader.getReceiverObject(componentName), flags);
                            if ((PackageManager.MATCH_DEFAULT_ONLY & flags) != 0) {
                                if (filter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                                    ResolveInfo resolveInfo = buildResolveInfo(info, filter);
                                    resolveInfo.match = match;
                                    resolveInfo.isDefault = true;
                                    results.add(resolveInfo);
                                }
                            } else {
                                ResolveInfo resolveInfo = buildResolveInfo(info, filter);
                                resolveInfo.match = match;
                                resolveInfo.isDefault = false;
                                results.add(resolveInfo);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Clears only the given bits and keeps the rest of the flags.
     */
    private static void removeFlag(Intent intent, int flag) {
        intent.setFlags(intent.getFlags() & ~flag);
    }

    /**
     * ORs into the first argument those flags of the second argument that fall in
     * PROXY_FLAG_MASK. No other bit of the first argument changes.
     */
    private static void copyTaskFlags(Intent originalIntent, Intent newIntent) {
        originalIntent.setFlags(newIntent.getFlags() & PROXY_FLAG_MASK | originalIntent.getFlags());
    }

    /**
     * Same test as the package-and-theme overload, reading both values from the activity info;
     * createProxyIntent and createProxyIntents call this form.
     */
    private static boolean isTranslucentTheme(ActivityInfo activityInfo) {
        String pkg = activityInfo.packageName;
        int theme = activityInfo.theme;
        OemHook attr = AttributeCache.getInstance().getStyledAttributes(pkg, theme, R_ALT.styleable.Window.get());
        return attr != null && attr.extras != null ? attr.extras.getBoolean(R_ALT.styleable.Window_windowIsFloating.get(), false) || attr.extras.getBoolean(R_ALT.styleable.Window_windowIsTranslucent.get(), false) || attr.extras.getBoolean(R_ALT.styleable.Window_windowShowWallpaper.get(), false) : false;
    }

    /**
     * Service version of queryActivities, with the same per-filter output and MATCH_DEFAULT_ONLY
     * handling.
     */
    private static void queryServices(Context context, PackageCache reader, Intent intent, int flags, List<ResolveInfo> results) {
        List<ServiceInfo> activityInfos = reader.getServiceInfos();
        if (activityInfos.size() >= 0) {
            for (ServiceInfo activityInfo : activityInfos) {
                ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
                List<IntentFilter> filters = reader.getServiceFilters(componentName);
                if (filters != null && filters.size() > 0) {
                    for (IntentFilter filter : filters) {
                        int match = filter.match(context.getContentResolver(), intent, true, "");
                        if (match >= 0) {
                            ServiceInfo info = reader.getServiceInfo(reader.getServiceObject(componentName), flags);
                            if ((PackageManager.MATCH_DEFAULT_ONLY & flags) != 0) {
                                if (filter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                                    ResolveInfo resolveInfo = buildResolveInfo(info, filter);
                                    resolveInfo.match = match;
                                    resolveInfo.isDefault = true;
                                    results.add(resolveInfo);
                                }
                            } else {
                                ResolveInfo resolveInfo = buildResolveInfo(info, filter);
                                resolveInfo.match = match;
                                resolveInfo.isDefault = false;
                                results.add(resolveInfo);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Sets the given bits on top of the existing flags.
     */
    private static void addFlag(Intent intent, int flag) {
        intent.setFlags(intent.getFlags() | flag);
    }

    /**
     * Int forms of hasFlag and removeFlag, for a flag value held outside an Intent.
     */
    private static boolean hasBits(int flags, int flag) {
        return (flags & flag) != 0;
    }

    private static int clearBits(int flags, int flag) {
        return flags & ~flag;
    }

    /**
     * Provider version of queryActivities; its ResolveInfo overload needs API 19.
     */
    private static void queryProviders(Context context, PackageCache reader, Intent intent, int flags, List<ResolveInfo> results) {
        List<ProviderInfo> activityInfos = reader.getProviderInfos();
        if (activityInfos.size() >= 0) {
            for (ProviderInfo activityInfo : activityInfos) {
                ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
                List<IntentFilter> filters = reader.getProviderFilters(componentName);
                if (filters != null && filters.size() > 0) {
                    for (IntentFilter filter : filters) {
                        int match = filter.match(context.getContentResolver(), intent, true, "");
                        if (match >= 0) {
                            ProviderInfo info = reader.getProviderInfo(reader.getProviderObject(componentName), flags);
                            if ((PackageManager.MATCH_DEFAULT_ONLY & flags) != 0) {
                                if (filter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                                    ResolveInfo resolveInfo = buildResolveInfo(info, filter);
                                    resolveInfo.match = match;
                                    resolveInfo.isDefault = true;
                                    results.add(resolveInfo);
                                }
                            } else {
                                ResolveInfo resolveInfo = buildResolveInfo(info, filter);
                                resolveInfo.match = match;
                                resolveInfo.isDefault = false;
                                results.add(resolveInfo);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Finds the proxy with this token from the top down, steps diff places through the same task's
     * list and returns that proxy's uid field. Example: [A, B, C] with the token of B and diff -1
     * gives A's uid; diff 2 lands on index 3, out of range, and gives -1. With comparePackage the
     * neighbour must share the found proxy's package. Started and marked proxies are counted too.
     */
    public final int getAdjacentProcessId(int taskId, IBinder token, int diff, boolean comparePackage) {
        synchronized (this.taskRecords) {
            ActivityRecord record = this.taskRecords.get(taskId);
            if (record != null) {
                int i;
                for (i = record.providers.size() - 1; i >= 0; --i) {
                    ProviderProxy proxy = record.providers.get(i);
                    if (proxy.token == token) {
                        break;
                    }
                }

                if (i >= 0) {
                    ProviderProxy proxy = record.providers.get(i);
                    i += diff;
                    if (i >= 0 && i < record.providers.size()) {
                        ProviderProxy nextProxy = record.providers.get(i);
                        if (!comparePackage || TextUtils.equals(proxy.component.getPackageName(), nextProxy.component.getPackageName())) {
                            return record.providers.get(i).uid;
                        }
                    }
                }
            }

            return -1;
        }
    }

    /**
     * Takes the taskId of the ActivityRecord in the matching proxy's appThread field, then looks
     * that id up in the user-filtered running list. A token that matches nothing leaves -1 and
     * gives null. The lock covers only the scan; getRunningTasks takes it again.
     */
    public final RunningTaskInfo getRunningTaskInfo(int userId, IBinder token) {
        int taskId;
        taskId = -1;

        synchronized (this.taskRecords) {
            for (int i = 0; i < this.taskRecords.size(); ++i) {
                ActivityRecord record = this.taskRecords.valueAt(i);

                for (int j = 0; j < record.providers.size(); ++j) {
                    ProviderProxy proxy = record.providers.get(j);
                    if (proxy.token == token) {
                        taskId = proxy.appThread.taskId;
                        break;
                    }
                }
            }
        }

        if (taskId > 0) {
            List<RunningTaskInfo> tasks = this.getRunningTasks(userId, Integer.MAX_VALUE);
            Iterator<RunningTaskInfo> it = tasks.iterator();

            while (it.hasNext()) {
                RunningTaskInfo info = it.next();
                if (info.id == taskId) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * Reads only the platform's top running task. A task recorded for another user gives null.
     * When its top activity is in the host package, the record's top proxy component is returned;
     * a top activity outside the host package also gives null.
     */
    public final ComponentName getTopActivity(int userId) {
        List<RunningTaskInfo> tasks = this.activityManager.getRunningTasks(1);
        synchronized (this.taskRecords) {
            if (tasks != null && tasks.size() > 0) {
                RunningTaskInfo info = tasks.get(0);
                ActivityRecord record = this.taskRecords.get(info.id);
                if (record != null && userId != record.userId) {
                    return null;
                }

                if (this.isOwnPackage(info.topActivity)) {
                    if (record != null && (record.intent != null && record.intent.getComponent() != null || record.providers.size() != 0)) {
                        return record.providers.get(record.providers.size() - 1).component;
                    }

                    return null;
                }
            }

            return null;
        }
    }

    /**
     * Same decision flow as dispatchStartActivity, but the caller is found from the binder token,
     * and the whole flow runs under the taskRecords lock.
     */
    public final Intent startActivity2(int userId, AltActivityManager.ProcessRecord process, IBinder token, Intent intent, ActivityInfo info, Bundle options, int level) {
        synchronized (this.taskRecords) {
            int lookupMode = TaskLookupMode.CURRENT;
            int clearMode = ClearMode.NOTHING;
            boolean override = false;
            boolean targetExists = false;
            boolean handled = false;
            boolean sameTask = false;
            boolean topNeedFinish = false;
            boolean canNest = level >= 0 && !hasFlag(intent, Intent.FLAG_ACTIVITY_NEW_TASK) && !hasFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The calling proxy and its task come from the token; an unknown token makes this a
            // start with no caller, which then searches by affinity.
            ProviderProxy proxy = this.findProxyByBinder(process, token);
            ActivityRecord caller = proxy != null ? proxy.appThread : null;
            if (intent.getComponent() == null) {
                intent.setComponent(new ComponentName(info.packageName, info.name));
            }

            if (caller != null && caller.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            if (hasFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TOP)) {
                removeFlag(intent, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                clearMode = ClearMode.TOP;
            }

            if (hasFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
                if (hasFlag(intent, Intent.FLAG_ACTIVITY_NEW_TASK)) {
                    clearMode = ClearMode.TASK;
                } else {
                    removeFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            }

            if (Build.VERSION.SDK_INT >= 21) {
                switch (info.documentLaunchMode) {
                    case ActivityInfo.DOCUMENT_LAUNCH_INTO_EXISTING:
                        clearMode = ClearMode.TASK;
                        lookupMode = TaskLookupMode.DOCUMENT;
                        break;
                    case ActivityInfo.DOCUMENT_LAUNCH_ALWAYS:
                        lookupMode = TaskLookupMode.MULTIPLE;
                }
            }

            if (hasFlag(intent, Intent.FLAG_ACTIVITY_NEW_TASK)) {
                sameTask = true;
                lookupMode = hasFlag(intent, Intent.FLAG_ACTIVITY_MULTIPLE_TASK) ? TaskLookupMode.MULTIPLE : TaskLookupMode.AFFINITY;
            }

            if (hasFlag(intent, Intent.FLAG_ACTIVITY_SINGLE_TOP)) {
                override = true;
            }

            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                override = true;
            } else if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                clearMode = ClearMode.TOP;
                lookupMode = hasFlag(intent, Intent.FLAG_ACTIVITY_MULTIPLE_TASK) ? TaskLookupMode.MULTIPLE : TaskLookupMode.AFFINITY;
                override = true;
                sameTask = true;
            } else if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
                clearMode = ClearMode.TOP;
                lookupMode = TaskLookupMode.AFFINITY;
                override = true;
                sameTask = true;
            }

            if (clearMode == ClearMode.NOTHING && hasFlag(intent, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) {
                clearMode = ClearMode.ACTIVITY;
            }

            if (hasFlag(intent, Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)) {
                topNeedFinish = true;
            }

            if (caller == null && lookupMode == TaskLookupMode.CURRENT) {
                lookupMode = TaskLookupMode.AFFINITY;
            }

            String taskAffinity = getTaskAffinity(info);
            ActivityRecord target;
            if (lookupMode == TaskLookupMode.AFFINITY) {
                target = this.findTaskByAffinity(userId, taskAffinity);
            } else if (lookupMode == TaskLookupMode.DOCUMENT) {
                target = this.findTaskByIntent(userId, intent);
            } else if (lookupMode == TaskLookupMode.CURRENT) {
                target = caller;
            } else {
                target = null;
            }

            if (topNeedFinish) {
                // When no target was found, skip is null and every task of the user is scanned.
                targetExists |= this.markFinishedByAffinity(userId, target, taskAffinity);
            }

            Intent newIntent;
            if (target == null) {
                newIntent = this.createProxyIntent(userId, proxy, intent, info, taskAffinity, intent, ClearMode.NOTHING);
                if (newIntent != null) {
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newIntent.addFlags(524288);
                    if (Build.VERSION.SDK_INT >= 16) {
                        this.service.getContext().startActivity(newIntent, options);
                    } else {
                        this.service.getContext().startActivity(newIntent);
                    }
                }

                // Set whether or not a proxy intent could be built, so a failed build is not tried
                // again below.
                handled = true;
            } else if (target == caller) {
                this.activityManager.moveTaskToFront(target.taskId, 0);
                if (sameTask && !canNest && clearMode != ClearMode.TOP && target.intent != null && isSameIntent(target.intent, intent) && findActiveProxy(target) != null) {
                    handled = true;
                }

                if (override) {
                    if (clearMode == ClearMode.TOP) {
                        targetExists |= clearProxiesByMode(target, clearMode, intent.getComponent(), override);
                    }

                    if (!canNest) {
                        ProviderProxy topProxy = findActiveProxy(target);
                        if (topProxy != null && intent.getComponent().equals(topProxy.component)) {
                            this.sendNewIntent(proxy, topProxy, intent);
                            handled = true;
                        }
                    }
                }
            } else {
                this.activityManager.moveTaskToFront(target.taskId, 0);
                if (override) {
                    // The same check as in the caller branch.
                    if (clearMode == ClearMode.TOP) {
                        targetExists |= clearProxiesByMode(target, clearMode, intent.getComponent(), override);
                    }

                    ProviderProxy topProxy = findActiveProxy(target);
                    if (topProxy != null && intent.getComponent().equals(topProxy.component)) {
                        this.sendNewIntent(proxy, topProxy, intent);
                        handled = true;
                    }
                }

                if (!handled) {
                    if (clearMode != ClearMode.TOP && target.intent != null && isSameIntent(target.intent, intent)) {
                        handled = true;
                    } else if (!this.retryOnOtherProxies(target, intent, info, target.processName, options)) {
                        // No live proxy accepted the start; a cleanup is scheduled and a proxy
                        // intent is built below.
                        targetExists = true;
                    } else {
                        handled = true;
                    }
                }
            }

            if (targetExists) {
                this.scheduleCleanup();
            }

            newIntent = null;
            if (!handled) {
                boolean starting = findActiveProxy(target) == null;
                // The task's stored base intent is kept as base while it still has a live proxy;
                // otherwise the request becomes the base of a restarted task.
                newIntent = createProxyIntent(userId, proxy, intent, info, target.processName, starting ? intent : target.intent, clearMode);
                if (newIntent != null && starting) {
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
            }

            return newIntent;
        }
    }

    /**
     * Rewrites the platform running list for one user. Tasks recorded for another user are
     * removed. A base or top activity in the host package is replaced by the record's base intent
     * component or top proxy component, and the task is removed when the record cannot supply one.
     */
    public final List<RunningTaskInfo> getRunningTasks(int userId, int maxNum) {
        List<RunningTaskInfo> tasks = this.activityManager.getRunningTasks(Integer.MAX_VALUE);
        synchronized (this.taskRecords) {
            for (int i = 0; i < tasks.size(); ++i) {
                RunningTaskInfo info = tasks.get(i);
                ActivityRecord r = this.taskRecords.get(info.id);
                // Tasks absent from taskRecords are kept unless a base or top activity is in the
                // host package.
                if (r != null && userId != r.userId) {
                    tasks.remove(i--);
                } else {
                    if (this.isOwnPackage(info.baseActivity)) {
                        if (r != null && r.intent != null && r.intent.getComponent() != null) {
                            info.baseActivity = r.intent.getComponent();
                        } else {
                            tasks.remove(i--);
                            continue;
                        }
                    }

                    if (this.isOwnPackage(info.topActivity)) {
                        if (r == null || (r.intent == null || r.intent.getComponent() == null) && r.providers.size() == 0) {
                            tasks.remove(i--);
                        } else if (r.providers.size() != 0) {
                            info.topActivity = r.providers.get(r.providers.size() - 1).component;
                        } else {
                            info.topActivity = r.intent.getComponent();
                        }
                    }
                }
            }
        }

        // Removes at index maxNum until the size matches: with 5 tasks and maxNum 3, index 3 is
        // removed twice.
        if (tasks.size() > maxNum) {
            for (int i = maxNum; i < tasks.size(); ++i) {
                tasks.remove(i--);
            }
        }

        return tasks;
    }

    /**
     * Rewrites the platform recent list for one user. RecentTaskInfo has baseActivity and
     * topActivity from API 23, hence the version checks. Running entries follow the user and
     * host-package rules of getRunningTasks, and a base intent that decodes as a proxy intent is
     * replaced by the decoded original.
     */
    public final List<RecentTaskInfo> getRecentTasks(int userId, int maxNum, int flags) {
        List<RecentTaskInfo> tasks = this.activityManager.getRecentTasks(Integer.MAX_VALUE, flags);
        synchronized (this.taskRecords) {
            for (int i = 0; i < tasks.size(); ++i) {
                RecentTaskInfo info = tasks.get(i);
                if (info.id == -1) {
                    if (this.isOwnPackage(info.origActivity)) {
                        info.origActivity = null;
                    }

                    if (Build.VERSION.SDK_INT >= 23 && (this.isOwnPackage(info.baseActivity) || this.isOwnPackage(info.topActivity))) {
                        tasks.remove(i--);
                        continue;
                    }

                    // An id of -1 cannot be looked up in taskRecords, so an entry still carrying a
                    // proxy base intent is removed instead of rewritten.
                    IntentMaker.DecodedIntent decoded = IntentMaker.decodeActivityProxyIntent(info.baseIntent);
                    if (decoded != null) {
                        tasks.remove(i--);
                    }
                } else {
                    ActivityRecord r = this.taskRecords.get(info.id);
                    if (r != null && userId != r.userId) {
                        tasks.remove(i--);
                    } else {
                        if (this.isOwnPackage(info.origActivity)) {
                            info.origActivity = null;
                        }

                        if (Build.VERSION.SDK_INT >= 23) {
                            if (this.isOwnPackage(info.baseActivity)) {
                                if (r != null && r.intent != null && r.intent.getComponent() != null) {
                                    info.baseActivity = r.intent.getComponent();
                                } else {
                                    tasks.remove(i--);
                                    continue;
                                }
                            }

                            if (this.isOwnPackage(info.topActivity)) {
                                if (r == null || (r.intent == null || r.intent.getComponent() == null) && r.providers.size() == 0) {
                                    tasks.remove(i--);
                                    continue;
                                } else if (r.providers.size() != 0) {
                                    info.topActivity = r.providers.get(r.providers.size() - 1).component;
                                } else {
                                    info.topActivity = r.intent.getComponent();
                                }
                            }
                        }

                        // An undecodable base intent is left as it is.
                        IntentMaker.DecodedIntent decodedIntent = IntentMaker.decodeActivityProxyIntent(info.baseIntent);
                        if (decodedIntent != null) {
                            info.baseIntent = decodedIntent.intent;
                        }
                    }
                }
            }
        }

        // Same trimming as getRunningTasks.
        if (tasks.size() > maxNum) {
            for (int i = maxNum; i < tasks.size(); ++i) {
                tasks.remove(i--);
            }
        }

        return tasks;
    }

    /**
     * Drops any pending cleanup message before posting a new one, so many requests made before the
     * main thread gets to them collapse into one cleanup pass.
     */
    public final void scheduleCleanup() {
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessage(0);
    }

    /**
     * Handles every entry with this token in all tasks: forced removes it now, otherwise it is
     * only marked started, and a later cleanup sends it a stop request. Tasks left empty are
     * dropped and reported with the matched component. dumpTasks runs after the lock is released.
     */
    public final void removeProxy(IBinder token, boolean forced) {
        synchronized (this.taskRecords) {
            ComponentName component = null;

            for (int i = 0; i < this.taskRecords.size(); ++i) {
                ActivityRecord record = this.taskRecords.valueAt(i);

                for (int j = 0; j < record.providers.size(); ++j) {
                    ProviderProxy p = record.providers.get(j);
                    if (p.token == token) {
                        component = p.component;
                        if (forced) {
                            record.providers.remove(j--);
                        } else {
                            p.started = true;
                        }
                    }
                }

                if (record.providers.size() == 0) {
                    this.taskRecords.removeAt(i--);
                    if (AltActivityManager.getUICallBack() != null) {
                        AltActivityManager.getUICallBack().reportTaskFinished(component);
                    }
                }
            }
        }

        this.dumpTasks(null);
    }

    /**
     * Records a proxy under its system task id. A task seen for the first time gets a new
     * ActivityRecord; without a base intent, one is recovered by decoding the recent-task base
     * intent for that id, and stays null if none decodes. The clear mode is applied before the new
     * proxy is appended, so it marks only older entries.
     */
    public final void registerProxy(AltActivityManager.ProcessRecord process, IBinder token, ComponentName component, int flags, int launchMode, String processName, String affinity, int taskId, Intent baseIntent, int clearMode, int uid) {
        synchronized (this.taskRecords) {
            ActivityRecord record = this.taskRecords.get(taskId);
            if (record == null) {
                if (baseIntent == null) {
                    List<RecentTaskInfo> tasks = this.activityManager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_WITH_EXCLUDED | ActivityManager.RECENT_IGNORE_UNAVAILABLE);

                    for (int i = 0; i < tasks.size(); ++i) {
                        RecentTaskInfo info = tasks.get(i);
                        if (info.id == taskId && info.baseIntent != null) {
                            IntentMaker.DecodedIntent decodedIntent = IntentMaker.decodeActivityProxyIntent(info.baseIntent);
                            if (decodedIntent != null) {
                                baseIntent = decodedIntent.intent;
                                break;
                            }
                        }
                    }
                }

                record = new ActivityRecord(process.vuid, taskId, affinity, launchMode, baseIntent);
                this.taskRecords.put(taskId, record);
            }

            ProviderProxy proxy = new ProviderProxy(record, process, component, token, processName, flags, uid);
            // clearMode is a 0-based index into ClearMode.getValues with a valid range of 0 to 3:
            // 0 is NOTHING and skips this block, 3 gives TOP.
            if (clearMode != 0) {
                int clearModeTemp = ClearMode.getValues()[clearMode];
                boolean needCleanup = false;
                if (record != null) {
                    int i;
                    if (clearModeTemp == ClearMode.TASK) {
                        for (i = 0; i < record.providers.size(); ++i) {
                            record.providers.get(i).started = true;
                            needCleanup = true;
                        }
                    } else if (clearModeTemp == ClearMode.ACTIVITY) {
                        for (i = 0; i < record.providers.size(); ++i) {
                            ProviderProxy p = record.providers.get(i);
                            if (p.component.equals(proxy.component)) {
                                p.started = true;
                                needCleanup = true;
                            }
                        }
                    } else if (clearModeTemp == ClearMode.TOP) {
                        // Unlike the start paths, TOP here marks the matching older proxy as well.
                        // Example: with [A, B, C] and a new B, the old B and C are marked and the
                        // new B is appended above them.
                        for (i = record.providers.size() - 1; i >= 0; --i) {
                            ProviderProxy p = record.providers.get(i);
                            if (p.component.equals(proxy.component)) {
                                break;
                            }
                        }

                        if (i >= 0) {
                            for (int j = i; j < record.providers.size(); ++j) {
                                record.providers.get(j).started = true;
                                needCleanup = true;
                            }
                        }
                    }
                }

                if (needCleanup) {
                    this.scheduleCleanup();
                }
            }

            // Appended last, so the new proxy is the top of its task, where findActiveProxy looks
            // first.
            record.providers.add(proxy);
            this.dumpTasks(null);
        }
    }

    // Builds the dump arguments for every task and proxy; nothing is written out.
    public final void dumpTasks(StringBuffer buffer) {
        Object[] params;
        int launchMode;
        int j;
        if (buffer == null) {
            params = new Object[]{Integer.valueOf(this.taskRecords.size())};

            for (int i = 0; i < this.taskRecords.size(); ++i) {
                ActivityRecord record = this.taskRecords.valueAt(i);
                if (buffer == null) {
                    params = new Object[]{Integer.valueOf(record.taskId)};
                    params = new Object[]{Integer.valueOf(record.userId)};
                    params = new Object[]{record.processName};
                    launchMode = record.launchMode;
                    String launchModeText = "Unknown";
                    // Any launchMode outside the four known values keeps the label Unknown.
                    switch (launchMode) {
                        case ActivityInfo.LAUNCH_MULTIPLE:
                            launchModeText = "Standard";
                            break;
                        case ActivityInfo.LAUNCH_SINGLE_TOP:
                            launchModeText = "SingleTop";
                            break;
                        case ActivityInfo.LAUNCH_SINGLE_TASK:
                            launchModeText = "SingleTask";
                            break;
                        case ActivityInfo.LAUNCH_SINGLE_INSTANCE:
                            launchModeText = "SingleInstance";
                    }

                    params = new Object[]{launchModeText};
                    params = new Object[]{record.intent};
                    params = new Object[]{Integer.valueOf(record.providers.size())};

                    for (j = 0; j < record.providers.size(); ++j) {
                        params = new Object[]{Integer.valueOf(j)};
                        ProviderProxy proxy = record.providers.get(j);
                        params = new Object[]{proxy.component};
                        params = new Object[]{proxy.processRecord};
                        params = new Object[]{proxy.processName};
                        params = new Object[]{Integer.valueOf(proxy.pid)};
                        params = new Object[]{Boolean.valueOf(proxy.started)};
                    }
                }
            }
        }
    }

    /**
     * Locked, token-based form of dispatchStartActivities with the same decisions. A null result
     * means the batch was started here. A non-null array, possibly shorter than intents, comes
     * back only when the target is the caller's own task.
     */
    public final Intent[] startActivities2(int userId, AltActivityManager.ProcessRecord process, IBinder token, Intent[] intents, ActivityInfo[] infos, Bundle options) {
        synchronized (this.taskRecords) {
            int lookupMode = TaskLookupMode.CURRENT;

            ProviderProxy proxy = this.findProxyByBinder(process, token);
            ActivityRecord caller = proxy != null ? proxy.appThread : null;

            Intent intent = intents[0];
            ActivityInfo info = infos[0];
            if (intent.getComponent() == null) {
                intent.setComponent(new ComponentName(info.packageName, info.name));
            }

            if (caller != null && caller.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            if (hasFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TOP)) {
                removeFlag(intent, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }

            if (hasFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TASK) && !hasFlag(intent, Intent.FLAG_ACTIVITY_NEW_TASK)) {
                removeFlag(intent, Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            if (Build.VERSION.SDK_INT >= 21) {
                switch (info.documentLaunchMode) {
                    case ActivityInfo.DOCUMENT_LAUNCH_INTO_EXISTING:
                        lookupMode = TaskLookupMode.DOCUMENT;
                        break;
                    case ActivityInfo.DOCUMENT_LAUNCH_ALWAYS:
                        lookupMode = TaskLookupMode.MULTIPLE;
                }
            }

            if (hasFlag(intent, Intent.FLAG_ACTIVITY_NEW_TASK)) {
                lookupMode = hasFlag(intent, Intent.FLAG_ACTIVITY_MULTIPLE_TASK) ? TaskLookupMode.MULTIPLE : TaskLookupMode.AFFINITY;
            } else if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                lookupMode = hasFlag(intent, Intent.FLAG_ACTIVITY_MULTIPLE_TASK) ? TaskLookupMode.MULTIPLE : TaskLookupMode.AFFINITY;
            }

            if (caller == null && lookupMode == TaskLookupMode.CURRENT) {
                lookupMode = TaskLookupMode.AFFINITY;
            }

            String taskAffinity = getTaskAffinity(info);
            ActivityRecord target;
            if (lookupMode == TaskLookupMode.AFFINITY) {
                target = this.findTaskByAffinity(userId, taskAffinity);
            } else if (lookupMode == TaskLookupMode.DOCUMENT) {
                target = this.findTaskByIntent(userId, intent);
            } else if (lookupMode == TaskLookupMode.CURRENT) {
                target = caller;
            } else {
                target = null;
            }

            // The affinity for all entries is the found task's processName, or the first
            // activity's affinity when no task exists.
            Intent[] proxyIntents = this.createProxyIntents(userId, proxy, intents, infos, target != null ? target.processName : taskAffinity);
            if (target == null) {
                if (Build.VERSION.SDK_INT >= 16) {
                    this.service.getContext().startActivities(proxyIntents, options);
                } else {
                    this.service.getContext().startActivities(proxyIntents);
                }

                // No task exists, so the whole batch starts from the host context and nothing is
                // returned.
                return null;
            } else if (target != caller) {
                if (!startActivitiesOnProxy(target, proxyIntents, options)) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        this.service.getContext().startActivities(proxyIntents, options);
                    } else {
                        this.service.getContext().startActivities(proxyIntents);
                    }
                }

                return null;
            } else {
                // The caller's own task: nothing is started here and the proxy intents go back to
                // the caller.
                return proxyIntents;
            }
        }
    }

    /**
     * True when some proxy in any task belongs to a process with this vuid and vpid and is still
     * live. Entries with a null process record are skipped.
     */
    public final boolean hasLiveProxy(int userId, int pid) {
        synchronized (this.taskRecords) {
            for (int i = 0; i < this.taskRecords.size(); ++i) {
                ActivityRecord record = this.taskRecords.valueAt(i);

                for (int j = 0; j < record.providers.size(); ++j) {
                    ProviderProxy proxy = record.providers.get(j);
                    if (proxy.processRecord != null && proxy.processRecord.vuid == userId && proxy.processRecord.vpid == pid && !proxy.processRecord.marked && !proxy.started) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Runs on the looper passed in, the main looper in the service constructor, so cleanups happen
     * one at a time on that thread.
     */
    final class MainHandler extends Handler {
        private VirtualTaskManager man;

        public MainHandler(Looper looper) {
            super(looper);

            this.man = VirtualTaskManager.this;
        }

        @Override
        public final void handleMessage(Message msg) {
            // Message 0 is the only one handled and runs cleanupDeadTasks under the same lock the
            // public methods use; other what values are ignored.
            switch (msg.what) {
                case 0:
                    synchronized (this.man.taskRecords) {
                        this.man.cleanupDeadTasks();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Plain int constants, not an enum. CURRENT uses the caller's task, AFFINITY and DOCUMENT
     * search taskRecords by affinity or component, and MULTIPLE skips the search so a new task is
     * started.
     */
    static final class TaskLookupMode {
        public static final int CURRENT = 1;
        public static final int AFFINITY = 2;
        public static final int DOCUMENT = 3;
        public static final int MULTIPLE = 4;

        private static int[] getValues() {
            return new int[]{CURRENT, AFFINITY, DOCUMENT, MULTIPLE};
        }

        private TaskLookupMode(String name, int ordinal) {
        }
    }

    /**
     * 1-based int constants. The start paths use them as they are, createProxyIntent passes the
     * value minus one, and registerProxy maps that 0-based index back through getValues. TASK
     * marks every proxy of a task, ACTIVITY every proxy of one component, and TOP from the
     * matching proxy upward.
     */
    static final class ClearMode {
        public static final int NOTHING = 1;
        public static final int TASK = 2;
        public static final int ACTIVITY = 3;
        public static final int TOP = 4;

        /**
         * Index i holds the constant i + 1, so getValues()[3] is TOP and getValues()[0] is
         * NOTHING.
         */
        public static int[] getValues() {
            return new int[]{NOTHING, TASK, ACTIVITY, TOP};
        }

        private ClearMode(String name, int ordinal) {
        }
    }

}
