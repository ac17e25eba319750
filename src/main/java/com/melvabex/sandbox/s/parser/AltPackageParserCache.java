/*
 * Builds and carries a compact, parcelable summary of one parsed package, and derives
 * ApplicationInfo and PackageInfo objects from a PackageCache. buildParserCache walks the reader's
 * activities, receivers, providers and services. It records disabled component names, a cache
 * entry per receiver, and the requested permissions. writeToParcel and the Parcel constructor move
 * that summary between processes and must use the same field order. reportNullPackage always
 * throws, with a diagnostic text built partly by reflection over the platform parser classes.
 */
package com.melvabex.sandbox.s.parser;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melvabex.sandbox.hook.PackageCache;
import com.melvabex.sandbox.r.android.content.pm.PackageParser;
import com.melvabex.sandbox.utilities.MyUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AltPackageParserCache implements Parcelable {
    public String packageName;
    public String shareUserId;

    /**
     * Holds class names rather than ComponentNames, for every component whose enabled flag was
     * false at build time. Duplicates collapse, and the parcel order follows HashSet iteration.
     */
    public Set<String> disableStaticComponents;
    /**
     * A null entry is written as a lone 0 flag and skipped on reading, so the list read back can
     * be shorter than the one written.
     */
    public List<AltReceiverInfoCache> receivers;
    public List<String> requestedPermissions;
    public long installTime;

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Creator<AltPackageParserCache> CREATOR = new Creator<AltPackageParserCache>() {
        @Override
        public AltPackageParserCache createFromParcel(Parcel source) {
            return new AltPackageParserCache(source);
        }

        @Override
        public AltPackageParserCache[] newArray(int size) {
            return new AltPackageParserCache[size];
        }
    };

    /**
     * In the shown code only buildParserCache calls this. All three collections start empty, so
     * callers can add to them without null checks.
     */
    private AltPackageParserCache() {
        disableStaticComponents = new HashSet<>();
        receivers = new ArrayList<>();
        requestedPermissions = new ArrayList<>();
    }

    /**
     * Reads in the order writeToParcel writes: package name, install time, shared user id, then
     * three count-prefixed lists. Changing either side alone misaligns every read after the
     * change.
     */
    protected AltPackageParserCache(Parcel in) {
        disableStaticComponents = new HashSet<>();
        receivers = new ArrayList<>();
        requestedPermissions = new ArrayList<>();

        this.packageName = in.readString();
        this.installTime = in.readLong();
        this.shareUserId = in.readString();

        int disSize = in.readInt();
        for (int i = 0; i < disSize; i++) {
            disableStaticComponents.add(in.readString());
        }
        int recSize = in.readInt();
        for (int i = 0; i < recSize; i++) {
            // A flag of 0 marks a slot that was null when written. That slot carries no receiver
            // data and adds nothing to the list.
            int flag = in.readInt();
            if (flag != 0)
                receivers.add(AltReceiverInfoCache.CREATOR.createFromParcel(in));
        }
        // recSize is reused here to hold the permission count.
        recSize = in.readInt();
        for (int i = 0; i < recSize; i++) {
            requestedPermissions.add(in.readString());
        }
    }

    /**
     * Returns a new ApplicationInfo built from the given one. Only when GET_META_DATA is set and
     * the copy has no metaData does it take metadata from the reader. A null reader yields null
     * whatever the flags.
     */
    public static ApplicationInfo createApplicationInfo(ApplicationInfo applicationInfo, PackageCache reader, int flag) {
        if (reader == null) {
            return null;
        }
        ApplicationInfo newApp = new ApplicationInfo(applicationInfo);
        if ((flag & PackageManager.GET_META_DATA) != 0 ) {
            if(newApp.metaData == null) {
                newApp.metaData = reader.getAppMetaData();
            }
        }
        return newApp;
    }

    /**
     * Starts from an empty PackageInfo and fills only the component arrays whose GET_ flag is set;
     * packageName, applicationInfo and the other fields keep their defaults. With flags
     * GET_ACTIVITIES | GET_SERVICES, activities and services are filled while receivers and
     * providers stay null. Each branch iterates the matching reader list with no null check.
     */
    public static PackageInfo createPackageInfo(PackageCache reader, int flags) {
        if (reader == null) {
            return null;
        }
        PackageInfo packageInfo = new PackageInfo();
        //activities
        if ((flags & PackageManager.GET_ACTIVITIES) != 0) {
            List<Object> activities = reader.getActivities();
            List<ActivityInfo> newInfos = new ArrayList<>(activities.size());
            for (Object componentInfo : activities) {
                newInfos.add(PackageCache.toActivityInfo(componentInfo));
            }
            packageInfo.activities = newInfos.toArray(new ActivityInfo[activities.size()]);
        }
        //receiver
        if ((flags & PackageManager.GET_RECEIVERS) != 0) {
            // Receivers are converted with toActivityInfo, because the platform describes
            // receivers with ActivityInfo.
            List<Object> activities = reader.getReceivers();
            List<ActivityInfo> newInfos = new ArrayList<>(activities.size());
            for (Object componentInfo : activities) {
                newInfos.add(PackageCache.toActivityInfo(componentInfo));
            }
            packageInfo.receivers = newInfos.toArray(new ActivityInfo[activities.size()]);
        }

        //providers
        if ((flags & PackageManager.GET_PROVIDERS) != 0) {
            List<Object> pros = reader.getProviders();
            List<ProviderInfo> newInfos = new ArrayList<>(pros.size());
            for (Object componentInfo : pros) {
                newInfos.add(PackageCache.toProviderInfo(componentInfo));
            }
            packageInfo.providers = newInfos.toArray(new ProviderInfo[pros.size()]);
        }
        //services
        if ((flags & PackageManager.GET_SERVICES) != 0) {
            List<Object> services = reader.getServices();
            List<ServiceInfo> newInfos = new ArrayList<>(services.size());
            for (Object componentInfo : services) {
                newInfos.add(PackageCache.toServiceInfo(componentInfo));
            }
            packageInfo.services = newInfos.toArray(new ServiceInfo[services.size()]);
        }
        return packageInfo;
    }

    /**
     * Returns null when the reader is null or its activities list is null. The receiver, provider
     * and service lists are iterated with no null check. Disabled components of all four kinds go
     * into one name set, and each receiver also gets an entry with its process name, ComponentName
     * and intent filters.
     */
    public static AltPackageParserCache buildParserCache(PackageCache reader, String packageName, long installTime) {
        if (reader != null) {
            AltPackageParserCache cache = new AltPackageParserCache();
            cache.installTime = installTime;
            cache.packageName = packageName;
            cache.shareUserId = reader.getSharedUserId();
            List<Object> activities = reader.getActivities();
            if (activities != null) {
                for (Object info : activities) {
                    ActivityInfo activityInfo = PackageCache.toActivityInfo(info);
                    if (!activityInfo.enabled)
                        cache.disableStaticComponents.add(activityInfo.name);
                }
            } else {
                // A null activities list ends the build here, before the other lists are read, and
                // no cache is returned.
                return null;
            }
            List<Object> receivers = reader.getReceivers();
            for (Object info : receivers) {
                ActivityInfo receiverInfo = PackageCache.toActivityInfo(info);
                AltReceiverInfoCache receiverCache = new AltReceiverInfoCache();
                receiverCache.processName = MyUtils.getProcessName(receiverInfo.processName, receiverInfo.packageName);
                receiverCache.componentName = new ComponentName(receiverInfo.packageName, receiverInfo.name);
                receiverCache.intentFilters = PackageCache.getIntentFilters(info);
                cache.receivers.add(receiverCache);
                if (!receiverInfo.enabled)
                    cache.disableStaticComponents.add(receiverInfo.name);
            }
            List<Object> providers = reader.getProviders();
            for (Object info : providers) {
                ProviderInfo componentInfo = PackageCache.toProviderInfo(info);
                if (!componentInfo.enabled)
                    cache.disableStaticComponents.add(componentInfo.name);
            }
            List<Object> services = reader.getServices();
            for (Object info : services) {
                ServiceInfo componentInfo = PackageCache.toServiceInfo(info);
                if (!componentInfo.enabled)
                    cache.disableStaticComponents.add(componentInfo.name);
            }

            // The permissions are added into the cache's own list, so later changes to the
            // reader's list do not alter the cache.
            List<String> requestedPermissions = reader.getRequestedPermissions();
            if (requestedPermissions != null) {
                cache.requestedPermissions.addAll(requestedPermissions);
            }

            return cache;
        }
        return null;
    }

    /**
     * Collects the package name, the reader's parsed package and parser, and device build details.
     * It adds a field dump when the static PackageParser.Package.activities is null and a method
     * dump when the reader has no parsed package. It then always throws a NullPointerException
     * carrying the text, so it never returns normally.
     */
    private static void reportNullPackage(PackageCache reader, String packageName) {
        StringBuffer buffer = new StringBuffer("AltParser NullPointerException\n");
        buffer.append("error pack:")
                .append(packageName)
                .append("\n  pkg:")
                .append(reader.getParsedPackage())
                .append("\n   parser:")
                .append(reader.getParser())
                .append("\n info:")
                .append(Build.MANUFACTURER).append(", ")
                .append(Build.MODEL).append(",")
                .append(Build.FINGERPRINT).append(",")
                .append(Build.PRODUCT).append(", ")
                .append(Build.VERSION.SDK_INT);
        if (PackageParser.Package.activities == null) {
            buffer.append("\n  ----- activity is null------");
            dumpFields(buffer);
        }
        if (reader.getParsedPackage() == null) {
            buffer.append("\n  ----- package is null------");
            dumpMethods(buffer);
        }
        if (true) {
            throw new NullPointerException(buffer.toString());
        }
    }


    /**
     * 反射解析PackageParser
     */
    private static void dumpMethods(StringBuffer buffer) {
        buffer.append("\n");
        try {
            // Lists every declared constructor of the platform PackageParser with its parameter
            // types and integer modifier bits. Of the methods, only the named parse and generate
            // ones are listed, with their return types. A reflection failure appends the exception
            // message in place of the rest, and the exception is not rethrown.
            Class<?> datasClass = Class.forName("android.content.pm.PackageParser");

            Constructor<?>[] constructors = datasClass.getDeclaredConstructors();
            if (constructors != null && constructors.length > 0) {
                for (Constructor<?> ct : constructors) {
                    buffer.append("<int> : ").
                            append(Arrays.toString(ct.getParameterTypes()))
                            .append("  ")
                            .append(ct.getModifiers())
                            .append("\n");
                }
            } else {
                buffer.append("constructors lenth is 0\n");
            }

            Method[] methods = datasClass.getDeclaredMethods();

            if (methods != null && methods.length > 0) {
                for (Method ct : methods) {
                    if (TextUtils.equals(ct.getName(), "parsePackage") ||
                            TextUtils.equals(ct.getName(), "collectCertificates") ||
                            TextUtils.equals(ct.getName(), "generatePackageInfo") ||
                            TextUtils.equals(ct.getName(), "generateApplicationInfo") ||
                            TextUtils.equals(ct.getName(), "generateActivityInfo") ||
                            TextUtils.equals(ct.getName(), "generateServiceInfo") ||
                            TextUtils.equals(ct.getName(), "generateProviderInfo")) {
                        buffer.append(ct.getName()).append(" : ").
                                append(Arrays.toString(ct.getParameterTypes()))
                                .append("  ")
                                .append(ct.getReturnType())
                                .append("  ")
                                .append(ct.getModifiers())
                                .append("\n");
                    }
                }
            } else {
                buffer.append("method lenth is 0");
            }
        } catch (Exception e) {
            buffer.append("reflect parser exp :").append(e.getMessage());
        }
    }

    /**
     * 反射解析Package
     * Package（activities\preceivers\providers\services）
     */
    private static void dumpFields(StringBuffer buffer) {
        buffer.append("\n");
        try {
            // The $ is the binary name of the nested class. Only the fields in the fixed list
            // below are printed, each as "name : type modifiers".
            Class<?> datasClass = Class.forName("android.content.pm.PackageParser$Package");

            Field[] fields = datasClass.getDeclaredFields();
            if (fields != null && fields.length > 0) {
                for (Field fd : fields) {
                    if (TextUtils.equals("packageName", fd.getName()) ||
                            TextUtils.equals("mVersionCode", fd.getName()) ||
                            TextUtils.equals("activities", fd.getName()) ||
                            TextUtils.equals("receivers", fd.getName()) ||
                            TextUtils.equals("providers", fd.getName()) ||
                            TextUtils.equals("services", fd.getName()) ||
                            TextUtils.equals("mSharedUserId", fd.getName()) ||
                            TextUtils.equals("protectedBroadcasts", fd.getName()) ||
                            TextUtils.equals("mAppMetaData", fd.getName()) ||
                            TextUtils.equals("requestedPermissions", fd.getName()) ||
                            TextUtils.equals("mSignatures", fd.getName()) ||
                            TextUtils.equals("permissions", fd.getName()) ||
                            TextUtils.equals("permissionGroups", fd.getName())) {
                        buffer.append(
                                fd.getName()).append(" : ").append(
                                fd.getType()).append(
                                " " + fd.getModifiers())
                                .append("\n");
                    }
                }
            } else {
                buffer.append("fields length is 0\n");
            }
        } catch (Exception e) {
            buffer.append("reflect exception :")
                    .append(e.getMessage())
                    .append("\n");
        }
    }


    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeLong(installTime);
        dest.writeString(shareUserId);
        dest.writeInt(disableStaticComponents.size());
        for (String component : disableStaticComponents) {
            dest.writeString(component);
        }

        // The count includes null entries, so the reader loops that many times and reads a flag
        // for each slot before any receiver data.
        dest.writeInt(receivers.size());
        for (int i = 0; i < receivers.size(); i++) {
            AltReceiverInfoCache cache = receivers.get(i);
            if (cache == null) {
                dest.writeInt(0);
            } else {
                dest.writeInt(1);
                cache.writeToParcel(dest, flags);
            }

        }

        dest.writeInt(requestedPermissions.size());
        for (String requestedPermission : requestedPermissions) {
            dest.writeString(requestedPermission);
        }
    }
}
