/*
 * Holds one service's component name, client process record, process name and pid, set by the
 * private constructor. logDetails gathers the component, client, process name and pid as
 * single-element formatting arguments.
 */
package com.melvabex.sandbox.hook;

import android.content.ComponentName;
import android.os.IBinder;

import com.melvabex.sandbox.s.service.AltActivityManager;

public final class ServiceRecord
{
    /**
     * Only code in this class can create a record.
     */
    private ServiceRecord(AltActivityManager.ProcessRecord client, ComponentName name,
                          String process, int pid)
    {
        this.connection = client;
        this.componentName = name;
        this.processName = process;
        this.pid = pid;
    }

    private ComponentName componentName;
    private ActivityRecord activity;
    private AltActivityManager.ProcessRecord connection;
    private String processName;
    private int pid;
    private int flags;
    private boolean connected;
    private IBinder token;

    public final void logDetails()
    {
        // Only the formatting arguments are built; nothing is written.
        (new Object[1])[0] = componentName;
        (new Object[1])[0] = connection;
        (new Object[1])[0] = processName;
        (new Object[1])[0] = pid;
        (new Object[1])[0] = false;
    }
}
