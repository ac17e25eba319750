/*
 * Runs one-time Google Mobile Services setup per virtual user id. setupGms decides under a lock
 * what to send, then posts a GmsSetupTask to the main looper. That task sends boot, location or
 * SIM-state broadcasts, addressed explicitly to receivers on the GMS package list, and checks the
 * Google Play account. The package manager's persisted flag and the in-memory setupCompleted array
 * together choose the path. initPackageManager must run before setupGms, because the constructor
 * leaves packageManager null.
 */
package com.melvabex.sandbox.s.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;

import com.melvabex.sandbox.core.hook.oem.WhiteLists;
import com.melvabex.sandbox.utilities.Configuration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Google Mobile Service 初始设置管理
 */

public final class GmsSetupManager {
    private AltActivityManager activityManager;
    private AltPackageManager packageManager;
    /**
     * Per-vuid state for this process: a missing key means not yet handled since start, true means
     * done, and false means reset by resetGmsSetup.
     */
    private SparseBooleanArray setupCompleted;
    private Handler handler;

    /**
     * 低内存模式下GMS广播接收白名单
     */
    private static final Set<String> lowMemoryWhitelist = new HashSet<>();
    static {
        lowMemoryWhitelist.add("com.google.android.gms.persistent"); //$NON-NLS-1$
        lowMemoryWhitelist.add("com.google.process.gapps"); //$NON-NLS-1$
    }

    public GmsSetupManager(AltActivityManager altActivityManager) {
        this.activityManager = altActivityManager;
        this.setupCompleted = new SparseBooleanArray();
        // Main-looper handler, so broadcasts and the account check run on the main thread, outside
        // the lock.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void initPackageManager() {
        this.packageManager = activityManager.getPackageManager();
    }

    private void sendBootBroadcasts(int vuid) {
        AltActivityManager.getUICallBack().reportGMSInitialize();

        // Intents are collected first and then sent in order: boot completed, location providers
        // changed, location mode changed.
        List<Intent> intentList = new ArrayList<>();

        Intent bootAction = new Intent(Intent.ACTION_BOOT_COMPLETED);
        queueReceivers(intentList,bootAction);
        Intent locationAction = new Intent("android.location.PROVIDERS_CHANGED");
        queueReceivers(intentList,locationAction);

        Intent locationMode = new Intent("android.location.MODE_CHANGED");
        queueReceivers(intentList,locationMode);
        for(int i=0;i<intentList.size();i++){
            activityManager.sendBroadcastAsUser(vuid,intentList.get(i));
        }
    }

    private void queueReceivers(List<Intent> infos, Intent intent) {
        // Resolves receivers through the host's own package manager with no flags. Each receiver
        // from a GMS-listed package becomes a copy of the intent with its component set, so that
        // broadcast reaches only that receiver.
        final List<ResolveInfo> receivers = activityManager.getContext().getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo receiver : receivers) {
            if(WhiteLists.GMS_PKG_LIST.contains(receiver.activityInfo.packageName)){
                Intent intent1 = new Intent(intent);
                intent1.setComponent(new ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name));
                infos.add(intent1);
            }
        }

    }

    /**
     * 自行决定低内存模式下GMS广播接收规则
     */
    public static boolean isWhitelisted(String packageName) {
        // True only when low-memory mode is on and the name is one of the two process names listed
        // above. With the mode off, every name gives false.
        return Configuration.LOW_MEMORY_MODE && lowMemoryWhitelist.contains(packageName);
    }
    private void checkGooglePlayAccount(int vuid) {
        activityManager.getAccountManager().checkInGooglePlay(vuid);
    }

    /**
     * SIM卡初始信息
     */
    private void sendSimStateBroadcasts(int vuid) {
        List<Intent> simStateList = new ArrayList<>();

        // Registering a null receiver returns the current sticky SIM_STATE_CHANGED intent, or null
        // if none exists. That intent, extras included, is then re-sent to the GMS receivers.
        Intent intent = activityManager.getContext().registerReceiver(null, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
        if (intent != null) {
            queueReceivers(simStateList, intent);
        }
        for(int i=0;i<simStateList.size();i++){
            activityManager.sendBroadcastAsUser(vuid,simStateList.get(i));
        }
    }

    public final void setupGms(int vuid) {
        final boolean sendSimState;
        final boolean checkedAccounts;
        // The decision and the flag update share one lock, so two concurrent calls for the same
        // vuid cannot both post a task.
        synchronized(this) {
            // 已经设置完成，直接返回
            if (setupCompleted.get(vuid)) {
                return;
            }

            // Example: a fresh vuid 5 gets only the SIM broadcast on its first call. After a
            // process restart, its next call finds the persisted flag but no in-memory key, and
            // sends the boot broadcasts plus the account check instead.
            if (!packageManager.gmsSetupCompleted(vuid)) {
                // 首次设置，只发送SIM卡状态广播
                packageManager.setGMSSetupCompleted(vuid);
                sendSimState = true;
                checkedAccounts = false;
            } else if (setupCompleted.indexOfKey(vuid) < 0) {
                // 已设置过但本次尚未初始化，发送BOOT等广播并检查账号
                sendSimState = false;
                checkedAccounts = true;
            } else {
                // 曾被重置，不再发送
                sendSimState = false;
                checkedAccounts = false;
            }

            // 标记为已设置
            setupCompleted.put(vuid, true);
        }

        // In the reset case nothing is posted, but the flag is still set to true, so later calls
        // return early.
        if (sendSimState || checkedAccounts) {
            handler.post(new GmsSetupTask(vuid, sendSimState, checkedAccounts));
        }
    }

    public final void resetGmsSetup(int vuid) {
        synchronized(this) {
            // Storing false instead of deleting the key makes the next setupGms see the key and
            // take the silent branch.
            setupCompleted.put(vuid, false);
        }
    }

    public final boolean isGmsSetupDone(int vuid) {
        synchronized(this) {
            // A vuid that was never stored reads as false, the SparseBooleanArray default.
            return setupCompleted.get(vuid);
        }
    }

    /**
     * Carries one setup decision to the main thread. sendLocationBroadcasts holds setupGms's
     * checkedAccounts value and controls both the boot/location broadcasts and the account check.
     */
    final class GmsSetupTask implements Runnable {
        private boolean sendSimState;
        private boolean sendLocationBroadcasts;
        private int vuid;
        public GmsSetupTask(int vuid, boolean sendSimState, boolean sendLocationBroadcasts) {
            this.vuid = vuid;
            this.sendSimState = sendSimState;
            this.sendLocationBroadcasts = sendLocationBroadcasts;
        }

        @Override
        public final void run() {
            // setupGms never passes both flags as true. So a run either sends SIM state only, or
            // sends the boot broadcasts and then checks the account.
            if (sendLocationBroadcasts) {
                sendBootBroadcasts(vuid);
            }

            if (sendSimState) {
                sendSimStateBroadcasts(vuid);
            }

            if (sendLocationBroadcasts) {
                checkGooglePlayAccount(vuid);
            }
        }
    }
}
