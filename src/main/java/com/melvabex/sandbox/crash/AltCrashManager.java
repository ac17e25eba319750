/*
 * Collects crash logs for sandboxed apps through two paths. A DebuggerThread listens on a local
 * socket named sandbox_debuggerd for native crash notices, while saveLog and requestSaveLog queue
 * CrashRecords onto a "crashthread" HandlerThread that is created on demand. CrashHandler writes
 * each record: it dumps logcat into a temp file, appends the crash details and activity stack,
 * rotates old logs and renames the temp file into the package's log folder. It then reports the
 * result code to the weakly held callbacks. initService must supply the AltActivityManager before
 * crashes arrive, and the worker quits itself 5 s after its save queue drains.
 */
package com.melvabex.sandbox.crash;

import android.content.Context;
import android.net.Credentials;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.plugin.PluginHelper;
import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.IUICallBack;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AltCrashManager {
    private static AltCrashManager instance;

    /**
     * Rotation threshold: when a package folder already holds 5 or more entries, writeCrashLog
     * deletes the one with the smallest name before adding the new log, and it deletes only one
     * file per write.
     */
    private static final int MAX_LOG_FILES = 5;
    /**
     * Milliseconds that must pass since a package's last successful log before a non-forced
     * saveLog queues another; a crash 4000 ms after the previous log is dropped without notifying
     * anyone.
     */
    private static final int MIN_SAVE_INTERVAL = 10000;

    /**
     * Result codes passed to SaveLogCallBack; writeCrashLog returns 0 on success and one of these
     * distinct negative values otherwise.
     */
    private static int ERR_EMPTY_NAME = -1;
    private static int ERR_NO_STORAGE = -2;
    private static int ERR_WRITE_FAILED = -3;
    private static int ERR_NO_TEMP_FILE = -4;

    private Context context;
    private DebuggerThread debuggerThread;
    private HandlerThread handlerThread;
    private Handler handler;
    private AltActivityManager activityManager;

    private static final int MSG_SAVE_LOG = 1;
    private static final int MSG_QUIT = 2;

    /**
     * Holding callbacks as weak references means registration does not keep listeners alive;
     * cleared entries are pruned in notifyCallbacks and removeCallBack, and all access locks the
     * set itself.
     */
    private Set<WeakReference<SaveLogCallBack>> callbacks;

    /**
     * Maps a package name to the wall-clock time of its last successful write; it is written on
     * the crash thread and read in saveLog for throttling.
     */
    private Map<String, Long> logTimes;
    private static int sequence = 0;

    public interface SaveLogCallBack {
        void saveLogCallBack(String pkgName, int errorCode);
    }

    /**
     * Runs on the crashthread looper and handles save and quit messages one at a time, in queue
     * order.
     */
    final class CrashHandler extends Handler {
        private AltCrashManager owner;

        public CrashHandler(Looper looper) {
            super(looper);
            owner = AltCrashManager.this;
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // Quits only if no save is pending; it holds the same class lock as saveLog, so
                // saveLog either finds the thread alive and cancels this quit, or finds null and
                // starts a new thread.
                case MSG_QUIT:
                    synchronized (AltCrashManager.class) {
                        if (!hasMessages(MSG_SAVE_LOG)) {
                            removeMessages(MSG_QUIT);
                            owner.handlerThread.quit();
                            owner.handlerThread = null;
                            owner.handler = null;
                        }
                    }
                    break;

                case MSG_SAVE_LOG:
                    // Writes the log on this thread, then passes its result code to every live
                    // callback.
                    owner.notifyCallbacks(((CrashRecord) message.obj).packageName, owner.writeCrashLog((CrashRecord) message.obj));
                    // When this was the last queued save, a quit is scheduled 5000 ms later,
                    // replacing any earlier one, so a burst of saves reuses the same thread.
                    if (!hasMessages(MSG_SAVE_LOG)) {
                        removeMessages(MSG_QUIT);
                        sendEmptyMessageDelayed(MSG_QUIT, 5000);
                    }
                    break;
            }
        }
    }

    public final class DebuggerThread extends Thread {
        private AltCrashManager owner;
        private boolean running;
        private LocalServerSocket serverSocket;

        public DebuggerThread() {
            super();
            this.running = true;
            this.owner = AltCrashManager.this;
            setName("sandbox_debuggerd");
        }

        /**
         * Only clears the flag; the loop checks it after accept returns, so a blocked accept keeps
         * waiting until the next connection arrives.
         */
        private void stopServer() {
            this.running = false;
        }

        @Override
        public final void run() {
            super.run();
            try {
                // If binding fails, running is cleared so the loop is skipped and serverSocket
                // stays null, which the close step checks.
                this.serverSocket = new LocalServerSocket("sandbox_debuggerd");
            } catch (IOException e) {
                e.printStackTrace();
                this.running = false;
            }
            while (this.running) {
                try {
                    AltActivityManager.ProcessRecord record = null;
                    LocalSocket socket = this.serverSocket.accept();
                    // The pid comes from the socket's peer credentials, not from the payload.
                    Credentials peerCredentials = socket.getPeerCredentials();
                    // request header: three ints in native byte order, the first being the crashed thread id
                    byte[] header = new byte[12];
                    ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.nativeOrder());
                    InputStream inputStream = socket.getInputStream();
                    // One read call; if fewer than 12 bytes arrive, the remaining fields read as 0
                    // from the zeroed array.
                    inputStream.read(header);
                    int tid = buffer.getInt();
                    int reportCode = buffer.getInt();
                    int reportData = buffer.getInt();
                    boolean handled = false;
                    // The task directory exists only while that thread lives in that process, so a
                    // tid outside the peer pid leaves handled false; pid 1234 with tid 1240 checks
                    // /proc/1234/task/1240.
                    File file = new File(String.format(Locale.ENGLISH, "/proc/%d/task/%d", new Object[]{Integer.valueOf(peerCredentials.getPid()), Integer.valueOf(tid)}));
                    if (file.exists()) {
                        record = this.owner.activityManager.findProcessRecordByPid(peerCredentials.getPid());
                        // A native report is prepared only for processes the manager knows that
                        // also have an initial package.
                        if (!(record == null || record.initPackage == null)) {
                            handled = NativeUtils.nativePrepareCrashReport(peerCredentials.getPid(), tid);
                        }
                    }
                    try {
                        // The one-byte reply is sent whether or not the crash was handled, and the
                        // socket is closed before the reporting below runs.
                        socket.getOutputStream().write(0);
                    } catch (Exception e) {
                    }
                    socket.close();
                    if (handled) {
                        NativeUtils.nativeCrashReport(peerCredentials.getPid(), tid, reportCode, reportData);
                        boolean currentOnTop = this.owner.activityManager.currentOnTop(peerCredentials.getPid());
                        // Saves with no delay and no extra info; currentOnTop is stored as the
                        // record's hasActivity, and the save is still subject to the interval
                        // throttle.
                        this.owner.saveLog(record.vuid, record.initPackage, null, 0, currentOnTop);

                        IUICallBack uiCallBack = AltActivityManager.getUICallBack();
                        if (uiCallBack != null) {
                            uiCallBack.reportThirdAppCrash(record.initPackage, currentOnTop);
                        }

                        // The crash count is keyed by this process's AltClientImpl.getVuid(), not
                        // by record.vuid.
                        PluginHelper.increaseCrashRecord(AltClientImpl.getVuid(), record.initPackage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (this.serverSocket != null) {
                try {
                    this.serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts the listener at once, so the socket server runs from the first getInstance call,
     * while activityManager stays null until initService.
     */
    private AltCrashManager(Context context) {
        this.context = context;
        this.logTimes = new HashMap();
        this.debuggerThread = new DebuggerThread();
        this.callbacks = new HashSet();
        this.debuggerThread.start();
    }

    /**
     * Runs on the crash thread and checks, in order: empty name, storage not mounted, temp file
     * unavailable, then any Throwable raised while writing.
     */
    private int writeCrashLog(CrashRecord record) {
        int ret;
        if (TextUtils.isEmpty(record.packageName)) {
            ret = ERR_EMPTY_NAME;
        } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            int writeError = 0;
            File crashLogDir = getCrashLogDir(this.context, record.packageName);
            if (!crashLogDir.exists()) {
                crashLogDir.mkdirs();
            }
            // The temp file is created in the shared log folder rather than the package folder, so
            // the rotation count below does not include it.
            File crashLogTempFile = getCrashLogTempFile(this.context);
            if (crashLogTempFile == null || !crashLogTempFile.exists()) {
                ret = ERR_NO_TEMP_FILE;
            } else {
                Runtime runtime;
                FileWriter fileWriter;
                try {
                    // The timestamp is taken before the optional sleep, so the written crash time
                    // is when writing began, not after the delay.
                    long currentTimeMillis = System.currentTimeMillis();
                    if (record.delayMillis > 0) {
                        Thread.sleep((long) record.delayMillis);
                    }
                    runtime = Runtime.getRuntime();
                    // waitFor blocks until logcat has dumped the last 1000 main-buffer lines into
                    // the temp file, which must finish before the append writer opens it.
                    runtime.exec("logcat -v threadtime -d -b main -t 1000 -f " + crashLogTempFile.getAbsolutePath()).waitFor();
                    // Opened in append mode so the crash section follows the logcat dump instead
                    // of replacing it.
                    fileWriter = new FileWriter(crashLogTempFile.getAbsolutePath(), true);
                    PrintWriter printWriter = new PrintWriter(fileWriter);
                    printWriter.write("\n\n--------crash info start-------\n");
                    printWriter.write("crash vuid=" + record.uid + "\n");
                    printWriter.write("crash did=" + this.activityManager.getDeviceId() + "\n");
                    printWriter.write("crash hasactivity=" + record.hasActivity + "\n");
                    printWriter.write("crash time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(currentTimeMillis)) + "\n");
                    if (record.extraInfo != null) {
                        printWriter.append(record.extraInfo);
                    }
                    printWriter.write("--------crash info end-------\n");

                    if (record.activityStack != null) {
                        printWriter.write("\n--------activity stack start-------\n");
                        printWriter.write(record.activityStack);
                        printWriter.write("--------activity stack end-------\n");
                    }

                    printWriter.flush();
                    printWriter.close();

                    // Log names embed a zero-padded timestamp, so the lexicographically smallest
                    // name is the oldest log.
                    File[] logFiles = crashLogDir.listFiles();
                    if (logFiles != null && logFiles.length >= MAX_LOG_FILES) {
                        File oldest = null;
                        for (File candidate : logFiles) {
                            if (oldest == null || oldest.getName().compareTo(candidate.getName()) > 0) {
                                oldest = candidate;
                            }
                        }
                        if (oldest != null) {
                            oldest.delete();
                        }
                    }
                    // The name uses a fresh Date, so it can differ from the crash time above by
                    // the delay plus the logcat run.
                    File logFile = new File(crashLogDir, "log_" + new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format(new Date()));
                    if (!logFile.exists()) {
                        logFile.createNewFile();
                    }
                    // logTimes is updated only on this success path, so a failed write does not
                    // throttle later saves.
                    crashLogTempFile.renameTo(logFile);
                    this.logTimes.put(record.packageName, System.currentTimeMillis());
                } catch (Throwable e) {
                    e.printStackTrace();
                    writeError = 1;
                }

                // On failure the temp file is deleted so leftovers do not pile up in the log
                // folder.
                if (writeError != 0) {
                    crashLogTempFile.delete();
                    ret = ERR_WRITE_FAILED;
                } else {
                    ret = 0;
                }
            }
        } else {
            ret = ERR_NO_STORAGE;
        }
        return ret;
    }

    /**
     * Returns null until initService has supplied the manager.
     */
    private String getActivityStack() {
        return this.activityManager != null ? this.activityManager.dumpActivityStack() : null;
    }

    /**
     * Calls each live callback while holding the callbacks lock and prunes cleared references. It
     * runs on the crash thread after writes, or on the caller's thread for an empty name. The
     * unlocked size check skips locking when nothing is registered.
     */
    private void notifyCallbacks(String pkgName, int errorCode) {
        if (this.callbacks.size() > 0) {
            synchronized (callbacks) {
                Iterator it = this.callbacks.iterator();
                while (it.hasNext()) {
                    SaveLogCallBack callBack = (SaveLogCallBack) ((WeakReference) it.next()).get();
                    if (callBack != null) {
                        callBack.saveLogCallBack(pkgName, errorCode);
                    } else {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Per-package folder under the app's external "log" files directory.
     */
    public static File getCrashLogDir(Context context, String packageName) {
        return new File(context.getExternalFilesDir("log"), packageName);
    }

    /**
     * Creates a uniquely named file starting with ".crashlog" in the log folder, or returns null
     * when creation throws IOException.
     */
    public static File getCrashLogTempFile(Context context) {
        File file = null;
        try {
            return File.createTempFile(".crashlog", "", context.getExternalFilesDir("log"));
        } catch (IOException e) {
            e.printStackTrace();
            return file;
        }
    }

    /**
     * Builds the singleton from the application context on the first call, so later contexts are
     * ignored.
     */
    public static synchronized AltCrashManager getInstance(Context context) {
        AltCrashManager altCrashManager;
        synchronized (AltCrashManager.class) {
            if (instance == null) {
                instance = new AltCrashManager(context.getApplicationContext());
            }
            altCrashManager = instance;
        }
        return altCrashManager;
    }

    /**
     * Must run before crashes or saves arrive, because the listener, the writer and
     * getActivityStack all dereference this manager.
     */
    public void initService(AltActivityManager altActivityManager) {
        this.activityManager = altActivityManager;
    }

    /**
     * Removes every entry that refers to this callback by identity, and also drops cleared
     * references; null is ignored.
     */
    public void removeCallBack(SaveLogCallBack saveLogCallBack) {
        if (saveLogCallBack != null) {
            synchronized (this.callbacks) {
                Iterator it = this.callbacks.iterator();
                while (it.hasNext()) {
                    SaveLogCallBack callBack = (SaveLogCallBack) ((WeakReference) it.next()).get();
                    if (callBack == null || callBack == saveLogCallBack) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Registers the callback weakly and forces a save that bypasses the throttle; the callback
     * stays registered and also hears later results for any package until it is removed or
     * collected.
     */
    public void requestSaveLog(int vuid, String packageName, String extraInfo, SaveLogCallBack saveLogCallBack) {
        if (saveLogCallBack != null) {
            synchronized (this.callbacks) {
                this.callbacks.add(new WeakReference(saveLogCallBack));
            }
        }
        saveLog(vuid, packageName, extraInfo, 0, false, true);
    }

    /**
     * Non-forced save, subject to the MIN_SAVE_INTERVAL throttle.
     */
    public void saveLog(int vuid, String packageName, String extraInfo, int delayMillis, boolean hasActivity) {
        saveLog(vuid, packageName, extraInfo, delayMillis, hasActivity, false);
    }

    /**
     * An empty name reports ERR_EMPTY_NAME at once on the calling thread, while a throttled call
     * returns without notifying anyone.
     */
    public void saveLog(int vuid, String packageName, String extraInfo, int delayMillis, boolean hasActivity, boolean force) {
        if (TextUtils.isEmpty(packageName)) {
            notifyCallbacks(packageName, ERR_EMPTY_NAME);
            return;
        }
        Long lastTime = this.logTimes.get(packageName);
        // With the last log at 100000 ms, a call at 105000 is skipped because 5000 < 10000, while
        // one at 110000 proceeds.
        if (force || lastTime == null || System.currentTimeMillis() - lastTime.longValue() >= MIN_SAVE_INTERVAL) {
            synchronized (AltCrashManager.class) {
                // Creates the worker on demand, since it may have quit itself after going idle.
                if (this.handlerThread == null) {
                    this.handlerThread = new HandlerThread("crashthread");
                    this.handlerThread.start();
                    this.handler = new CrashHandler(this.handlerThread.getLooper());
                }
                // Cancels any pending quit so the thread survives to handle this save.
                this.handler.removeMessages(MSG_QUIT);
                Message message = Message.obtain();
                CrashRecord crashRecord = new CrashRecord();
                crashRecord.uid = vuid;
                crashRecord.delayMillis = delayMillis;
                crashRecord.packageName = packageName;
                crashRecord.extraInfo = extraInfo;
                // The activity stack is captured now on the calling thread, not when the record is
                // written.
                crashRecord.activityStack = getActivityStack();
                crashRecord.hasActivity = hasActivity;
                message.what = MSG_SAVE_LOG;
                message.obj = crashRecord;
                this.handler.sendMessage(message);
            }
            return;
        }
    }
}
