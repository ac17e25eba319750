/*
 * Holds two separate groups of state, each filled by its own private constructor. The context
 * constructor looks up the device's IMEI, Android ID, Wi-Fi address, Bluetooth address and SIM
 * serial and stores each one in its own set. The process constructor records pid, uid, process
 * name, launch mode and intent, and starts with an empty provider list. A field group that its
 * constructor does not touch keeps its Java default.
 */
package com.melvabex.sandbox.s.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.melvabex.sandbox.c.proxy.ProviderProxy;
import com.melvabex.sandbox.utilities.MyUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceIdentity {
    private AltPackageManager packageManager;
    private Context context;
    private TypedArray typedArray;

    /**
     * Each set holds at most one value after construction, and a lookup that returned nothing
     * leaves its set empty.
     */
    private Set<String> imeiSet;
    private Set<String> androidIdSet;
    private Set<String> wifiAddressSet;
    private Set<String> btAddressSet;
    private Set<String> simSerialSet;

    private DeviceIdentity(Context context) {
        imeiSet = new HashSet<>();
        androidIdSet = new HashSet<>();
        wifiAddressSet = new HashSet<>();
        btAddressSet = new HashSet<>();
        simSerialSet = new HashSet<>();

        // TextUtils.isEmpty rejects both null and empty results, so a failed lookup is never
        // stored.
        String imei = MyUtils.getImei(context);
        if (!TextUtils.isEmpty(imei)) {
            imeiSet.add(imei);
        }

        String androidId = MyUtils.getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            androidIdSet.add(androidId);
        }

        String wifiMac = MyUtils.getWifiAddress(context);
        if (!TextUtils.isEmpty(wifiMac)) {
            wifiAddressSet.add(wifiMac);
        }

        // Unlike the other lookups, the Bluetooth address is read without the context.
        String btMac = MyUtils.getBTAddress();
        if (!TextUtils.isEmpty(btMac)) {
            btAddressSet.add(btMac);
        }

        String simSerial = MyUtils.getSimSerialNumber(context);
        if (!TextUtils.isEmpty(simSerial)) {
            simSerialSet.add(simSerial);
        }
    }

    public int pid;
    public int uid;
    public String processName;
    public int launchMode;
    public Intent intent;
    public List<ProviderProxy> providers;

    /**
     * providers starts as an empty ArrayList here, so in this form it is never null.
     */
    private DeviceIdentity(int pid, int uid, String processName, int launchMode, Intent intent) {
        this.pid = pid;
        this.uid = uid;
        this.processName = processName;
        this.launchMode = launchMode;
        this.intent = intent;
        this.providers = new ArrayList<>();
    }

    /**
     * Leaves every field at its default, so both the sets and providers are null in an instance
     * built this way.
     */
    private DeviceIdentity() {
    }

    /**
     * Writes nothing to sb. When sb is null it walks providers, which must then be non-null, and
     * only the process constructor sets it.
     */
    public void dump(StringBuffer sb) {

        if (sb == null) {
            for (int i = 0; i < providers.size(); ++i) {
                final ProviderProxy p = providers.get(i);
            }
        }
    }
}
