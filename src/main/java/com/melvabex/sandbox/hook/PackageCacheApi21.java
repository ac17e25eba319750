/*
 * Binds the package cache to the Lollipop parser wrapper, whose parser takes no constructor
 * argument and whose parsePackage takes only the file and flags. load sets parser, parsed package,
 * a default PackageUserState and the user id, then runs the base load. An exception thrown while
 * parsing leaves the constructor, and createForSdk then falls back to LollipopPackage. Each
 * generate method forwards to the wrapper with the shared state and, for components, the user id.
 */
package com.melvabex.sandbox.hook;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import com.melvabex.sandbox.r.android.content.pm.PackageParserLollipop;
import com.melvabex.sandbox.r.android.content.pm.PackageUserState;
import com.melvabex.sandbox.r.android.os.UserHandle;

public final class PackageCacheApi21 extends PackageCache {

    /**
     * Assigned in load during the base constructor, so it must stay without an initializer.
     */
    private Object packageUserState;
    private int userId;

    /**
     * Public, unlike the older variants; parsing happens inside super.
     */
    public PackageCacheApi21(String file, int flags) {
        super(file, flags);
    }

    @Override
    protected final void load(int flags, int parseFlags) {
        this.parser = PackageParserLollipop.ctor.newInstance();
        // No DisplayMetrics argument here, unlike the older wrappers.
        this.parsedPackage = PackageParserLollipop.parsePackage.invoke(this.parser, this.apkFile, parseFlags);
        this.packageUserState = PackageUserState.ctor.newInstance();
        // Taken from the process uid before super.load, because the base load generates component
        // infos that use it.
        this.userId = UserHandle.getUserId.invoke(android.os.Process.myUid()).intValue();
        super.load(flags, parseFlags);
    }

    @Override
    protected final PackageInfo generatePackageInfo(int flags) {
        // Same argument order as the API 17 wrapper: gids, flags, the modification time twice,
        // null, then the shared state.
        return PackageParserLollipop.generatePackageInfo.invoke(this.parsedPackage, gids, flags,
                this.apkFile.lastModified(), this.apkFile.lastModified(), null, this.packageUserState);
    }

    @Override
    protected final ActivityInfo generateActivityInfo(Object activity, int metaDataFlags) {
        return PackageParserLollipop.generateActivityInfo.invoke(activity, metaDataFlags, this.packageUserState, this.userId);
    }

    @Override
    protected final ApplicationInfo generateApplicationInfo(int flags) {
        return PackageParserLollipop.generateApplicationInfo.invoke(this.parsedPackage, flags, this.packageUserState);
    }

    @Override
    protected final ActivityInfo generateReceiverInfo(Object receiver, int metaDataFlags) {
        return PackageParserLollipop.generateActivityInfo.invoke(receiver, metaDataFlags, this.packageUserState, this.userId);
    }

    @Override
    protected final ServiceInfo generateServiceInfo(Object service, int metaDataFlags) {
        return PackageParserLollipop.generateServiceInfo.invoke(service, metaDataFlags, this.packageUserState, this.userId);
    }

    @Override
    protected final ProviderInfo generateProviderInfo(Object provider, int metaDataFlags) {
        return PackageParserLollipop.generateProviderInfo.invoke(provider, metaDataFlags, this.packageUserState, this.userId);
    }

    @Override
    public final void collectCertificates() {
        // Runs only when the load flags include bit 2, after parser and parsedPackage exist.
        PackageParserLollipop.collectCertificates.invoke(this.parser, this.parsedPackage, 0);
    }
}
