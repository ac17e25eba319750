/*
 * Binds the package cache to the JellyBean parser wrapper. load creates the parser, parses the
 * APK, records the current user id and then runs the base load, whose component loops call the
 * generate methods below. Every generate call passes false and COMPONENT_ENABLED_STATE_ENABLED as
 * fixed arguments, and the component calls also pass the stored user id.
 */
package com.melvabex.sandbox.hook;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.util.DisplayMetrics;

import com.melvabex.sandbox.r.android.content.pm.PackageParserJellyBean;
import com.melvabex.sandbox.r.android.os.UserId;

public final class PackageCacheApi16
        extends PackageCache {

    /**
     * Has no initializer on purpose: it is assigned inside load, which runs from the base
     * constructor, and an initializer would reset it afterwards.
     */
    private int userId;

    @Override
    protected final void load(int flags, int parseFlags) {
        this.parser = PackageParserJellyBean.ctor.newInstance(this.apkFile.getAbsolutePath());
        DisplayMetrics metrics = new DisplayMetrics();
        this.parsedPackage = PackageParserJellyBean.parsePackage.invoke(this.parser, this.apkFile, null, metrics, parseFlags);
        // Read before super.load because the base load generates component infos that take this
        // id.
        this.userId = UserId.myUserId.invoke().intValue();
        super.load(flags, parseFlags);
    }

    @Override
    protected final PackageInfo generatePackageInfo(int flags) {
        // One more argument than the older wrapper takes, passed as null; the modification time
        // again fills both time arguments.
        return PackageParserJellyBean.generatePackageInfo.invoke(this.parsedPackage, gids, flags,
                this.apkFile.lastModified(), this.apkFile.lastModified(), null);
    }

    @Override
    protected final ActivityInfo generateActivityInfo(Object activity, int metaDataFlags) {
        // Every component is generated with the same fixed false and enabled-state arguments.
        return PackageParserJellyBean.generateActivityInfo.invoke(activity, metaDataFlags, false, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, this.userId);
    }

    @Override
    protected final ApplicationInfo generateApplicationInfo(int flags) {
        return PackageParserJellyBean.generateApplicationInfo.invoke(this.parsedPackage, flags, false, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    @Override
    public final void collectCertificates() {
        PackageParserJellyBean.collectCertificates.invoke(this.parser, this.parsedPackage, 0);
    }

    @Override
    protected final ActivityInfo generateReceiverInfo(Object receiver, int metaDataFlags) {
        return PackageParserJellyBean.generateActivityInfo.invoke(receiver, metaDataFlags, false, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, this.userId);
    }

    @Override
    protected final ServiceInfo generateServiceInfo(Object service, int metaDataFlags) {
        return PackageParserJellyBean.generateServiceInfo.invoke(service, metaDataFlags, false, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, this.userId);
    }

    @Override
    protected final ProviderInfo generateProviderInfo(Object provider, int metaDataFlags) {
        return PackageParserJellyBean.generateProviderInfo.invoke(provider, metaDataFlags, false, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, this.userId);
    }

    /**
     * Parsing happens inside super, through the load override above.
     */
    protected PackageCacheApi16(String file, int flags) {
        super(file, flags);
    }
}
