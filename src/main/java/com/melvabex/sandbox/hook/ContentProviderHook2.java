package com.melvabex.sandbox.hook;

import android.content.AttributionSource;
import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Hook for a content provider binder. It stores the package name passed to the constructor and
 * writes it into the first argument of every provider method ContentProviderHook lists.
 */
final class ContentProviderHook2 extends ContentProviderHook {
    private String packageName;

    public ContentProviderHook2(Context context, IInterface iInterface, String remotePackageName) {
        super(context, iInterface);
        this.packageName = remotePackageName;
    }

    // Replaces the calling package argument of provider calls with the stored package name.
    final class PackageNameArgHook extends MethodHook {
        private ContentProviderHook2 owner;

        private PackageNameArgHook() {
            this.owner = ContentProviderHook2.this;
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            if (args != null && args.length > 0) {
                // Only a null or String first argument, or the AttributionSource of SDK 31+, is
                // overwritten. Other calls pass through unchanged.
                if (args[0] == null || args[0] instanceof String) {
                    args[0] = this.owner.packageName;
                } else if (Build.VERSION.SDK_INT >= 31 && args[0] instanceof AttributionSource) {
                    args[0] = new AttributionSource.Builder(((AttributionSource) args[0]).getUid()).setPackageName(this.owner.packageName).build();
                }
            }
            return super.beforeInvoke(receiver, method, args, hostContext);
        }
    }

    @Override
    protected final MethodHook createArgumentHook() {
        return new PackageNameArgHook();
    }

}
