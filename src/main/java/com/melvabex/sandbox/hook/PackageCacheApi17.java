/*
 * Binds the package cache to the API 17 parser wrapper. load parses the APK, creates one default
 * PackageUserState and derives the user id from the process uid, and only then runs the base load.
 * Each generate call forwards to the wrapper with that shared state object, and the component
 * calls also pass the user id, so every info is built from the same state. The two fields carry no
 * initializers because they are assigned from the base constructor.
 */
package com.melvabex.sandbox.hook;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.util.DisplayMetrics;

import com.melvabex.sandbox.r.android.content.pm.PackageParserJellyBean17;
import com.melvabex.sandbox.r.android.content.pm.PackageUserState;
import com.melvabex.sandbox.r.android.os.UserHandle;

public final class PackageCacheApi17
        extends PackageCache {

    /**
     * One instance made in load and passed to every generate call of this cache.
     */
    private Object packageUserState;
    private int userId;

    protected PackageCacheApi17(String file, int flags) {
        // Parsing happens inside super, through the load override below.
        super(file, flags);
    }

    @Override
    protected final void load(int flags, int parseFlags) {
        this.parser = PackageParserJellyBean17.ctor.newInstance(this.apkFile.getAbsolutePath());
        DisplayMetrics metrics = new DisplayMetrics();
        this.parsedPackage = PackageParserJellyBean17.parsePackage.invoke(this.parser, this.apkFile, null, metrics, parseFlags);
        // Created before super.load because the base load calls the generate methods that read it.
        this.packageUserState = PackageUserState.ctor.newInstance();
        // Derived from the uid of the running process through UserHandle.getUserId.
        this.userId = UserHandle.getUserId.invoke(android.os.Process.myUid()).intValue();
        super.load(flags, parseFlags);
    }

    @Override
    protected final PackageInfo generatePackageInfo(int flags) {
        // Passes null before the user state and the file's modification time for both time
        // arguments.
        return PackageParserJellyBean17.generatePackageInfo.invoke(this.parsedPackage, gids, flags,
                this.apkFile.lastModified(), this.apkFile.lastModified(), null, this.packageUserState);

    }

    @Override
    protected final ActivityInfo generateActivityInfo(Object activity, int metaDataFlags) {
        return PackageParserJellyBean17.generateActivityInfo.invoke(activity, metaDataFlags, this.packageUserState, this.userId);
    }

    @Override
    protected final ApplicationInfo generateApplicationInfo(int flags) {
        return PackageParserJellyBean17.generateApplicationInfo.invoke(this.parsedPackage, flags, this.packageUserState);
    }

    @Override
    protected final ActivityInfo generateReceiverInfo(Object receiver, int metaDataFlags) {
        return PackageParserJellyBean17.generateActivityInfo.invoke(receiver, metaDataFlags, this.packageUserState, this.userId);
    }

    @Override
    protected final ServiceInfo generateServiceInfo(Object service, int metaDataFlags) {
        return PackageParserJellyBean17.generateServiceInfo.invoke(service, metaDataFlags, this.packageUserState, this.userId);
    }

    @Override
    protected final ProviderInfo generateProviderInfo(Object provider, int metaDataFlags) {
        return PackageParserJellyBean17.generateProviderInfo.invoke(provider, metaDataFlags, this.packageUserState, this.userId);
    }

    @Override
    public final void collectCertificates() {
        // Uses the parser and parsed package set in load; 0 is passed as the flags.
        PackageParserJellyBean17.collectCertificates.invoke(this.parser, this.parsedPackage, 0);
    }
}
