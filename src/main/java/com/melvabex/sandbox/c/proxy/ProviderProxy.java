/*
 * Holds one record of process and component data: an ActivityRecord, a binder token, an
 * AltActivityManager.ProcessRecord, the component name, and the process name, pid and uid. All
 * fields are public and mutable, and nothing here synchronizes them, so threads that share an
 * instance must coordinate access themselves. The file also nests twenty-six empty subclasses of
 * ContentProviderProxy, P0 through P25. They do not extend ProviderProxy and differ only by class
 * name.
 */
package com.melvabex.sandbox.c.proxy;

import android.content.ComponentName;
import android.os.IBinder;

import com.melvabex.sandbox.plugin.ActivityRecord;
import com.melvabex.sandbox.s.service.AltActivityManager;

public final class ProviderProxy {
    public ActivityRecord appThread;
    public IBinder token;
    public AltActivityManager.ProcessRecord processRecord;
    public ComponentName component;
    public String processName;
    public int pid;
    public int uid;
    /**
     * Neither constructor sets this, so it starts false until a caller assigns it.
     */
    public boolean started;

    /**
     * Leaves every reference field null, pid and uid at zero and started false, so callers must
     * fill the fields directly.
     */
    public ProviderProxy() {
    }

    /**
     * Copies each argument into its matching field, with the first argument going into appThread.
     * started is not a parameter, so it stays false.
     */
    public ProviderProxy(ActivityRecord 远程调用, AltActivityManager.ProcessRecord processRecord, ComponentName component, IBinder token, String processName, int pid, int uid) {
        appThread = 远程调用;
        this.token = token;
        this.processRecord = processRecord;
        this.component = component;
        this.processName = processName;
        this.pid = pid;
        this.uid = uid;
    }


    // Placeholder subclasses used as stub content provider components.
    public static class P0 extends ContentProviderProxy {
    }

    public static class P1 extends ContentProviderProxy {
    }

    public static class P2 extends ContentProviderProxy {
    }

    public static class P3 extends ContentProviderProxy {
    }

    public static class P4 extends ContentProviderProxy {
    }

    public static class P5 extends ContentProviderProxy {
    }

    public static class P6 extends ContentProviderProxy {
    }

    public static class P7 extends ContentProviderProxy {
    }

    public static class P8 extends ContentProviderProxy {
    }

    public static class P9 extends ContentProviderProxy {
    }

    public static class P10 extends ContentProviderProxy {
    }

    public static class P11 extends ContentProviderProxy {
    }

    public static class P12 extends ContentProviderProxy {
    }

    public static class P13 extends ContentProviderProxy {
    }

    public static class P14 extends ContentProviderProxy {
    }

    public static class P15 extends ContentProviderProxy {
    }

    public static class P16 extends ContentProviderProxy {
    }

    public static class P17 extends ContentProviderProxy {
    }

    public static class P18 extends ContentProviderProxy {
    }

    public static class P19 extends ContentProviderProxy {
    }

    public static class P20 extends ContentProviderProxy {
    }

    public static class P21 extends ContentProviderProxy {
    }

    public static class P22 extends ContentProviderProxy {
    }

    public static class P23 extends ContentProviderProxy {
    }

    public static class P24 extends ContentProviderProxy {
    }

    public static class P25 extends ContentProviderProxy {
    }
}
