package com.melvabex.sandbox.plugin;

import android.os.Bundle;
import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

public final class ParcelableIntMap {
    private boolean enabled = false;
    private Map<String, Integer> values = new HashMap<String, Integer>();
    private Map<String, Integer> overrideValues = null;

    public ParcelableIntMap() {

    }

    private ParcelableIntMap(boolean enabled, Map<String, Integer> map) {
        setEnabled(enabled);
        replaceValues(map);
    }

    private void writeValues(Parcel out) {
        out.writeInt(enabled ? 1 : 0);
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Integer> e : ((overrideValues == null) ? values : overrideValues).entrySet()) {
            bundle.putInt(e.getKey(), e.getValue());
        }
        bundle.writeToParcel(out, 0);
    }

    private void replaceValues(Map<String, Integer> map) {
        values.clear();
        values.putAll(map);
    }

    private void setEnabled(boolean e) {
        enabled = e;
    }

    private boolean isEnabled() {
        return enabled;
    }

    private boolean isDifferent(String key, int value) {
        Integer curValue = values.get(key);
        return (curValue == null || curValue != value);
    }

    private static ParcelableIntMap readValues(Parcel in) {
        ParcelableIntMap map = new ParcelableIntMap();
        map.enabled = in.readInt() != 0;
        Bundle bundle = in.readBundle();
        for (String key : bundle.keySet())
            map.values.put(key, bundle.getInt(key));
        return map;
    }

    private boolean setOverrides(Map<String, Integer> map) {
        overrideValues = map;
        Map<String, Integer> copy = new HashMap<String, Integer>(values);
        boolean match = true;
        {
            for (Map.Entry<String, Integer> e : overrideValues.entrySet()) {
                Integer old = copy.remove(e.getKey());
                if (old == null || old.intValue() != e.getValue()) {
                    Object[] logArgs = {e.getKey(), Integer.toHexString(e.getValue()), old};
                    match = false;
                    break;
                }
            }
            if (match) {
                match = (copy.size() == 0);
            }
        }
        return !match;
    }
}
