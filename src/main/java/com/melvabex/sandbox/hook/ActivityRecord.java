/*
 * Holds one launched activity's process id, flags, package name, launch mode, intent and provider
 * proxies, all set once by the private constructor. launchModeName turns a launch-mode int into a
 * readable label for dump. When out is null, dump gathers each field and each provider's
 * component, process record, process name and uid as single-element formatting arguments.
 */
package com.melvabex.sandbox.hook;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.melvabex.sandbox.c.proxy.ProviderProxy;

import java.util.ArrayList;
import java.util.List;

public final class ActivityRecord
{
    /**
     * Only code in this class can create a record. The provider list always starts empty, so a
     * fresh record reports a provider count of zero.
     */
    private ActivityRecord(int process, int flags, String packageName, int mode, Intent intent)
    {
        this.processId = process;
        this.flags = flags;
        this.name = packageName;
        this.launchMode = mode;
        this.intent = intent;
        this.providers = new ArrayList<ProviderProxy>();
    }

    private int processId;
    private int flags;
    private String name;
    private int launchMode;
    /**
     * dump reads size() and each entry's component, processRecord, processName and uid.
     */
    private List<ProviderProxy> providers;
    private Intent intent;

    /**
     * Any value other than the four cases below, including negatives, gives "Unknown", never
     * null.
     */
    private static String launchModeName(int mode)
    {
        String result = null;
        // Each case is an ActivityInfo launch-mode constant; for example, LAUNCH_SINGLE_TASK gives
        // "SingleTask".
        switch (mode)
        {
            case ActivityInfo.LAUNCH_MULTIPLE:
                result = "Standard";
                break;
            case ActivityInfo.LAUNCH_SINGLE_TOP:
                result = "SingleTop";
                break;
            case ActivityInfo.LAUNCH_SINGLE_TASK:
                result = "SingleTask";
                break;
            case ActivityInfo.LAUNCH_SINGLE_INSTANCE:
                result = "SingleInstance";
                break;
            default:
                result = "Unknown";
                break;
        }
        return result;
    }

    private void dump(final StringBuffer out)
    {
        // Only the formatting arguments are built; nothing is written.
        if (out == null)
        {
            (new Object[1])[0] = flags;
            (new Object[1])[0] = processId;
            (new Object[1])[0] = name;
            (new Object[1])[0] = launchModeName(launchMode);
            (new Object[1])[0] = intent;
            (new Object[1])[0] = providers.size();
            // The loop walks providers by index so each entry's position j is gathered with its
            // fields. An empty list skips the loop.
            for (int j = 0; j < providers.size(); j++)
            {
                (new Object[1])[0] = j;
                ProviderProxy provider = providers.get(j);
                (new Object[1])[0] = provider.component;
                (new Object[1])[0] = provider.processRecord;
                (new Object[1])[0] = provider.processName;
                (new Object[1])[0] = provider.uid;
                (new Object[1])[0] = false;
            }
        }
    }
}
