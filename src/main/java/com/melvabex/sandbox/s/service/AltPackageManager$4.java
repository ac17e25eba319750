package com.melvabex.sandbox.s.service;

import java.util.Comparator;

// Orders packages by install time, newest first.
final class PackageInstallTimeDescComparator implements Comparator<AltPackage> {
    @Override
    public int compare(AltPackage ao, AltPackage bo) {
        // The reverse of the ascending order: the larger install time sorts first, and equal times
        // return 0.
        final long av = ao.installTime;
        final long bv = bo.installTime;
        if (av > bv) {
            return -1;
        }
        if (av == bv) {
            return 0;
        }
        return 1;
    }
}
