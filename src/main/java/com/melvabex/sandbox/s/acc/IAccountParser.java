package com.melvabex.sandbox.s.acc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

/**
 * Reads the authenticator and sync-adapter XML a service names in its meta-data.
 */
public interface IAccountParser {
    Resources getResourcesForApplication(Context ctx, ApplicationInfo appInfo) throws PackageManager.NameNotFoundException;

    XmlResourceParser loadXmlMetaData(Context ctx, ServiceInfo serviceInfo, String name) throws PackageManager.NameNotFoundException;
}
