package com.brivivan.pz;

import android.content.Context;

import com.brivivan.pz.crack.ProgressDialogListener;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Releases the plugin APKs in the background: unpacks every entry of each (which checks it
 * against its CRC) and reports progress and the result through the listener.
 */
public class PluginUnzipLoader {

    public PluginUnzipLoader(final Context context, final ProgressDialogListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onResult(unzip(context.getExternalFilesDir(null), listener));
            }
        }, "plugin-unzip").start();
    }

    private static int unzip(File folder, ProgressDialogListener listener) {
        List<ZipFile> zips = new ArrayList<>();
        try {
            int total = 0;
            for (String plugin : BoxLauncher.PLUGINS) {
                File apk = new File(folder, plugin + ".apk");
                if (!apk.isFile()) {
                    return ProgressDialogListener.MISSING;
                }
                ZipFile zip = new ZipFile(apk);
                zips.add(zip);
                total += zip.size();
            }
            byte[] buffer = new byte[8192];
            int done = 0;
            int shown = -1;
            for (ZipFile zip : zips) {
                for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                    try (InputStream in = zip.getInputStream(entries.nextElement())) {
                        while (in.read(buffer) != -1) {
                            // unpacking checks the entry's CRC
                        }
                    }
                    int progress = ++done * 10 / Math.max(total, 1);
                    if (progress != shown) {
                        listener.onProgress(shown = progress);
                    }
                }
            }
            return ProgressDialogListener.DONE;
        } catch (Exception e) {
            return ProgressDialogListener.BAD_FORMAT;
        } finally {
            for (ZipFile zip : zips) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
