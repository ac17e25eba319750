package com.melvabex.sandbox.utilities;

import android.app.ActivityThread;
import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.hook.PackageRegistry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The device's package manager as seen by one virtual user (vuid -1 is the host): the packages
 * installed in the sandbox are found after the device's, with their ApplicationInfo moved to the
 * user's sandbox paths.
 */
public class PackageManagerWrapper extends ApplicationPackageManager {
    private final Context context;
    private final int vuid;

    /** For the virtual user of this process (the host's -1 outside a virtual process). */
    public PackageManagerWrapper(Context context) {
        this(context, AltClientImpl.getInstance() != null ? AltClientImpl.getVuid() : -1);
    }

    public PackageManagerWrapper(Context context, int vuid) {
        // ContextImpl is not public, so the super constructor gets null and the field is set here.
        super(null, ActivityThread.getPackageManager());
        this.context = context;
        this.vuid = vuid;
        Context base = context;
        while (base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        try {
            Field field = ApplicationPackageManager.class.getDeclaredField("mContext");
            field.setAccessible(true);
            field.set(this, base);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private PackageRegistry registry() {
        return PackageRegistry.getInstance(context);
    }

    private ApplicationInfo fix(ApplicationInfo info) {
        if (info != null && vuid >= 0) {
            LocalPackageService.fixApplicationInfo(vuid, info, null);
        }
        return info;
    }

    @Override
    public List<PackageInfo> getInstalledPackages(int flags) {
        List<PackageInfo> list = new ArrayList<>(super.getInstalledPackages(flags));
        if (vuid >= 0) {
            Set<String> names = registry().getPackageNames();
            for (PackageInfo info : list) {
                names.remove(info.packageName);
            }
            for (PackageInfo info : registry().getPackageInfos(flags, names)) {
                fix(info.applicationInfo);
                list.add(info);
            }
        }
        return list;
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws NameNotFoundException {
        try {
            return super.getApplicationInfo(packageName, flags);
        } catch (NameNotFoundException e) {
            ApplicationInfo info = registry().getApplicationInfo(packageName, flags);
            if (info == null) {
                throw e;
            }
            return fix(info);
        }
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
        try {
            return super.getPackageInfo(packageName, flags);
        } catch (NameNotFoundException e) {
            PackageInfo info = registry().getPackageInfo(packageName, flags);
            if (info == null) {
                throw e;
            }
            fix(info.applicationInfo);
            return info;
        }
    }

    /** The device's launch intent, else the sandbox package's launcher activity. */
    @Override
    public Intent getLaunchIntentForPackage(String packageName) {
        Intent intent = super.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            return intent;
        }
        Set<String> names = new HashSet<>();
        names.add(packageName);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        List<ResolveInfo> found = registry().queryActivities(main, 0, names);
        if (found.isEmpty()) {
            return null;
        }
        return main.setClassName(packageName, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Apps installed on the device. */
    public List<ApplicationInfo> getPhoneAppApplications() {
        return super.getInstalledApplications(0);
    }

    /** Apps installed in the sandbox, with the paths of vuid (unchanged for -1). */
    public List<ApplicationInfo> getPluginApplicationInfoListByUid(int vuid, int flags) {
        List<ApplicationInfo> list = registry().getApplicationInfos(flags, registry().getPackageNames());
        if (vuid >= 0) {
            for (ApplicationInfo info : list) {
                LocalPackageService.fixApplicationInfo(vuid, info, null);
            }
        }
        return list;
    }
}
