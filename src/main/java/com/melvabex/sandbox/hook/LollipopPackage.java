/*
 * Parses an APK through reflective wrappers for the Lollipop package parser and builds
 * PackageInfo, ApplicationInfo and component info objects from the result. load must run before
 * any generate call. It creates the parser, the parsed package, a default PackageUserState and the
 * current user id, then calls PackageCache.load. Every generator passes that user state on, and
 * the component generators also pass the user id.
 */
package com.melvabex.sandbox.hook;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import com.melvabex.sandbox.r.android.content.pm.PackageParserLollipop22;
import com.melvabex.sandbox.r.android.content.pm.PackageUserState;
import com.melvabex.sandbox.r.android.os.UserHandle;

public final class LollipopPackage extends PackageCache
{
    public LollipopPackage(String apkFile, int flags)
    {
        super(apkFile, flags);
    }

    private Object userState;
    private int userId;

    @Override
    protected final void load(int apiVersion, int flags)
    {
        parser = PackageParserLollipop22.ctor.newInstance();
        parsedPackage = PackageParserLollipop22.parsePackage.invoke(parser, apkFile, flags);
        userState = PackageUserState.ctor.newInstance();
        // The user id comes from this process's uid through UserHandle.getUserId, so the info is
        // built for the user the process runs as.
        userId = UserHandle.getUserId.invoke(android.os.Process.myUid()).intValue();
        // Runs after parser, parsedPackage, userState and userId are set, so any generate call
        // made from it can use them.
        super.load(apiVersion, flags);
    }

    @Override
    protected final PackageInfo generatePackageInfo(int flags)
    {
        // The APK file's modification time fills both time arguments.
        return PackageParserLollipop22.generatePackageInfo.invoke(this.parsedPackage, gids, flags,
                apkFile.lastModified(), apkFile.lastModified(), null, userState);
    }

    @Override
    protected final ActivityInfo generateActivityInfo(Object activity, int flags)
    {
        return PackageParserLollipop22.generateActivityInfo.invoke(activity, flags, userState, userId);
    }

    @Override
    protected final ApplicationInfo generateApplicationInfo(int flags)
    {
        return PackageParserLollipop22.generateApplicationInfo.invoke(this.parsedPackage, flags, userState);
    }

    @Override
    protected final ActivityInfo generateReceiverInfo(Object activity, int flags)
    {
        // Receivers are parsed as activity components, so the activity generator serves both.
        return PackageParserLollipop22.generateActivityInfo.invoke(activity, flags, userState, userId);
    }

    @Override
    protected final ServiceInfo generateServiceInfo(Object service, int flags)
    {
        return PackageParserLollipop22.generateServiceInfo.invoke(service, flags, userState, userId);
    }

    @Override
    protected final ProviderInfo generateProviderInfo(Object provider, int flags)
    {
        return PackageParserLollipop22.generateProviderInfo.invoke(provider, flags, userState, userId);
    }

    @Override
    public final void collectCertificates()
    {
        // Collects signing certificates into the parsed package in place; nothing is returned.
        PackageParserLollipop22.collectCertificates.invoke(parser, parsedPackage, 0);
    }
}
