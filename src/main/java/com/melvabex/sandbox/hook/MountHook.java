/*
 * Hooks the "mount" storage service. From API 19, mkdirs is answered inside the process by
 * creating the directory with java.io.File, and the call never reaches the service. From API 23,
 * getVolumeList calls whose first three arguments are Integer, String and Integer get this
 * process's uid and the hosted package name in place of the first two.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.melvabex.sandbox.c.client.AltClientImpl;

import java.io.File;
import java.lang.reflect.Method;

public final class MountHook extends ServiceHookHandler {
    private static String mountServiceName = "mount";

    protected MountHook(Context context, IInterface iInterface) {
        super(context, iInterface, mountServiceName);
    }

    static final class VolumeListHook extends MethodHook {
        private VolumeListHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            // The argument types are checked in order, so other signatures pass unchanged. The
            // third Integer is always kept.
            if (args.length >= 3 && (args[0] instanceof Integer) && (args[1] instanceof String) && (args[2] instanceof Integer)) {
                args[0] = Integer.valueOf(android.os.Process.myUid());
                args[1] = AltClientImpl.getHostedPackage();
            }
            return super.beforeInvoke(receiver, method, args, hostContext);
        }
    }

    // Creates the directory in-process and reports 0 on success, -1 otherwise.
    static final class MkdirsHook extends MethodHook {
        private MkdirsHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            boolean result;
            if (Build.VERSION.SDK_INT >= 19) {
                // The path is read from args[1] as a String.
                File file = new File((String) args[1]);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Existence is checked again after mkdirs, so the result is 0 whenever the path
                // exists afterwards, even if it names a regular file and not a directory.
                if (file.exists()) {
                    result = true;
                } else {
                    result = false;
                }
                setResult(Integer.valueOf(result ? 0 : -1));
                return true;
            }
            // Below API 19, the call goes on to the service unchanged.
            return super.beforeInvoke(receiver, method, args, hostContext);
        }
    }

    @Override
    protected final void installHandlers() {
        handlers.put("mkdirs", new MkdirsHook());
        if (Build.VERSION.SDK_INT >= 23) {
            handlers.put("getVolumeList", new VolumeListHook());
        }
    }

    @Override
    protected final boolean shouldInstallHooks() {
        return true;
    }
}
