/*
 * Resolves SearchableInfo for a sandboxed activity. It follows android.app.default_searchable
 * references through activity info from LocalPackageService, then parses the target's
 * android.app.searchable XML with the initial application from LocalActivityService.
 */
package com.melvabex.sandbox.activity;

import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;

import com.melvabex.sandbox.c.client.AltClientImpl;

public final class SearchableResolver implements LocalServiceManager.BinderAdapter {

    private LocalServiceManager serviceManager;

    private static final String META_SEARCHABLE = "android.app.searchable";
    private static final String META_DEFAULT_SEARCHABLE = "android.app.default_searchable";
    private static final String WILDCARD = "*";

    private static final String TAG_SEARCHABLE = "searchable";
    private static final String TAG_ACTIONKEY = "actionkey";

    private IBinder binder;

    public SearchableResolver() {
    }

    SearchableResolver(IBinder binder) {
        this.binder = binder;
    }

    /**
     * Each pass checks the activity's default_searchable first, then the application's. With no
     * reference, it parses the current activity's own searchable XML, and "*" yields null.
     * Otherwise the name is resolved within the same package: ".Search" in "com.a" becomes
     * "com.a.Search", and a name without a leading dot is used as the full class name before
     * looping again.
     */
    private static SearchableInfo resolveSearchable(ComponentName componentName) {
        ComponentName componentName1 = componentName;
        // Follow the default_searchable references until an activity with its own searchable metadata is reached
        while (true) {
            final LocalPackageService ims = LocalPackageService.getInstance();
            ActivityInfo info = ims.getPluginActivityInfo(componentName1, PackageManager.GET_META_DATA);

            String refName = null;
            final Bundle metaData = info.metaData;
            if (metaData != null) {
                refName = metaData.getString(META_DEFAULT_SEARCHABLE);
            }

            if (refName == null) {
                final Bundle appMetaData = info.applicationInfo.metaData;
                if (appMetaData != null) {
                    refName = appMetaData.getString(META_DEFAULT_SEARCHABLE);
                }
            }

            if (refName == null) {
                final LocalActivityService ams = LocalActivityService.getInstance();
                return resolveActivitySearchable(ams.getInitialApplication(), info);
            }

            if (refName.equals(WILDCARD)) {
                return null;
            }

            String packageName = componentName1.getPackageName();
            if (refName.charAt(0) == '.') {
                componentName1 = new ComponentName(packageName, packageName + refName);
            } else {
                componentName1 = new ComponentName(packageName, refName);
            }
            // A reference back to the current component ends at that component's own searchable XML.
            if (componentName1.getClassName().equals(info.name)) {
                final LocalActivityService ams = LocalActivityService.getInstance();
                return resolveActivitySearchable(ams.getInitialApplication(), info);
            }
        }

    }

    /**
     * Reads the metadata through a package context for "system"; if that package is not found, the
     * result is null.
     */
    private static SearchableInfo resolveActivitySearchable(Context context, ActivityInfo activityInfo) {
        try {
            context = context.createPackageContext("system", 0);
        } catch (PackageManager.NameNotFoundException e) {
            AltClientImpl.getVuid();
            return null;
        }
        XmlResourceParser xml = activityInfo.loadXmlMetaData(context.getPackageManager(), META_SEARCHABLE);
        if (xml != null) {
            ComponentName activityName = new ComponentName(activityInfo.packageName, activityInfo.name);
            // Parsed by getActivityMetaData through the r-package accessor, given the context, the
            // parser and the activity's component; the parser is closed afterwards.
            SearchableInfo info = com.melvabex.sandbox.r.android.app.SearchableInfo.getActivityMetaData.invoke(context, xml, activityName);
            xml.close();
            return info;
        }
        return null;
    }

    /**
     * Returns the binder from the package-private constructor; it is null when the public one was
     * used.
     */
    @Override
    public final IBinder getBinder(Context context, ClassLoader classLoader, IBinder originBinder) {
        return binder;
    }
}
