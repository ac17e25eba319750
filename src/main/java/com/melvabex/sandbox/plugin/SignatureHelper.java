package com.melvabex.sandbox.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class SignatureHelper {

    private SignatureHelper() {
    }

    /**
     * Hash of the package's first signing certificate; -1 when it cannot be read.
     */
    public static int getSignatureFlag(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                return info.signatures[0].hashCode();
            }
        } catch (Exception ignored) {
        }
        return -1;
    }
}
