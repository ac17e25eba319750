/*
 * Loads an authenticator service's XML metadata by reading the resource id stored under the given
 * name in the service's metaData bundle, then opening that XML from the owning app's Resources.
 */
package com.melvabex.sandbox.s.acc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

public final class MetaDataAccountParser implements IAccountParser {
    @Override
    public final Resources getResourcesForApplication(Context ctx, ApplicationInfo appInfo) throws PackageManager.NameNotFoundException {
        return ctx.getPackageManager().getResourcesForApplication(appInfo);
    }

    @Override
    public final XmlResourceParser loadXmlMetaData(Context ctx, ServiceInfo serviceInfo, String name) throws PackageManager.NameNotFoundException {
        Bundle metaData = serviceInfo.metaData;
        if (metaData != null) {
            int i = metaData.getInt(name);
            // Bundle.getInt returns 0 for an absent key, so 0 counts as no resource and the method
            // returns null, as it does when there is no bundle.
            if (i != 0) {
                return getResourcesForApplication(ctx, serviceInfo.applicationInfo).getXml(i);
            }
        }
        return null;
    }
}
