/*
 * Value key that identifies a component by vuid, package name, job id and class name, for use in
 * hash-based maps and sets. Equality compares all four fields, and string fields may be null.
 */
package com.melvabex.sandbox.s.service;

import android.text.TextUtils;

final class ComponentKey {
    public int vuid;
    public String packageName;
    public int jobId;
    public String className;

    public ComponentKey(int vui, String packageName, int jobId, String className) {
        this.vuid = vui;
        this.packageName = packageName;
        this.jobId = jobId;
        this.className = className;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof ComponentKey) {
            ComponentKey componentKey = (ComponentKey) o;
            // Two keys whose package names are both null count as equal, because TextUtils.equals
            // treats two nulls as equal.
            return vuid == componentKey.vuid &&
                    jobId == componentKey.jobId &&
                    TextUtils.equals(packageName, componentKey.packageName) &&
                    TextUtils.equals(className, componentKey.className);
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // The hash is the plain sum of the fields, skipping null strings, so keys that are equal
        // always get the same hash. For example, vuid 10, jobId 3 and both names null give 13.
        int code = vuid + jobId;
        if (packageName != null) {
            code += packageName.hashCode();
        }

        if (className != null) {
            code += className.hashCode();
        }

        return code;
    }
}
