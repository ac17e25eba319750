/*
 * Serves as a call-based IPC entry point. call() dispatches on method names to register a
 * sandboxed client process, start an activity or service for a virtual user, relaunch from
 * history, or report the host's signature flag. Registration is throttled per process name by
 * validateProcessAttachInfo, so a process that attaches repeatedly in quick succession receives an
 * error code instead of a config. onCreate fetches AltActivityManager on a background thread and
 * caches the host's first signing signature, and call() fetches the manager itself if it is still
 * null. The query, insert, update and delete methods are inert stubs.
 */
package com.melvabex.sandbox.s.proxy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.melvabex.sandbox.c.client.AltClientInfo;
import com.melvabex.sandbox.plugin.SignatureHelper;
import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.AltClientConfig;

import java.util.HashMap;

public class InitializeProvider extends ContentProvider {
    private static final int ATTACH_RESET_INTERVAL = 1000;
    private static final int MAX_RETRY_ATTACH_COUNT = 5;
    private AltActivityManager activityManager;
    private HashMap<String, InitializeProvider.AttachInfo> mProcessAttachMap = new HashMap<>();
    private Signature hostSignature;

    /**
     * Trace for one process: the first attach stores count 1 and the time. Each further attach
     * within 1000 ms of the previous one increments the count, so attaches one to five pass. A
     * sixth within the window removes the entry and returns false. A gap of 1000 ms or more also
     * removes the entry but returns true, so the next attach starts again at count 1. A null or
     * empty process name is never tracked and always passes.
     */
    private boolean validateProcessAttachInfo(String processName, AltClientInfo altClientInfo) {
        if (!TextUtils.isEmpty(processName)) {
            InitializeProvider.AttachInfo attachInfo = this.mProcessAttachMap.get(processName);
            if (attachInfo == null) {
                attachInfo = new InitializeProvider.AttachInfo();
                attachInfo.attachCount = 1;
                attachInfo.lastAttachTime = System.currentTimeMillis();
                this.mProcessAttachMap.put(processName, attachInfo);
            } else if (System.currentTimeMillis() - attachInfo.lastAttachTime < ATTACH_RESET_INTERVAL) {
                if (attachInfo.attachCount >= MAX_RETRY_ATTACH_COUNT) {
                    this.mProcessAttachMap.remove(processName);
                    return false;
                }

                ++attachInfo.attachCount;
                attachInfo.lastAttachTime = System.currentTimeMillis();
            } else {
                this.mProcessAttachMap.remove(processName);
            }
        }

        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Covers calls that arrive before the thread started in onCreate has assigned the manager.
        if (this.activityManager == null) {
            this.activityManager = AltActivityManager.getInstance(this.getContext().getApplicationContext());
        }

        if (extras != null) {
            if ("_sandbox_|_initprocess_".equals(method)) {
                // The class loader must be set before getParcelable, or the bundle cannot
                // unmarshal AltClientInfo and the sandbox's other parcelable classes.
                extras.setClassLoader(this.getClass().getClassLoader());
                int pid = extras.getInt("vpid");
                AltClientInfo clientInfo = (AltClientInfo) extras.getParcelable("info");
                int uid = extras.getInt("vuid");
                String processName = extras.getString("process_name");
                String pkg = extras.getString("package_name");
                Bundle bundle = new Bundle();
                if (this.validateProcessAttachInfo(processName, clientInfo)) {
                    // If registerClient returns null, the reply bundle carries neither "config"
                    // nor "err_code".
                    AltClientConfig config = this.activityManager.registerClient(pid, clientInfo, uid, pkg, processName);
                    if (config != null) {
                        config.altUser = this.activityManager.getPackageManager().getAltUser(config.vuid);
                    }

                    if (config != null) {
                        // The config is completed with the virtual user, the host's signature flag
                        // and the cached host signature. The signature may be null if onCreate
                        // could not read it.
                        config.sigFlag = SignatureHelper.getSignatureFlag(this.getContext(), this.getContext().getPackageName());
                        config.hostSignature = this.hostSignature;
                        bundle.putParcelable("config", config);
                    }
                } else {
                    // -1 is the code a throttled process receives.
                    bundle.putInt("err_code", -1);
                }

                return bundle;
            }

            if ("_sandbox_|_start_activity_".equals(method)) {
                extras.setClassLoader(this.getClass().getClassLoader());
                int uid = extras.getInt("vuid");
                Intent intent = (Intent) extras.getParcelable("intent");
                // Always replies null, so the caller gets no indication whether the activity
                // started.
                this.activityManager.startActivityAsUser(uid, intent);
                return null;
            }

            if ("_sandbox_|_start_service_".equals(method)) {
                extras.setClassLoader(this.getClass().getClassLoader());
                int uid = extras.getInt("vuid");
                Intent intent = (Intent) extras.getParcelable("intent");
                // As with start-activity, the reply is null whatever startServiceAsUser does.
                this.activityManager.startServiceAsUser(uid, intent);
                return null;
            }

            if ("_sandbox_|_launch_activity_from_history_".equals(method)) {
                extras.setClassLoader(this.getClass().getClassLoader());
                int uid = extras.getInt("vuid");
                String pkg = extras.getString("package_name");
                ResultReceiver receiver = (ResultReceiver) extras.getParcelable("receiver");
                boolean startSuccessfully = this.activityManager.onLaunchActivityFromHistory(uid, pkg, receiver);
                // A reply bundle exists only on success, so a null reply means the launch did not
                // happen.
                if (startSuccessfully) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("result", startSuccessfully);
                    return bundle;
                }

                return null;
            }

            if ("_sandbox_|_start_provider_".equals(method)) {
                Bundle bundle = new Bundle();
                // Needs no values from extras, but extras must still be non-null to reach this
                // branch. The flag is returned under the key "int".
                bundle.putInt("int", SignatureHelper.getSignatureFlag(this.getContext(), this.getContext().getPackageName()));
                return bundle;
            }
        }

        // Unknown method names and calls with null extras fall through to the base implementation.
        return super.call(method, arg, extras);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Fetching the manager off the main thread keeps provider creation from waiting on it.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                InitializeProvider.this.activityManager = AltActivityManager.getInstance(InitializeProvider.this.getContext());
            }
        }).start();
        try {
            // Only the first signature is kept. Any failure, including an empty array, leaves
            // hostSignature null.
            this.hostSignature = this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
        } catch (Exception ignored) {
        }

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Per-process attach record for the throttling in validateProcessAttachInfo: the time of the
     * last accepted attach and how many fell within the window.
     */
    final class AttachInfo {
        public long lastAttachTime;
        public int attachCount;
    }
}
