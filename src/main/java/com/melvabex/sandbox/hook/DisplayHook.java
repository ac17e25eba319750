package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import java.lang.reflect.Method;

public final class DisplayHook extends ServiceHookHandler {
    private static String serviceName = "display";

    protected DisplayHook(Context hostContext, IInterface hostInterface) {
        super(hostContext, hostInterface, "display");
    }

    @Override
    protected final boolean shouldInstallHooks() {
        return true;
    }

    @Override
    protected final void installHandlers() {
        handlers.put("createVirtualDisplay", new CreateVirtualDisplayHandler((byte) 0));
    }

    static final class CreateVirtualDisplayHandler extends MethodHook {
        private CreateVirtualDisplayHandler() {
        }

        CreateVirtualDisplayHandler(byte b) {
            this();
        }

        /**
         * The package-name argument is at index 3 from SDK 30, 2 from SDK 21, 1 before that. It is
         * replaced with the host package only when that slot exists and holds null or a String. On
         * SDK 21 and later, args needs at least three elements.
         */
        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            int packageNameIndex;
            if (Build.VERSION.SDK_INT >= 30) {
                // (VirtualDisplayConfig, callback, projection, packageName)
                packageNameIndex = 3;
            } else if (Build.VERSION.SDK_INT >= 21) {
                packageNameIndex = 2;
            } else {
                packageNameIndex = 1;
            }
            if (args != null && args.length > packageNameIndex && (args[packageNameIndex] == null || (args[packageNameIndex] instanceof String))) {
                args[packageNameIndex] = hostContext.getPackageName();
            }
            return super.beforeInvoke(receiver, method, args, hostContext);
        }
    }
}
