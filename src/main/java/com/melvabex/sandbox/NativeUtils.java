package com.melvabex.sandbox;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Process;

import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.c.client.AltClientImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The engine's file, signal and path helpers, written in Java (no native library exists).
 * nativeGetFuncPtr, nativePrepareCrashReport and nativeCrashReport are STAND-INS: they stand for
 * native code (function pointers, the native crash handshake) that Java cannot do, and do nothing.
 */
public final class NativeUtils {

    private NativeUtils() {
    }

    /** Removes the folder tree (or file) at path; symbolic links are removed, not followed. */
    public static void nativeRmDir(String path) {
        if (path != null) {
            rm(new File(path));
        }
    }

    private static void rm(File file) {
        if (!Files.isSymbolicLink(file.toPath())) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    rm(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Walks dir and reports the total size of its files as onResult(1, size). Every
     * cancelCheckThreshold() files it asks isCancled() and stops without a result when it is true.
     */
    public static void nativeScanFolder(NativeObserver observer, String dir) {
        long size = 0;
        int count = 0;
        int threshold = Math.max(1, observer.cancelCheckThreshold());
        Deque<File> pending = new ArrayDeque<>();
        pending.push(new File(dir));
        while (!pending.isEmpty()) {
            File file = pending.pop();
            if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        pending.push(child);
                    }
                }
            } else if (file.isFile()) {
                size += file.length();
                if (++count % threshold == 0 && observer.isCancled()) {
                    return;
                }
            }
        }
        observer.onResult(1, size);
    }

    public static int nativeSendSignal(int pid, int signal) {
        Process.sendSignal(pid, signal);
        return 0;
    }

    /**
     * Ends the processes of this app's uid that are not app processes of it (left behind by
     * sandboxed apps); with all false only those whose parent is gone (reparented to init).
     */
    public static void nativeKillOrphans(boolean all) {
        ActivityManager am = (ActivityManager) AltApplication.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        Set<Integer> appPids = new HashSet<>();
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo info : procs) {
                appPids.add(info.pid);
            }
        }
        File[] entries = new File("/proc").listFiles();
        if (entries == null) {
            return;
        }
        for (File entry : entries) {
            int pid;
            try {
                pid = Integer.parseInt(entry.getName());
            } catch (NumberFormatException e) {
                continue;
            }
            if (pid == Process.myPid() || appPids.contains(pid)) {
                continue;
            }
            int uid = -1;
            int ppid = -1;
            try {
                for (String line : Files.readAllLines(new File(entry, "status").toPath())) {
                    if (line.startsWith("Uid:")) {
                        uid = Integer.parseInt(line.split("\\s+")[1]);
                    } else if (line.startsWith("PPid:")) {
                        ppid = Integer.parseInt(line.split("\\s+")[1]);
                    }
                }
            } catch (IOException | RuntimeException e) {
                continue;
            }
            if (uid == Process.myUid() && (all || ppid == 1)) {
                Process.killProcess(pid);
            }
        }
    }

    /** A virtual app's own path (its /data/data or external Android/data folder) to its sandbox path. */
    public static String resolvePath(String path) {
        return mapPath(path, false);
    }

    /** The reverse of resolvePath, for MediaStore _data values. */
    public static String redirectMediaPath(String path) {
        return mapPath(path, true);
    }

    private static String mapPath(String path, boolean toOwn) {
        if (path == null || AltClientImpl.getInstance() == null || AltClientImpl.getVuid() < 0) {
            return path;
        }
        int vuid = AltClientImpl.getVuid();
        String pkg = AltClientImpl.getHostedPackage();
        String external = Environment.getExternalStorageDirectory().getPath();
        String[][] pairs = {
                {"/data/data/" + pkg, LocalPackageService.getRootDataPath(vuid, pkg, false)},
                {"/data/user/0/" + pkg, LocalPackageService.getRootDataPath(vuid, pkg, false)},
                {external + "/Android/data/" + pkg, trimSlash(LocalPackageService.getExternalStorageRootDataAppPath(vuid, pkg))},
        };
        for (String[] pair : pairs) {
            String from = pair[toOwn ? 1 : 0];
            if (path.equals(from) || path.startsWith(from + "/")) {
                return pair[toOwn ? 0 : 1] + path.substring(from.length());
            }
        }
        return path;
    }

    private static String trimSlash(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /** False: the native path redirection that would serve the app's original APK path does not exist. */
    public static boolean isInitialized() {
        return false;
    }

    /** Stand-in: native function pointers cannot be had from Java; no pointer (0). */
    public static int nativeGetFuncPtr(int address, int offset) {
        return 0;
    }

    /** Stand-in: the native crash handshake; not handled. */
    public static boolean nativePrepareCrashReport(int pid, int tid) {
        return false;
    }

    /** Stand-in: the native crash report; nothing to do without the native side. */
    public static void nativeCrashReport(int pid, int tid, int code, int data) {
    }
}
