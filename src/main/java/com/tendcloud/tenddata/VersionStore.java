/*
 * Stores short text values in app-private files and reads them back, optionally from another
 * installed package's files, so one package can read what another wrote. readVersionCode reads the
 * version file and parses it as an int, while putCodeContent and writeProcessInfo write to fixed
 * file names through writeFile. Every failure is swallowed: reads then return null and writes do
 * nothing.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

class VersionStore {
    private static final String LOG_TAG = "PushLog";

    /**
     * Passing a null or empty packageName reads this app's own file. The method returns 0 when the
     * file is missing or empty, and content that is not a number makes Integer.parseInt throw
     * NumberFormatException here.
     */
    public static int readVersionCode(Context context, String packageName) {
        String version = readFile(context, packageName, "talkingdata_app_version_preferences_file");
        if (!TextUtils.isEmpty(version)) {
            return Integer.parseInt(version);
        }
        return 0;
    }

    public static void writeFile(Context context, String fileName, String content) {
        try {
            // world-readable, so other packages can read it; from N that mode throws, so the file
            // is private there
            FileOutputStream outputStream = context.openFileOutput(fileName,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE);
            outputStream.write(content.getBytes());
            outputStream.close();
            return;
        } catch (Throwable e) {
        }
    }

    public static String readFile(Context context, String packageName, String fileName) {
        String content = null;
        try {
            // read the file from another package's private files when a package is given
            if (!TextUtils.isEmpty(packageName)) {
                context = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            }
            File file = context.getFileStreamPath(fileName);
            if ((file != null) && (file.exists())) {
                FileInputStream inputStream = context.openFileInput(fileName);
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();
                // Decodes with the platform default charset, the same one getBytes() uses in
                // writeFile.
                content = new String(buffer);
            }
        } catch (Throwable e) {
        }
        return content;
    }

    public static void writeProcessInfo(Context context, String processInfo) {
        writeFile(context, "talkingdata_app_process_preferences_file", processInfo);
    }

    public static void putCodeContent(Context context) {
        // Writes the version code as the text "26", so readVersionCode on this package then
        // returns 26.
        writeFile(context, "talkingdata_app_version_preferences_file", "26");
    }
}
