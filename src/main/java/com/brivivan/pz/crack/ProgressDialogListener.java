package com.brivivan.pz.crack;

import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Reports a resource release to its screen: moves the progress dialog and, at the end, posts
 * 0 (done), -1 (resource missing) or -2 (bad format) to the handler.
 */
public class ProgressDialogListener {

    public static final int DONE = 0;
    public static final int MISSING = -1;
    public static final int BAD_FORMAT = -2;

    private final ProgressDialog dialog;
    private final Handler handler;

    public ProgressDialogListener(ProgressDialog dialog, Handler handler) {
        this.dialog = dialog;
        this.handler = handler;
    }

    /** Called from any thread; progress runs from 0 to the dialog's max. */
    public void onProgress(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                dialog.setProgress(Math.min(progress, dialog.getMax()));
            }
        });
    }

    public void onResult(int result) {
        handler.sendEmptyMessage(result);
    }
}
