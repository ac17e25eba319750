/*
 * Parses an APK through reflective parser wrappers, using the Tiramisu ones on API 33 and later
 * and the Marshmallow ones below. It builds PackageInfo, ApplicationInfo and component info from
 * the result. load must run before any generate call, because it sets the parser, parsed package,
 * user state and user id that the generators pass on. generatePackageInfo also fills receivers and
 * activities itself when a GET_ flag asks for them but the parser leaves them null.
 */
package com.melvabex.sandbox.hook;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.melvabex.sandbox.r.android.content.pm.PackageParserMarshmallow;
import com.melvabex.sandbox.r.android.content.pm.PackageParserTiramisu;
import com.melvabex.sandbox.r.android.content.pm.PackageUserState;
import com.melvabex.sandbox.r.android.content.pm.PackageUserStateTiramisu;
import com.melvabex.sandbox.r.android.os.UserHandle;

public final class MarshmallowPackage extends PackageCache
{
    public MarshmallowPackage(String apkFile, int flags)
    {
        super(apkFile, flags);
    }

    private Object userState;
    private int userId;

    @Override
    protected final void load(int apiVersion, int flags)
    {
        // Every version check uses the same 33 cutoff, so the parser, its methods and the user
        // state always come from the same wrapper set.
        parser = (Build.VERSION.SDK_INT >= 33 ? PackageParserTiramisu.ctor : PackageParserMarshmallow.ctor).newInstance();
        parsedPackage = (Build.VERSION.SDK_INT >= 33 ? PackageParserTiramisu.parsePackage : PackageParserMarshmallow.parsePackage).invoke(parser, apkFile, flags);
        // API 33 and later share the DEFAULT user state; older releases get a new instance.
        userState = Build.VERSION.SDK_INT >= 33 ? PackageUserStateTiramisu.DEFAULT.get() : PackageUserState.ctor.newInstance();
        userId = UserHandle.getUserId.invoke(android.os.Process.myUid()).intValue();
        super.load(apiVersion, flags);
    }

    @Override
    protected final PackageInfo generatePackageInfo(int flags)
    {
        PackageInfo res;
        // From API 24 the parser keeps only components matching a direct-boot flag; the system's
        // package manager adds both before it generates, and so does this call.
        if (Build.VERSION.SDK_INT >= 24)
        {
            flags |= PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE;
        }
        // The APK file's modification time fills both time arguments.
        res = (Build.VERSION.SDK_INT >= 33 ? PackageParserTiramisu.generatePackageInfo : PackageParserMarshmallow.generatePackageInfo).invoke(this.parsedPackage, gids, flags,
                apkFile.lastModified(), apkFile.lastModified(), null, userState);
        // Fallback for a null receivers array when GET_RECEIVERS was asked for. For example, three
        // cached receivers give a length-3 array filled in list order. A null or empty list leaves
        // receivers null.
        if (((flags & PackageManager.GET_RECEIVERS) != 0) && (res.receivers == null))
        {
            if ((getReceivers() != null) && (getReceivers().size() > 0))
            {
                res.receivers = new ActivityInfo[getReceivers().size()];
                int index = 0;
                for (Object receiver : getReceivers())
                {
                    // The flags passed here include the direct-boot bits added above.
                    res.receivers[index] = (Build.VERSION.SDK_INT >= 33 ? PackageParserTiramisu.generateActivityInfo : PackageParserMarshmallow.generateActivityInfo).invoke(receiver, flags,
                            userState, userId);
                    index += 1;
                }
            }
        }
        // Activities get the same fallback, under GET_ACTIVITIES.
        if (((flags & PackageManager.GET_ACTIVITIES) != 0) && (res.activities == null))
        {
            if ((getActivities() != null) && (getActivities().size() > 0))
            {
                res.activities = new ActivityInfo[getActivities().size()];
                int index = 0;
                for (Object activity : getActivities())
                {
                    res.activities[index] = (Build.VERSION.SDK_INT >= 33 ? PackageParserTiramisu.generateActivityInfo : PackageParserMarshmallow.generateActivityInfo).invoke(activity, flags,
                            userState, userId);
                    index += 1;
                }
            }
        }
        return res;
    }

    @Override
    protected final ActivityInfo generateActivityInfo(Object activity, int flags)
    {
        return (Build.VERSION.SDK_INT >= 33 ? PackageParserTiramisu.generateActivityInfo : PackageParserMarshmallow.generateActivityInfo).invoke(activity, flags, userState, userId);
    }

    @Override
    protected final ApplicationInfo generateApplicationInfo(int flags)
    {
        return (Build.VERSION.SDK_INT >= 33 ? PackageParserTiramisu.generateApplicationInfo : PackageParserMarshmallow.generateApplicationInfo).invoke(this.parsedPackage, flags, userState);
    }

    @Override
    protected final ActivityInfo generateReceiverInfo(Object receiver, int flags)
    {
        return (Build.VERSION.SDK_INT >= 33 ? PackageParserTiramisu.generateActivityInfo : PackageParserMarshmallow.generateActivityInfo).invoke(receiver, flags, userState, userId);
    }

    @Override
    protected final ServiceInfo generateServiceInfo(Object service, int flags)
    {
        return (Build.VERSION.SDK_INT >= 33 ? PackageParserTiramisu.generateServiceInfo : PackageParserMarshmallow.generateServiceInfo).invoke(service, flags, userState, userId);
    }

    @Override
    protected final ProviderInfo generateProviderInfo(Object provider, int flags)
    {
        return (Build.VERSION.SDK_INT >= 33 ? PackageParserTiramisu.generateProviderInfo : PackageParserMarshmallow.generateProviderInfo).invoke(provider, flags, userState, userId);
    }

    @Override
    public final void collectCertificates()
    {
        if (Build.VERSION.SDK_INT >= 33) {
            // The API 33 collector takes the parsed package and a boolean instead of a parser and
            // flags.
            PackageParserTiramisu.collectCertificates.invoke(parsedPackage, false);
        } else {
            PackageParserMarshmallow.collectCertificates.invoke(parser, parsedPackage, 0);
        }
    }

}
