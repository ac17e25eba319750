/*
 * Declares DialogProxy as a subclass of ActivityProxy, with twenty-six empty static subclasses of
 * it nested inside, P0 through P25. None of them adds fields or methods, so each nested class
 * behaves exactly like ActivityProxy and differs only by its class name.
 */
package com.melvabex.sandbox.c.proxy;

// Placeholder subclasses used as stub components for dialog-style activities.
public class DialogProxy extends ActivityProxy {
    /**
     * Each Pn is a separate class, so each can be named as its own component while all of them
     * share one implementation.
     */
    public static class P0 extends DialogProxy {
    }

    public static class P1 extends DialogProxy {
    }

    public static class P2 extends DialogProxy {
    }

    public static class P3 extends DialogProxy {
    }

    public static class P4 extends DialogProxy {
    }

    public static class P5 extends DialogProxy {
    }

    public static class P6 extends DialogProxy {
    }

    public static class P7 extends DialogProxy {
    }

    public static class P8 extends DialogProxy {
    }

    public static class P9 extends DialogProxy {
    }

    public static class P10 extends DialogProxy {
    }

    public static class P11 extends DialogProxy {
    }

    public static class P12 extends DialogProxy {
    }

    public static class P13 extends DialogProxy {
    }

    public static class P14 extends DialogProxy {
    }

    public static class P15 extends DialogProxy {
    }

    public static class P16 extends DialogProxy {
    }

    public static class P17 extends DialogProxy {
    }

    public static class P18 extends DialogProxy {
    }

    public static class P19 extends DialogProxy {
    }

    public static class P20 extends DialogProxy {
    }

    public static class P21 extends DialogProxy {
    }

    public static class P22 extends DialogProxy {
    }

    public static class P23 extends DialogProxy {
    }

    public static class P24 extends DialogProxy {
    }

    public static class P25 extends DialogProxy {
    }
}
