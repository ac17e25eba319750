package com.melvabex.sandbox.s.packageinstaller;

/**
 * Checks for the installer's descriptor reads and writes.
 */
final class SessionIo {
    private SessionIo() {
    }

    static void checkCount(int count) {
        if (count < 0) {
            throw new IllegalArgumentException("count < 0: " + count);
        }
    }
}
