/*
 * Implements IAccountParser by passing each call to PackageManager. Resources come from
 * getResourcesForApplication, and XML metadata from ServiceInfo.loadXmlMetaData, which returns
 * null when the service declares no such entry.
 */
package com.melvabex.sandbox.s.acc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

public final class PackageAccountParser implements IAccountParser {
    @Override
    public final Resources getResourcesForApplication(Context ctx, ApplicationInfo appInfo) throws PackageManager.NameNotFoundException {
        return ctx.getPackageManager().getResourcesForApplication(appInfo);
    }

    @Override
    public final XmlResourceParser loadXmlMetaData(Context ctx, ServiceInfo serviceInfo, String name) {
        return serviceInfo.loadXmlMetaData(ctx.getPackageManager(), name);
    }
}
