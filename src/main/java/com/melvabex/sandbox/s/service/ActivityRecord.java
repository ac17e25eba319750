/*
 * Holds one activity's flags, label resource, name, launch mode and intent, along with a list of
 * provider proxies; dump walks that list only when its buffer argument is null.
 */
package com.melvabex.sandbox.s.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;

import com.melvabex.sandbox.c.proxy.ProviderProxy;

import java.util.ArrayList;
import java.util.List;

public final class ActivityRecord {
    private int flags;
    private int labelRes;
    private List<ProviderProxy> providers;
    private String name;
    private int launchMode;
    private Intent intent;
    private TypedArray attributes;
    private Context context;

    private ActivityRecord(){}

    /**
     * Only this constructor creates the providers list; an instance built by the no-argument
     * constructor has null providers, and attributes and context stay null in both cases.
     */
    private ActivityRecord(int flags, int labelRes, String name, int launchMode, Intent intent) {
        this.flags = flags;
        this.labelRes = labelRes;
        this.name = name;
        this.launchMode = launchMode;
        this.intent = intent;
        this.providers = new ArrayList<>();
    }

    /**
     * Writes nothing to buffer.
     */
    public final void dump(StringBuffer buffer) {
        if(buffer == null) {
            int index;
            for(index = 0; index < this.providers.size(); ++index) {
                ProviderProxy record = this.providers.get(index);
            }
        }
    }
}
