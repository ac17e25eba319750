/*
 * Declares two cancellation queries and onResult, which receives an int op and a long value.
 */
package com.melvabex.sandbox;

public interface NativeObserver {

    int cancelCheckThreshold();

    boolean isCancled();

    void onResult(int op, long val);

}
