/*
 * Intercepts the "appops" system service so operation checks for plugin packages are answered
 * locally or made under the host's identity. Each method maps to an OperationHook that is told two
 * positions. The first is where an Integer uid sits, with the package String right after it. The
 * second is where the op code to report sits, or -1 for none. For a plugin package the uid and
 * package are replaced with this process's uid and the hosted package. The call is then mostly
 * answered MODE_ALLOWED, and modeResult shapes that mode to the method's return type.
 */
package com.melvabex.sandbox.hook;

import android.app.AppOpsManager;
import android.app.SyncNotedAppOp;
import android.content.Context;
import android.os.Build;
import android.os.IInterface;
import android.text.TextUtils;

import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.core.hook.oem.WhiteLists;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public final class AppOpsHook extends ServiceHookHandler {
    private static String serviceName19 = "appops";

    protected AppOpsHook(Context context, IInterface original) {
        super(context, original, "appops");
    }

    /**
     * Reads a static int field by name through reflection. Any failure, such as a missing field or
     * a non-int type, is swallowed and gives -1.
     */
    public static int getOpConstant(Class opsClass, String name){
        int value = -1;

        try{
            Field f = opsClass.getDeclaredField(name);
            f.setAccessible(true);
            value = f.getInt(null);
        }catch(Exception e){
        }
        return value;
    }

    /** From API 30 note/start calls answer a SyncNotedAppOp that carries the mode. */
    private static Object modeResult(Method method, int mode, Object op) {
        // A List return type gets null instead of a mode; any other return type except
        // SyncNotedAppOp gets the mode boxed as an Integer.
        if (List.class.isAssignableFrom(method.getReturnType())) {
            return null;
        }
        if (!"android.app.SyncNotedAppOp".equals(method.getReturnType().getName())) {
            return Integer.valueOf(mode);
        }
        // An op that is not an Integer is reported as op 0.
        return new SyncNotedAppOp(mode, op instanceof Integer ? (Integer) op : 0, null, null);
    }

    @Override
    protected final boolean shouldInstallHooks() {
        return true;
    }

    @Override
    protected final void installHandlers() {
        // For checkOperation, (1, 0) means an Integer at args[1], the package String at args[2],
        // and the op code to echo at args[0].
        this.handlers.put("checkOperation", new OperationHook(1, 0));
        this.handlers.put("noteOperation", new OperationHook(1, 0));
        this.handlers.put("getOpsForPackage", new OperationHook(0, -1));
        this.handlers.put("setMode", new OperationHook(1, -1));
        // On API 18, start and finish use the checkOperation layout. Later releases shift both
        // positions by one: uid at 2, package at 3, op at 1.
        if (Build.VERSION.SDK_INT == 18) {
            this.handlers.put("startOperation", new OperationHook(1, 0));
            this.handlers.put("finishOperation", new OperationHook(1, 0));
        } else {
            this.handlers.put("startOperation", new OperationHook(2, 1));
            this.handlers.put("finishOperation", new OperationHook(2, 1));
            this.handlers.put("checkPackage", new OperationHook(0, -1));
            this.handlers.put("checkAudioOperation", new OperationHook(2, 0));
            this.handlers.put("noteProxyOperation", new NoteProxyHook(((byte) 0)));
        }
    }

    final class NoteProxyHook extends MethodHook {

        private NoteProxyHook() {}

        NoteProxyHook(byte b) {
            this();
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
            this.setResult(modeResult(method, AppOpsManager.MODE_ALLOWED, args[0]));
            return true;
        }
    }

    final class OperationHook extends MethodHook {
        private int opIndex;
        private int checkIndex;

        public OperationHook(int opIndex, int checkIndex) {
            super();
            this.checkIndex = -1;
            this.opIndex = opIndex;
            this.checkIndex = checkIndex;
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
            boolean ret = true;
            // Only an Integer followed by a String qualifies. Null, shorter or differently typed
            // argument lists fall to the default path, which runs the real call unchanged.
            if ((args != null) && (args.length > this.opIndex + 1) &&
                    (args[this.opIndex] instanceof Integer) && (args[this.opIndex + 1] instanceof String)) {

                String pluginPkg = (String)args[this.opIndex + 1];
                if (LocalPackageService.getInstance().isPluginPackage(pluginPkg)) {
                    // Rewriting comes before the early returns, so the one path that reaches the
                    // service, OP_SYSTEM_ALERT_WINDOW, asks about the host's uid and package.
                    args[this.opIndex] = android.os.Process.myUid();
                    args[this.opIndex + 1] = AltClientImpl.getHostedPackage();
                    // startGms is true when the initial package is outside the GMS list; checkGms
                    // is true when the checked package is inside it.
                    boolean startGms = !WhiteLists.GMS_PKG_LIST.contains(AltClientImpl.getInitPackage());
                    boolean checkGms = WhiteLists.GMS_PKG_LIST.contains(pluginPkg);

                    if (startGms && checkGms){
                        // A GMS package checked from a non-GMS initial package is reported as errored
                        this.setResult(modeResult(method, AppOpsManager.MODE_ERRORED, this.checkIndex >= 0 ? args[this.checkIndex] : null));
                        return ret;
                    }else if (Build.VERSION.SDK_INT >= 23 && this.checkIndex >= 0 && args[this.checkIndex] instanceof Integer) {
                        int checkInt = ((Integer)args[this.checkIndex]).intValue();
                        if (AppOpsHook.getOpConstant(AppOpsManager.class, "OP_SYSTEM_ALERT_WINDOW") == checkInt) {
                            return super.beforeInvoke(receiver, method, args, context);
                        }
                    }
                    this.setResult(modeResult(method, AppOpsManager.MODE_ALLOWED, this.checkIndex >= 0 ? args[this.checkIndex] : null));
                    return ret;
                }else {
                    // A non-plugin package is answered allowed only when it equals the core or
                    // hosted package; TextUtils.equals accepts nulls. Any other package reaches
                    // the real service unchanged.
                    if (TextUtils.equals(AltClientImpl.getCorePackage(), pluginPkg)
                            || TextUtils.equals(AltClientImpl.getHostedPackage(), pluginPkg)) {
                        this.setResult(modeResult(method, AppOpsManager.MODE_ALLOWED, this.checkIndex >= 0 ? args[this.checkIndex] : null));
                        return ret;
                    }
                }
            }

            return super.beforeInvoke(receiver, method, args, context);
        }

    }
}
