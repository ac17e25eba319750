/*
 * Wraps one message string for ServiceController so that the call runs on whichever thread or
 * executor later runs this Runnable.
 */
package com.tendcloud.tenddata;

class TaskRunnable implements Runnable {
    final ServiceController host;
    final String message;

    TaskRunnable(final ServiceController host, final String message) {
        this.host = host;
        this.message = message;
    }

    @Override
    public void run() {
        ServiceController.access$3000(this.host, this.message);
    }
}
