/*
 * Nests twenty-six empty static classes, P0 through P25, each extending PackageStatsRequest rather
 * than ServiceProxy. ServiceProxy itself declares no fields, methods or superclass. The nested
 * classes add nothing, so each behaves exactly like PackageStatsRequest and differs only by name.
 */
package com.melvabex.sandbox.c.proxy;

// Placeholder subclasses used as stub service components.
public class ServiceProxy {
    /**
     * Because P0 is static, it can be created without a ServiceProxy instance; the outer class
     * serves only as a namespace for the numbered classes.
     */
    public static class P0 extends PackageStatsRequest {
    }

    public static class P1 extends PackageStatsRequest {
    }

    public static class P2 extends PackageStatsRequest {
    }

    public static class P3 extends PackageStatsRequest {
    }

    public static class P4 extends PackageStatsRequest {
    }

    public static class P5 extends PackageStatsRequest {
    }

    public static class P6 extends PackageStatsRequest {
    }

    public static class P7 extends PackageStatsRequest {
    }

    public static class P8 extends PackageStatsRequest {
    }

    public static class P9 extends PackageStatsRequest {
    }

    public static class P10 extends PackageStatsRequest {
    }

    public static class P11 extends PackageStatsRequest {
    }

    public static class P12 extends PackageStatsRequest {
    }

    public static class P13 extends PackageStatsRequest {
    }

    public static class P14 extends PackageStatsRequest {
    }

    public static class P15 extends PackageStatsRequest {
    }

    public static class P16 extends PackageStatsRequest {
    }

    public static class P17 extends PackageStatsRequest {
    }

    public static class P18 extends PackageStatsRequest {
    }

    public static class P19 extends PackageStatsRequest {
    }

    public static class P20 extends PackageStatsRequest {
    }

    public static class P21 extends PackageStatsRequest {
    }

    public static class P22 extends PackageStatsRequest {
    }

    public static class P23 extends PackageStatsRequest {
    }

    public static class P24 extends PackageStatsRequest {
    }

    public static class P25 extends PackageStatsRequest {
    }
}
