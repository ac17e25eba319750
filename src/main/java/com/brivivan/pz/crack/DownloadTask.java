package com.brivivan.pz.crack;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads one file in the background. Progress and the end are reported to the listener on the
 * main thread, so a listener set right after {@link #download} on the main thread sees them all.
 */
public class DownloadTask {

    public interface DownloadListener {
        void onProgress(long done, long total);

        void onFinished(File file);

        void onFailed(Exception error);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile DownloadListener listener;

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void download(final String url, final String destPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File dest = new File(destPath);
                try {
                    fetch(url, dest, DownloadTask.this);
                    post(() -> listener.onFinished(dest));
                } catch (final Exception e) {
                    post(() -> listener.onFailed(e));
                }
            }
        }, "download").start();
    }

    private void post(final Runnable call) {
        mainHandler.post(() -> {
            if (listener != null) {
                call.run();
            }
        });
    }

    /** Copies the body of url into dest, reporting progress to task when given; blocking. */
    static void fetch(String url, File dest, DownloadTask task) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            final long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (task != null) {
                        final long now = done;
                        task.post(() -> task.listener.onProgress(now, total));
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Hex md5 of a file, or null when it can't be read. */
    static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
