package com.melvabex.sandbox.c.proxy;

import android.app.Activity;

/**
 * Stub activity of each process slot: ActivityProxy$P<n> runs in process :P<n>. Its intent carries
 * the virtual activity (IntentMaker.createActivityProxyIntent).
 */
public class ActivityProxy extends Activity {

    public static class P0 extends ActivityProxy {
    }

    public static class P1 extends ActivityProxy {
    }

    public static class P2 extends ActivityProxy {
    }

    public static class P3 extends ActivityProxy {
    }

    public static class P4 extends ActivityProxy {
    }

    public static class P5 extends ActivityProxy {
    }

    public static class P6 extends ActivityProxy {
    }

    public static class P7 extends ActivityProxy {
    }

    public static class P8 extends ActivityProxy {
    }

    public static class P9 extends ActivityProxy {
    }

    public static class P10 extends ActivityProxy {
    }

    public static class P11 extends ActivityProxy {
    }

    public static class P12 extends ActivityProxy {
    }

    public static class P13 extends ActivityProxy {
    }

    public static class P14 extends ActivityProxy {
    }

    public static class P15 extends ActivityProxy {
    }

    public static class P16 extends ActivityProxy {
    }

    public static class P17 extends ActivityProxy {
    }

    public static class P18 extends ActivityProxy {
    }

    public static class P19 extends ActivityProxy {
    }

    public static class P20 extends ActivityProxy {
    }

    public static class P21 extends ActivityProxy {
    }

    public static class P22 extends ActivityProxy {
    }

    public static class P23 extends ActivityProxy {
    }

    public static class P24 extends ActivityProxy {
    }

    public static class P25 extends ActivityProxy {
    }
}
