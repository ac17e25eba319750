package com.brivivan.pz.crack;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fifo.pz.runn.i3.R;

import java.io.File;

/**
 * Shows a download's progress on the upgrade dialog's download button; when done, checks the
 * file against the md5 the server gave and hands it to the installer, or deletes it.
 */
public class DownloadProgressView implements DownloadTask.DownloadListener {

    private final Context context;
    private final TextView button;
    private final File apk;
    private final String md5;

    public DownloadProgressView(Context context, View dialogView, File apk, String md5) {
        this.context = context;
        this.button = (TextView) dialogView.findViewById(R.id.tv_bottom_down);
        this.apk = apk;
        this.md5 = md5;
    }

    @Override
    public void onProgress(long done, long total) {
        button.setEnabled(false);
        button.setText(context.getString(R.string.box_downloading, total > 0 ? (int) (done * 100 / total) : 0));
    }

    @Override
    public void onFinished(File file) {
        button.setEnabled(true);
        if (!md5.equalsIgnoreCase(DownloadTask.md5(file))) {
            file.delete();
            button.setText(R.string.box_download_md5_error);
            return;
        }
        button.setText(R.string.box_download_finish);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageUtils2.installApk(context, apk.getAbsolutePath());
            }
        });
        PackageUtils2.installApk(context, apk.getAbsolutePath());
    }

    @Override
    public void onFailed(Exception error) {
        button.setEnabled(true);
        button.setText(R.string.box_download_failed);
    }
}
