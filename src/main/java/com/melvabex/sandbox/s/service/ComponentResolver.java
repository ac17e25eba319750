/*
 * Answers intent queries against a package cache. Each public static resolve method walks one
 * component type from the PackageCache, tests every intent filter the cache returns for that
 * component against the caller's Intent, and appends one ResolveInfo per matching filter to the
 * caller's list. The private to*ResolveInfo helpers turn the looked-up component info and the
 * matching filter into a ResolveInfo, and the resolve method then sets the match code and
 * isDefault on it. The static methods share no state with instances, whose fields are filled only
 * by the private constructors.
 */
package com.melvabex.sandbox.s.service;

import android.annotation.TargetApi;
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
import android.util.SparseArray;

import com.melvabex.sandbox.core.hook.oem.OemHook;
import com.melvabex.sandbox.c.proxy.ProviderProxy;
import com.melvabex.sandbox.hook.PackageCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds ResolveInfo lists by matching an Intent against the intent filters that
 * a PackageCache holds for each component type. It also carries uid, user, process, launch-mode
 * and provider fields for one record.
 */
public final class ComponentResolver {

    private int uid;
    private int userId;
    private String processName;
    private int launchMode;
    private Intent intent;
    private List<ProviderProxy> providers;
    private Context context;
    /**
     * Keyed by int in a SparseArray; each value maps int arrays to OemHook objects, and HashMap
     * compares int[] keys by identity, not by contents.
     */
    private SparseArray<HashMap<int[], OemHook>> hookCache;


    /**
     * Only this constructor creates hookCache, so getHookCache returns null for resolvers built by
     * the other two.
     */
    private ComponentResolver() {
        hookCache = new SparseArray<>();
    }

    /**
     * Leaves every field at its default: null references and zero ints.
     */
    private ComponentResolver(byte marker) {
    }

    /**
     * Only this constructor creates the providers list, which dump reads; the other constructors
     * leave it null.
     */
    private ComponentResolver(int userId, int uid, String processName, int launchMode, Intent intent) {
        this.userId = userId;
        this.uid = uid;
        this.processName = processName;
        this.launchMode = launchMode;
        this.intent = intent;
        providers = new ArrayList<>();
    }


    /**
     * Copies package, label and icon from the component and the priority from the filter (a filter
     * with priority 100 gives ri.priority 100). Match and isDefault are left unset here because
     * the caller sets them.
     */
    private static ResolveInfo toActivityResolveInfo(ActivityInfo ai, IntentFilter intentFilter) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = ai;
        ri.filter = intentFilter;
        ri.resolvePackageName = ai.packageName;
        ri.labelRes = ai.labelRes;
        ri.icon = ai.icon;
        ri.specificIndex = 1;
        ri.priority = intentFilter.getPriority();
        ri.preferredOrder = 0;
        return ri;
    }

    /**
     * ResolveInfo.providerInfo exists only from API 19; the annotation quiets lint but adds no
     * run-time version check.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static ResolveInfo toProviderResolveInfo(ProviderInfo pi, IntentFilter intentFilter) {
        ResolveInfo ri = new ResolveInfo();
        ri.providerInfo = pi;
        ri.filter = intentFilter;
        ri.resolvePackageName = pi.packageName;
        ri.labelRes = pi.labelRes;
        ri.icon = pi.icon;
        ri.specificIndex = 1;
        ri.priority = intentFilter.getPriority();
        ri.preferredOrder = 0;
        return ri;
    }

    private static ResolveInfo toServiceResolveInfo(ServiceInfo si, IntentFilter intentFilter) {
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = si;
        ri.filter = intentFilter;
        ri.resolvePackageName = si.packageName;
        ri.labelRes = si.labelRes;
        ri.icon = si.icon;
        ri.specificIndex = 1;
        ri.priority = intentFilter.getPriority();
        ri.preferredOrder = 0;
        return ri;
    }

    /**
     * Static accessor taking the resolver explicitly; returns the raw, untyped SparseArray.
     */
    private static SparseArray getHookCache(ComponentResolver resolver) {
        return resolver.hookCache;
    }



    /**
     * Results are appended to outActivities without clearing it, in the cache's component order
     * and then filter order, with no sorting by priority. A component with two matching filters
     * yields two entries, and the intent's explicit component is never consulted, so only filters
     * decide.
     */
    public static void resolveActivities(Context context, PackageCache reader, Intent intent, int flags, List<ResolveInfo> outActivities) {
        // Example: flags containing PackageManager.MATCH_DEFAULT_ONLY (0x00010000) make this true,
        // so only filters declaring CATEGORY_DEFAULT can contribute.
        boolean defaultActivityFlag = (flags & PackageManager.MATCH_DEFAULT_ONLY)!=0;
        List<ActivityInfo> lActivites = reader.getActivityInfos();
        int numLActivites = lActivites.size();
        if (numLActivites >= 0) {
            for (ActivityInfo activity : lActivites) {
                ComponentName componentName = new ComponentName(activity.packageName, activity.name);
                List<IntentFilter> lintentFilters = reader.getActivityFilters(componentName);
                // A component with a null or empty filter list is skipped, so it can never be
                // returned by this method.
                if (lintentFilters!=null && lintentFilters.size() > 0) {
                    for (IntentFilter intentFilter : lintentFilters) {
                        // With resolve set to true, the filter resolves the intent's MIME type
                        // through the content resolver when needed. Negative results are the
                        // no-match codes, and non-negative ones encode match category and quality.
                        int match = intentFilter.match(context.getContentResolver(),intent, true,"");
                        if (match >= 0) {
                            // The entry holds the info built from the component's cache object and
                            // the caller's flags, not the list element being iterated, and this
                            // lookup repeats for each matching filter.
                            ActivityInfo activityInfo = reader.getActivityInfo(reader.getActivityObject(componentName), flags);
                            if (defaultActivityFlag) {
                                // A filter that matched but lacks CATEGORY_DEFAULT is dropped in
                                // default-only mode.
                                if (intentFilter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                                    ResolveInfo resInfo = toActivityResolveInfo(activityInfo, intentFilter);
                                    resInfo.match = match;
                                    resInfo.isDefault = true;
                                    outActivities.add(resInfo);
                                }
                            } else {
                                // Outside default-only mode, isDefault is false even when the
                                // filter declares CATEGORY_DEFAULT.
                                ResolveInfo resInfo = toActivityResolveInfo(activityInfo, intentFilter);
                                resInfo.match = match;
                                resInfo.isDefault = false;
                                outActivities.add(resInfo);
                            }

                        }
                    }
                }
            }
        }
    }

    private void dump(StringBuffer buffer) {
        if (buffer == null) {
            for (int index = 0; index < providers.size(); index++) {
                ProviderProxy vClz = providers.get(index);
            }
            return;
        }
    }

    /**
     * Same matching rules as resolveActivities. Receiver info is ActivityInfo, so it goes through
     * toActivityResolveInfo.
     */
    public static void resolveReceivers(Context context, PackageCache reader, Intent intent, int flags, List<ResolveInfo> outReceivers) {
        boolean defaultReceiverFlag = (flags & PackageManager.MATCH_DEFAULT_ONLY)!=0;
        List<ActivityInfo> lReceivers = reader.getReceiverInfos();
        int numLReceivers = lReceivers.size();
        if (numLReceivers >= 0) {
            for (ActivityInfo receiver : lReceivers) {
                ComponentName componentName = new ComponentName(receiver.packageName, receiver.name);
                // Filters and info come from the receiver-specific lookups, so a component
                // registered only as an activity is not found here.
                List<IntentFilter> lintentFilters = reader.getReceiverFilters(componentName);
                if (lintentFilters!=null && lintentFilters.size() > 0) {
                    for (IntentFilter intentFilter : lintentFilters) {
                        int match = intentFilter.match(context.getContentResolver(),intent, true,"");
                        if (match >= 0) {
                            ActivityInfo receiverInfo = reader.getReceiverInfo(reader.getReceiverObject(componentName), flags);
                            if (defaultReceiverFlag) {
                                if (intentFilter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                                    ResolveInfo resInfo = toActivityResolveInfo(receiverInfo, intentFilter);
                                    resInfo.match = match;
                                    resInfo.isDefault = true;
                                    outReceivers.add(resInfo);
                                }
                            } else {
                                ResolveInfo resInfo = toActivityResolveInfo(receiverInfo, intentFilter);
                                resInfo.match = match;
                                resInfo.isDefault = false;
                                outReceivers.add(resInfo);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Same matching and MATCH_DEFAULT_ONLY rules as resolveActivities, applied to services. One
     * entry is added per matching filter.
     */
    public static void resolveServices(Context context, PackageCache reader, Intent intent, int flags, List<ResolveInfo> outServices) {
        boolean defaultFlag = (flags & PackageManager.MATCH_DEFAULT_ONLY)!=0;
        List<ServiceInfo> lService = reader.getServiceInfos();
        int numLService = lService.size();
        if (numLService >= 0) {
            for (ServiceInfo service : lService) {
                ComponentName componentName = new ComponentName(service.packageName, service.name);
                List<IntentFilter> lintentFilters = reader.getServiceFilters(componentName);
                if (lintentFilters!=null && lintentFilters.size() > 0) {
                    for (IntentFilter intentFilter : lintentFilters) {
                        int match = intentFilter.match(context.getContentResolver(),intent, true,"");
                        if (match >= 0) {
                            // As with activities, the service info comes from the cache with the
                            // caller's flags and is fetched again for each matching filter.
                            ServiceInfo serviceInfo = reader.getServiceInfo(reader.getServiceObject(componentName), flags);
                            if (defaultFlag) {
                                if (intentFilter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                                    ResolveInfo resInfo = toServiceResolveInfo(serviceInfo, intentFilter);
                                    resInfo.match = match;
                                    resInfo.isDefault = true;
                                    outServices.add(resInfo);
                                }
                            } else {
                                ResolveInfo resInfo = toServiceResolveInfo(serviceInfo, intentFilter);
                                resInfo.match = match;
                                resInfo.isDefault = false;
                                outServices.add(resInfo);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Same matching rules as resolveActivities, applied to providers. Because it goes through
     * toProviderResolveInfo, it needs API 19 or later.
     */
    public static void resolveProviders(Context context, PackageCache reader, Intent intent, int flags, List<ResolveInfo> outIntentProviders) {
        boolean defaultFlag = (flags & PackageManager.MATCH_DEFAULT_ONLY)!=0;
        List<ProviderInfo> lProviders = reader.getProviderInfos();
        int numLProviders = lProviders.size();
        if (numLProviders >= 0) {
            for (ProviderInfo provider : lProviders) {
                ComponentName componentName = new ComponentName(provider.packageName, provider.name);
                List<IntentFilter> lintentFilters = reader.getProviderFilters(componentName);
                if (lintentFilters!=null && lintentFilters.size() > 0) {
                    for (IntentFilter intentFilter : lintentFilters) {
                        int match = intentFilter.match(context.getContentResolver(),intent, true,"");
                        if (match >= 0) {
                            // The resulting entry carries providerInfo, not activityInfo or
                            // serviceInfo, so callers reading results must check that field.
                            ProviderInfo providerInfo = reader.getProviderInfo(reader.getProviderObject(componentName), flags);
                            if (defaultFlag) {
                                if (intentFilter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                                    ResolveInfo resInfo = toProviderResolveInfo(providerInfo, intentFilter);
                                    resInfo.match = match;
                                    resInfo.isDefault = true;
                                    outIntentProviders.add(resInfo);
                                }
                            } else {
                                ResolveInfo resInfo = toProviderResolveInfo(providerInfo, intentFilter);
                                resInfo.match = match;
                                resInfo.isDefault = false;
                                outIntentProviders.add(resInfo);
                            }
                        }
                    }
                }
            }
        }
    }

}
