/*
 * Parses an APK through reflective wrappers over the platform package parser and keeps lookup
 * tables for its activities, receivers, services, providers, permissions and permission groups.
 * The static factory picks a subclass by SDK level. Each subclass constructor reaches this class's
 * constructor, which calls load. The subclass load builds the parser and the parsed package, then
 * hands over to the base load, which fills the tables. The base code turns parsed components into
 * info objects through the subclass's generate methods and rewrites their process names. Each
 * component table is a TreeMap keyed by ComponentName and is read and written while holding a lock
 * on that map.
 */
package com.melvabex.sandbox.hook;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvabex.sandbox.r.android.content.pm.PackageParser;
import com.melvabex.sandbox.utilities.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class PackageCache {

    private static int flagComponents = 1;

    private static int flagCertificates = 2;

    private static int flagFilters = 4;

    private static int flagProviders = 8;

    private static int flagPermissions = 16;

    private static int flagReceivers = 32;

    private static int flagServices = 64;

    private static int flagActivities = 128;

    private static int flagGroups = 256;

    private static int flagAll = 512;

    private static int pendingFlags = 0;

    private static int modeDefault = 1;

    private static int modeEnabled = 2;

    private static int modeUnset = 0;

    private static int stateEnabled = 1;

    private static int stateDisabled = 2;
    
    private static int stateDefault = 3;

    /**
     * Becomes true after the first lookup attempt made with a non-null context, even if that
     * attempt failed, so the lookup is never retried.
     */
    private static boolean gidsLoaded = false;

    /**
     * Shared by all instances and handed unchanged to each subclass's generatePackageInfo; stays
     * null if no context was ever given or the host package lookup failed.
     */
    protected static int[] gids;

    private String packageName;

    /**
     * Set by the subclass load before the base load runs; every reflective getter below reads its
     * value from this object.
     */
    protected Object parsedPackage;

    protected Object parser;

    /**
     * Parsed component objects by name; the comparator makes names with the same package and short
     * class name share one key.
     */
    private final Map<ComponentName, Object> activityObjects = new TreeMap(new ComponentNameComparator());

    private final Map<ComponentName, Object> providerObjects = new TreeMap(new ComponentNameComparator());

    private final Map<ComponentName, Object> serviceObjects = new TreeMap(new ComponentNameComparator());

    private final Map<ComponentName, Object> receiverObjects = new TreeMap(new ComponentNameComparator());

    /**
     * Filter lists per activity; unlike the other three filter maps, a reload appends the
     * previously stored filters instead of dropping them.
     */
    private final Map<ComponentName, List<IntentFilter>> activityFilters = new TreeMap(new ComponentNameComparator());

    private final Map<ComponentName, List<IntentFilter>> serviceFilters = new TreeMap(new ComponentNameComparator());

    private final Map<ComponentName, List<IntentFilter>> providerFilters = new TreeMap(new ComponentNameComparator());

    private final Map<ComponentName, List<IntentFilter>> receiverFilters = new TreeMap(new ComponentNameComparator());

    private final Map<ComponentName, ActivityInfo> activityInfos = new TreeMap(new ComponentNameComparator());

    private final Map<ComponentName, ServiceInfo> serviceInfos = new TreeMap(new ComponentNameComparator());

    private final Map<ComponentName, ProviderInfo> providerInfos = new TreeMap(new ComponentNameComparator());

    private final Map<ComponentName, ActivityInfo> receiverInfos = new TreeMap(new ComponentNameComparator());

    /**
     * Keyed by permission name, so a later entry with the same name replaces an earlier one; this
     * map and the group map are not locked.
     */
    private final Map<String, PermissionInfo> permissionInfos = new HashMap();

    private final Map<String, PermissionGroupInfo> permissionGroupInfos = new HashMap();

    protected File apkFile;

    /**
     * Only stored by setFlags and returned by getFlags; it is separate from the flags passed to
     * the constructor.
     */
    private int flags = 0;

    protected PackageCache(String file, int flags) {
        this.apkFile = new File(file);
        // Passed unchanged to the subclass parsePackage call.
        int parseFlags = 16479;
        // This call is dispatched to the subclass override before the subclass constructor body
        // and field initializers run, so subclass fields set in load must have no initializers or
        // they would be reset; the base maps already exist because base field initializers ran
        // first.
        this.load(flags, parseFlags);
    }

    public static ActivityInfo toActivityInfo(Object activity) {
        // Reads the info object stored on the parsed activity rather than generating a new one, so
        // fixProcessName rewrites the process name on that same object and returns it.
        ActivityInfo info = PackageParser.Activity.info.get(activity);
        return fixProcessName(info);
    }

    /**
     * Used for ApplicationInfo, by getApplicationInfo and getPackageInfo; a null process name
     * becomes the package name, otherwise the name and package go to MyUtils.getProcessName and
     * its result replaces the name.
     */
    private static <T extends ApplicationInfo> T fixProcessName(T appInfo) {
        if (appInfo.processName == null) {
            appInfo.processName = appInfo.packageName;
        } else {
            appInfo.processName = MyUtils.getProcessName(appInfo.processName, appInfo.packageName);
        }

        return appInfo;
    }

    /**
     * Chosen for ActivityInfo, ServiceInfo and ProviderInfo, which are ComponentInfo and not
     * ApplicationInfo.
     */
    private static <T extends ComponentInfo> T fixProcessName(T componentInfo) {
        // The owning application is rewritten first so that a component with no process name
        // inherits the already rewritten application value.
        if (componentInfo.applicationInfo.processName == null) {
            componentInfo.applicationInfo.processName = componentInfo.applicationInfo.packageName;
        } else {
            componentInfo.applicationInfo.processName = MyUtils.getProcessName(componentInfo.applicationInfo.processName,
                    componentInfo.applicationInfo.packageName);
        }

        if (componentInfo.processName == null) {
            componentInfo.processName = componentInfo.applicationInfo.processName;
        } else {
            componentInfo.processName = MyUtils.getProcessName(componentInfo.processName,
                    componentInfo.packageName);
        }
        return componentInfo;
    }

    public static PackageCache create(Context context, String filePath, int flags) {
        return createForSdk(context, filePath, flags);
    }

    public static ProviderInfo toProviderInfo(Object provider) {
        ProviderInfo info = PackageParser.Provider.info.get(provider);
        return fixProcessName(info);
    }

    public static PackageCache createForSdk(Context context, String filePath, int flags) {
        // With a null context the lookup is skipped and the flag stays false, so a later call that
        // has a context can still load the gids.
        if (!gidsLoaded && context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
                gids = pInfo.gids;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            gidsLoaded = true;
        }

        PackageCache result = null;
        // For example, SDK 19 falls to the 17 branch and gets PackageCacheApi17; below 14 no
        // branch matches and null is returned.
        if (Build.VERSION.SDK_INT >= 23) {
            result = new MarshmallowPackage(filePath, flags);
        } else {
            if (Build.VERSION.SDK_INT >= 22) {
                result = new LollipopPackage(filePath, flags);
            } else if (Build.VERSION.SDK_INT >= 21) {
                // The Api21 constructor parses the file at once, so any exception thrown by that
                // parse lands here, and LollipopPackage parses the file again.
                try {
                    result = new PackageCacheApi21(filePath, flags);
                } catch (Exception e) {
                    result = new LollipopPackage(filePath, flags);
                }
            } else if (Build.VERSION.SDK_INT >= 17) {
                result = new PackageCacheApi17(filePath, flags);
            } else if (Build.VERSION.SDK_INT >= 16) {
                result = new PackageCacheApi16(filePath, flags);
            } else if (Build.VERSION.SDK_INT >= 14) {
                result = new PackageCacheApi14(filePath, flags);
            }
        }
        return result;
    }

    public static ServiceInfo toServiceInfo(Object service) {
        ServiceInfo info = PackageParser.Service.info.get(service);
        return fixProcessName(info);
    }

    /**
     * Yields null when the component has no filter list or an empty one; otherwise an array of
     * only the non-null filters.
     */
    public static IntentFilter[] getIntentFilters(Object component) {
        List<IntentFilter> intents = PackageParser.Component.intents.get(component);

        int size = intents == null ? 0 : intents.size();
        IntentFilter[] filters = size == 0 ? null : new IntentFilter[size];

        IntentFilter[] result = null;
        if (size != 0) {
            int i = 0;
            for (IntentFilter filter : intents) {
                if (filter != null) {
                    filters[i++] = filter;
                }
            }
            // Trims the unused tail: for filters [f1, null, f2] the array has size 3, i ends at 2,
            // and the result is [f1, f2]; if every filter is null the result is an empty array,
            // not null.
            result = Arrays.copyOfRange(filters, 0, i);
        }
        return result;
    }

    private static String getClassName(Object component) {
        // PackageParser.Component.className
        return PackageParser.Component.className.get(component);
    }

    private static List<IntentFilter> getIntentFilterList(Object component) {
        // PackageParser.Component.intents
        return PackageParser.Component.intents.get(component);
    }

    /**
     * Repeats the component part of load for an already loaded cache; it relies on packageName
     * having been set by load.
     */
    private void populate(int flags) {
        // Bit 2 collects certificates before any component is read.
        if ((flags & 2) != 0) {
            collectCertificates();
        }

        Object map;
        ComponentName name;

        // Bit 1 fills every component table and both permission maps.
        if ((flags & 1) != 0) {
            List<Object> activities = this.getActivities();
            Iterator<Object> iterator = activities.iterator();

            while (iterator.hasNext()) {
                Object activity = iterator.next();
                // The key pairs the cached package name with the class name stored on the parsed
                // component.
                name = new ComponentName(this.packageName, getClassName(activity));
                synchronized (activityObjects) {
                    this.activityObjects.put(name, activity);
                }

                synchronized (activityInfos) {
                    // Passes 0 as the metadata flags, so the cached info is built with the same
                    // fixed flags for every component.
                    ActivityInfo info = getActivityInfo(activity, 0);
                    // fixProcessName replaces only a null name, so an empty process name is caught
                    // here and set to the package name.
                    if (TextUtils.isEmpty(info.processName)) {
                        info.processName = info.packageName;
                    }
                    this.activityInfos.put(name, info);
                }

                List<IntentFilter> list = getIntentFilterList(activity);
                synchronized (activityFilters) {
                    // For example, filters [a] already stored and parsed filters [b, c] give [b,
                    // c, a]; the parsed list must be non-null, since the ArrayList copy would
                    // throw NullPointerException on null.
                    map = this.activityFilters.remove(name);
                    ArrayList list2 = new ArrayList(list);
                    if (map != null) {
                        list2.addAll((List) map);
                    }
                    this.activityFilters.put(name, list2);
                }
            }

            List<Object> receivers = this.getReceivers();
            iterator = receivers.iterator();
            while (iterator.hasNext()) {
                Object receiver = iterator.next();
                name = new ComponentName(this.packageName, getClassName(receiver));
                synchronized (receiverObjects) {
                    this.receiverObjects.put(name, receiver);
                }
                synchronized (receiverInfos) {
                    ActivityInfo info = getReceiverInfo(receiver, 0);
                    if (TextUtils.isEmpty(info.processName)) {
                        info.processName = info.packageName;
                    }
                    this.receiverInfos.put(name, info);
                }

                List list = getIntentFilterList(receiver);
                synchronized (receiverFilters) {
                    // Receiver, service and provider filters replace whatever was stored under the
                    // name instead of merging with it.
                    this.receiverFilters.remove(name);
                    this.receiverFilters.put(name, new ArrayList(list));
                }
            }
            List<Object> services = this.getServices();
            iterator = services.iterator();

            while (iterator.hasNext()) {
                Object service = iterator.next();
                name = new ComponentName(this.packageName, getClassName(service));
                synchronized (serviceObjects) {
                    this.serviceObjects.put(name, service);
                }
                synchronized (serviceInfos) {
                    ServiceInfo _info = getServiceInfo(service, 0);
                    if (TextUtils.isEmpty(_info.processName)) {
                        _info.processName = _info.packageName;
                    }
                    this.serviceInfos.put(name, _info);
                }

                List list = getIntentFilterList(service);
                synchronized (serviceFilters) {
                    this.serviceFilters.remove(name);
                    this.serviceFilters.put(name, new ArrayList(list));
                }
            }

            List<Object> providers = this.getProviders();
            iterator = providers.iterator();

            while (iterator.hasNext()) {
                Object provider = iterator.next();
                name = new ComponentName(this.packageName, getClassName(provider));
                synchronized (providerObjects) {
                    this.providerObjects.put(name, provider);
                }
                synchronized (providerInfos) {
                    ProviderInfo _info = getProviderInfo(provider, 0);
                    if (TextUtils.isEmpty(_info.processName)) {
                        _info.processName = _info.packageName;
                    }
                    this.providerInfos.put(name, _info);
                }

                List list = getIntentFilterList(provider);
                synchronized (providerFilters) {
                    this.providerFilters.remove(name);
                    this.providerFilters.put(name, new ArrayList(list));
                }
            }

            // Fills the permission and group maps from the parsed package, keyed by name.
            for (Object permission : getPermissionList()) {
                PermissionInfo info = getPermissionInfo(permission);
                permissionInfos.put(info.name, info);
            }

            for (Object permissionGroup : getPermissionGroupList()) {
                PermissionGroupInfo groupInfo = getPermissionGroupInfo(permissionGroup);
                this.permissionGroupInfos.put(groupInfo.name, groupInfo);
            }

        }
    }

    // Permission.info
    private static PermissionInfo getPermissionInfo(Object permission) {
        return PackageParser.Permission.info.get(permission);
    }

    // PermissionGroup.info
    private static PermissionGroupInfo getPermissionGroupInfo(Object permissionGroupObject) {
        return PackageParser.PermissionGroup.info.get(permissionGroupObject);
    }

    // Package.permissions
    private List getPermissionList() {
        return PackageParser.Package.permissions.get(parsedPackage);
    }

    // Package.permissionGroups
    private List getPermissionGroupList() {
        return PackageParser.Package.permissionGroups.get(parsedPackage);
    }

    // Package.protectedBroadcasts
    private List<String> getProtectedBroadcasts() {
        return PackageParser.Package.protectedBroadcasts.get(parsedPackage);
    }

    /**
     * Asks the subclass for a fresh ActivityInfo on each call and then rewrites its process names.
     */
    public final ActivityInfo getActivityInfo(Object object, int metaDataFlags) {
        ActivityInfo info = generateActivityInfo(object, metaDataFlags);
        return fixProcessName(info);
    }

    public final ActivityInfo getReceiverInfo(Object receiver, int metaDataFlags) {
        ActivityInfo info = generateReceiverInfo(receiver, metaDataFlags);
        return fixProcessName(info);
    }

    /**
     * 获取该apk文件
     * @return 返回 apk文件
     */
    public final File getFile() {
        return this.apkFile;
    }

    /**
     * Each subclass forwards these to its own parser wrapper with the arguments that parser
     * version takes.
     */
    protected abstract ActivityInfo generateActivityInfo(Object object, int metaDataFlags);

    protected abstract ApplicationInfo generateApplicationInfo(int flags);

    protected abstract ActivityInfo generateReceiverInfo(Object receiver, int metaDataFlags);

    protected abstract ServiceInfo generateServiceInfo(Object service, int metaDataFlags);

    protected abstract ProviderInfo generateProviderInfo(Object provider, int metaDataFlags);

    protected abstract PackageInfo generatePackageInfo(int flags);

    /**
     * Called from load when bit 2 is set, after the subclass has created parser and parsedPackage.
     */
    public abstract void collectCertificates();

    public final Object getActivityObject(ComponentName name) {
        synchronized (this.activityObjects) {
            return this.activityObjects.get(name);
        }
    }

    public final Object getParser() {
        return this.parser;
    }

    public final Object getParsedPackage() {
        return this.parsedPackage;
    }

    public final Object getServiceObject(ComponentName name) {
        synchronized (this.serviceObjects) {
            return this.serviceObjects.get(name);
        }
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * The subclass must assign parsedPackage before calling this, because the first step reads the
     * package name from it.
     */
    protected void load(int flags, int parseFlags) {
        this.packageName = getPackageName();

        Iterator<Object> iterator;
        ComponentName componentName;
        // Certificates are collected before any component work, as in populate.
        if ((flags & 2) != 0) {
            this.collectCertificates();
        }

        // Each component kind goes into three tables: the raw parsed object, the generated info
        // with its process name filled in, and a copy of its filter list.
        if ((flags & 1) != 0) {
            List<Object> activities = this.getActivities();
            Iterator<Object> iterator2 = activities.iterator();
            while (iterator2.hasNext()) {
                Object activity = iterator2.next();
                componentName = new ComponentName(this.packageName, PackageCache.getClassName(activity));
                Map<ComponentName, ?> map2 = this.activityObjects;

                synchronized (map2) {
                    this.activityObjects.put(componentName, activity);
                }
                map2 = this.activityInfos;

                synchronized (map2) {
                    ActivityInfo info = getActivityInfo(activity, 0);
                    // Covers an empty process name, which fixProcessName leaves unchanged.
                    if (TextUtils.isEmpty(info.processName)) {
                        info.processName = info.packageName;
                    }
                    this.activityInfos.put(componentName, info);
                }
                List<IntentFilter> list = PackageCache.getIntentFilterList(activity);
                map2 = this.activityFilters;

                synchronized (map2) {
                    // Parsed filters come first and any list already stored under the name is
                    // appended after them.
                    Object object = this.activityFilters.remove(componentName);
                    ArrayList listIntentFilter = new ArrayList<IntentFilter>(list);
                    if (object != null) {
                        listIntentFilter.addAll((List)object);
                    }
                    this.activityFilters.put(componentName, listIntentFilter);
                }
            }
            List<Object> receivers = this.getReceivers();
            Iterator<Object> iterator3 = receivers.iterator();

            while (iterator3.hasNext()) {
                Object receiver = iterator3.next();
                componentName = new ComponentName(this.packageName, PackageCache.getClassName(receiver));
                Map<ComponentName, ?> map3 = this.receiverObjects;

                synchronized (map3) {
                    this.receiverObjects.put(componentName, receiver);
                }
                map3 = this.receiverInfos;

                synchronized (map3) {
                    ActivityInfo info = this.getReceiverInfo(receiver, 0);
                    if (TextUtils.isEmpty(info.processName)) {
                        info.processName = info.packageName;
                    }
                    this.receiverInfos.put(componentName, info);
                }
                List listReceiver = PackageCache.getIntentFilterList(receiver);
                map3 = this.receiverFilters;

                synchronized (map3) {
                    // Unlike activities, the stored receiver filters are discarded and replaced.
                    this.receiverFilters.remove(componentName);
                    this.receiverFilters.put(componentName, new ArrayList(listReceiver));
                }
            }
            List<Object> services = this.getServices();
            Iterator<Object> iterator4 = services.iterator();

            while(iterator4.hasNext()) {
                Object service = iterator4.next();
                componentName = new ComponentName(this.packageName, PackageCache.getClassName(service));
                Map<ComponentName, ?> map4 = this.serviceObjects;

                synchronized (map4) {
                    this.serviceObjects.put(componentName, service);
                }
                map4 = this.serviceInfos;

                synchronized (map4) {
                    ServiceInfo info = this.getServiceInfo(service, 0);
                    if (TextUtils.isEmpty(info.processName)) {
                        info.processName = info.packageName;
                    }
                    this.serviceInfos.put(componentName, info);
                }
                List listService = PackageCache.getIntentFilterList(service);
                map4 = this.serviceFilters;

                synchronized (map4) {
                    this.serviceFilters.remove(componentName);
                    this.serviceFilters.put(componentName, new ArrayList(listService));
                }
            }

            List<Object> providers = this.getProviders();
            iterator = providers.iterator();
            while (iterator.hasNext()) {
                Object provider = iterator.next();
                componentName = new ComponentName(this.packageName, PackageCache.getClassName(provider));
                Map<ComponentName, ?> map2 = this.providerObjects;

                synchronized (map2) {
                    this.providerObjects.put(componentName, provider);
                }
                map2 = this.providerInfos;

                synchronized (map2) {
                    ProviderInfo info = this.getProviderInfo(provider, 0);
                    if (TextUtils.isEmpty(info.processName)) {
                        info.processName = info.packageName;
                    }
                    this.providerInfos.put(componentName, info);
                }
                List listProvider = PackageCache.getIntentFilterList(provider);
                map2 = this.providerFilters;

                synchronized (map2) {
                    this.providerFilters.remove(componentName);
                    this.providerFilters.put(componentName, new ArrayList(listProvider));
                }
            }

            // Same result as the getPermissionList and getPermissionGroupList helpers, read
            // directly through the wrappers.
            for (Object permissionObj : PackageParser.Package.permissions.get(parsedPackage)) {
                PermissionInfo info = PackageParser.Permission.info.get(permissionObj);
                this.permissionInfos.put(info.name, info);
            }
            for (Object permissionGroupObj : PackageParser.Package.permissionGroups.get(parsedPackage)) {
                PermissionGroupInfo groupInfo = PackageParser.PermissionGroup.info.get(permissionGroupObj);
                this.permissionGroupInfos.put(groupInfo.name, groupInfo);
            }
        }
    }

    /**
     * Orders ComponentName keys for the TreeMaps above; names with the same package and short
     * class name count as equal.
     */
    public static final class ComponentNameComparator
            implements Comparator {
        private static int compareComponents(ComponentName firstName, ComponentName secondName) {
            int result = 0;
            // A null name sorts before any non-null name, and two nulls are equal.
            if (firstName == null && secondName == null) {
                result = 0;
            } else if (firstName != null && secondName == null) {
                result = 1;
            } else if (firstName == null && secondName != null) {
                result = -1;
            } else if (!TextUtils.equals(firstName.getPackageName(), secondName.getPackageName())
                    || !TextUtils.equals(firstName.getShortClassName(), secondName.getShortClassName())) {
                result = firstName.compareTo(secondName);
            } else {
                result = 0;
            }
            return result;
        }

        @Override
        public final int compare(Object firstObj, Object secondObj) {
            return ComponentNameComparator.compareComponents((ComponentName) firstObj, (ComponentName) secondObj);
        }
    }

    public final List getActivities() {
        return PackageParser.Package.activities.get(parsedPackage);
    }

    public final List getReceivers() {
        return PackageParser.Package.receivers.get(parsedPackage);
    }

    public final List getServices() {
        return PackageParser.Package.services.get(parsedPackage);
    }

    public final List getProviders() {
        return PackageParser.Package.providers.get(parsedPackage);
    }

    public final String getPackageName() {
        return PackageParser.Package.packageName.get(parsedPackage);
    }

    public final int getVersionCode() {
        return PackageParser.Package.mVersionCode.get(parsedPackage).intValue();
    }

    public final String getSharedUserId() {
        return PackageParser.Package.mSharedUserId.get(parsedPackage);
    }

    /**
     * Below API 28 the array is stored directly on the package.
     */
    public final void setSignatures(Signature[] signatures) {
        // From API 28 the signatures live in a SigningDetails (scheme 1, the JAR scheme).
        if (Build.VERSION.SDK_INT >= 28) {
            PackageParser.PackagePie.mSigningDetails.set(parsedPackage, PackageParser.SigningDetails.ctor.newInstance(signatures, 1));
        } else {
            PackageParser.PackageICS.mSignatures.set(parsedPackage, signatures);
        }
    }

    /**
     * Only the nested applicationInfo gets its process name rewritten, and only when both the info
     * and it are non-null.
     */
    public final PackageInfo getPackageInfo(int flags) {
        PackageInfo info = generatePackageInfo(flags);
        if (info != null && info.applicationInfo != null) {
            fixProcessName(info.applicationInfo);
        }

        return info;
    }

    public final List<String> getRequestedPermissions() {
        return PackageParser.Package.requestedPermissions.get(parsedPackage);
    }

    public final ProviderInfo getProviderInfo(Object provider, int metaDataFlags) {
        ProviderInfo info = generateProviderInfo(provider, metaDataFlags);
        return fixProcessName(info);
    }

    public final Object getProviderObject(ComponentName name) {
        synchronized (this.providerObjects) {
            return this.providerObjects.get(name);
        }
    }

    public final Object getReceiverObject(ComponentName name) {
        synchronized (this.receiverObjects) {
            return this.receiverObjects.get(name);
        }
    }

    /**
     * Returns a new list of the cached infos in the comparator's key order, taken without holding
     * the map's lock.
     */
    public final List<ActivityInfo> getActivityInfos() {
        return new ArrayList(this.activityInfos.values());
    }

    public final Bundle getAppMetaData() {
        return PackageParser.Package.mAppMetaData.get(this.parsedPackage);
    }

    public final ApplicationInfo getApplicationInfo(int flags) {
        return fixProcessName(generateApplicationInfo(flags));
    }

    public final ServiceInfo getServiceInfo(Object service, int metaDataFlags) {
        ServiceInfo info = generateServiceInfo(service, metaDataFlags);
        return fixProcessName(info);
    }

    public final List<ActivityInfo> getReceiverInfos() {
        return new ArrayList(this.receiverInfos.values());
    }

    public final List<ServiceInfo> getServiceInfos() {
        return new ArrayList(this.serviceInfos.values());
    }

    public final List<ProviderInfo> getProviderInfos() {
        return new ArrayList(this.providerInfos.values());
    }

    public final List<IntentFilter> getActivityFilters(ComponentName name) {
        synchronized (this.activityFilters) {
            return this.activityFilters.get(name);
        }
    }

    public final List<IntentFilter> getReceiverFilters(ComponentName name) {
        synchronized (this.receiverFilters) {
            return this.receiverFilters.get(name);
        }
    }

    /**
     * Returns the live map, so changes made by a caller show up in the cache.
     */
    public final Map<String, PermissionInfo> getPermissionMap() {
        return this.permissionInfos;
    }

    public final List<IntentFilter> getServiceFilters(ComponentName name) {
        synchronized (this.serviceFilters) {
            return this.serviceFilters.get(name);
        }
    }

    public final int getFlags() {
        return this.flags;
    }

    public final List<IntentFilter> getProviderFilters(ComponentName name) {
        synchronized (this.providerFilters) {
            return this.providerFilters.get(name);
        }
    }

    public final Map<String, PermissionGroupInfo> getPermissionGroupMap() {
        return this.permissionGroupInfos;
    }
}
