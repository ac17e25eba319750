package com.melvabex.sandbox.s.service;

import java.util.Comparator;

// Orders packages by install time, oldest first.
final class PackageInstallTimeAscComparator implements Comparator<AltPackage> {
    @Override
    public int compare(AltPackage ao, AltPackage bo) {
        // Compares the values instead of subtracting them, because a long difference may overflow
        // or not fit the int result.
        final long av = ao.installTime;
        final long bv = bo.installTime;
        if (av > bv) {
            return 1;
        }
        if (av == bv) {
            return 0;
        }
        return -1;
    }
}
