/*
 * Binds the package cache to the oldest parser wrapper. load creates a parser from the APK path,
 * parses the file with a default DisplayMetrics and only then runs the base load, which needs
 * parsedPackage. Each generate method forwards straight to the wrapper's static generate call with
 * the given flags. Receivers go through generateActivityInfo because they are described by
 * ActivityInfo.
 */
package com.melvabex.sandbox.hook;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.util.DisplayMetrics;

import com.melvabex.sandbox.r.android.content.pm.PackageParser;

public final class PackageCacheApi14
        extends PackageCache {

    @Override
    protected final void load(int flags, int parseFlags) {
        // The parser is built from the absolute APK path before parsing.
        this.parser = PackageParser.ctor.newInstance(this.apkFile.getAbsolutePath());
        DisplayMetrics metrics = new DisplayMetrics();
        // Passes null as the second argument and the parse flags fixed by the base constructor.
        this.parsedPackage = PackageParser.parsePackage.invoke(this.parser, this.apkFile, null, metrics, parseFlags);
        // Must come last, since the base load reads the package name and components from
        // parsedPackage.
        super.load(flags, parseFlags);
    }

    @Override
    protected final PackageInfo generatePackageInfo(int flags) {
        // gids is the shared static, possibly null; the file's modification time fills both time
        // arguments.
        return PackageParser.generatePackageInfo.invoke(this.parsedPackage, gids, flags,
                this.apkFile.lastModified(), this.apkFile.lastModified());
    }

    @Override
    protected final ActivityInfo generateActivityInfo(Object activity, int metaDataFlags) {
        return PackageParser.generateActivityInfo.invoke(activity, metaDataFlags);
    }

    @Override
    public final void collectCertificates() {
        PackageParser.collectCertificates.invoke(this.parser, this.parsedPackage, 0);
    }


    @Override
    protected final ApplicationInfo generateApplicationInfo(int flags) {
        return PackageParser.generateApplicationInfo.invoke(this.parsedPackage, flags);
    }

    @Override
    protected final ActivityInfo generateReceiverInfo(Object receiver, int metaDataFlags) {
        return PackageParser.generateActivityInfo.invoke(receiver, metaDataFlags);
    }

    @Override
    protected final ServiceInfo generateServiceInfo(Object service, int metaDataFlags) {
        return PackageParser.generateServiceInfo.invoke(service, metaDataFlags);
    }

    @Override
    protected final ProviderInfo generateProviderInfo(Object provider, int metaDataFlags) {
        return PackageParser.generateProviderInfo.invoke(provider, metaDataFlags);
    }

    /**
     * Parsing happens inside super, through the load override above.
     */
    protected PackageCacheApi14(String file, int flags) {
        super(file, flags);
    }
}
