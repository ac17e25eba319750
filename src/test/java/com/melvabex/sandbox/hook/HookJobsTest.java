package com.melvabex.sandbox.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.IActivityManager;
import android.app.INotificationManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;

import com.brivivan.pz.BoxApplication;
import com.melvabex.sandbox.activity.SystemServices;
import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.r.android.app.ActivityManagerOreo;
import com.melvabex.sandbox.r.android.util.Singleton;
import com.melvabex.sandbox.s.download.AltDownloadRequest;
import com.melvabex.sandbox.s.proxy.InitializeProvider;
import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.statusbar.AltStatusBarNotification;
import com.melvabex.sandbox.s.statusbar.AltStatusBarService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A virtual app's calls on the wrapped system services, from the host start and the client start. */
@RunWith(RobolectricTestRunner.class)
public class HookJobsTest {
    static final String GAME = "com.example.game";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Application app;
    AltActivityManager am;
    int user;

    @Before
    public void startVirtualApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user = BoxApplication.getInstance().getUserId();
        if (app.getPackageManager().resolveContentProvider(BoxApplication.PROVIDER_PREFIX, 0) == null) {
            ProviderInfo info = new ProviderInfo();
            info.authority = BoxApplication.PROVIDER_PREFIX;
            Robolectric.buildContentProvider(InitializeProvider.class).create(info);
        }
        am = AltActivityManager.getInstance(app);
        // One virtual process for the whole JVM, as on a device: started by the first test.
        AltClientImpl client = AltClientImpl.getInstance();
        if (client == null || AltClientImpl.getVpid() != 0 || !client.isInitialized()) {
            am.getPackageManager().installPackage(user, null, apk(GAME).getPath(), 1);
            // Robolectric has no "activity" binder (its ActivityManager shadow answers itself);
            // a do-nothing one stands for the device's.
            ShadowServiceManager.addBinderService(Context.ACTIVITY_SERVICE, IActivityManager.class,
                    ReflectionHelpers.createNullProxy(IActivityManager.class));
            // The client start installs the hooks (HookFactories.installClientHooks).
            assertTrue(AltClientImpl.create(0).initProcess(app, user, GAME, GAME));
        }
    }

    File apk(String pkg) throws Exception {
        File dir = tmp.newFolder();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\" android:versionCode=\"1\"><application/></manifest>").getBytes(StandardCharsets.UTF_8));
        File apk = new File(dir, pkg + ".apk");
        run("aapt", "package", "-f", "-M", manifest.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath());
        File keystore = new File(dir, "debug.jks");
        run("keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storepass", "android", "-keypass", "android",
                "-alias", "debug", "-keyalg", "RSA", "-dname", "CN=Test", "-validity", "1000");
        run("jarsigner", "-keystore", keystore.getPath(), "-storepass", "android", "-digestalg", "SHA-256",
                "-sigalg", "SHA256withRSA", apk.getPath(), "debug");
        return apk;
    }

    static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
    }

    Notification notification(String title) {
        PendingIntent open = PendingIntent.getActivity(app, 0, new Intent(Intent.ACTION_VIEW), PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Builder(app, "game").setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentIntent(open).build();
    }

    List<Integer> shownIds() {
        List<Integer> ids = new ArrayList<>();
        for (AltStatusBarNotification sbn : AltStatusBarService.getInstance(app).getActiveNotifications()) {
            if (GAME.equals(sbn.getPackageName()) && sbn.getVUid() == user) {
                ids.add(sbn.getId());
            }
        }
        ids.sort(null);
        return ids;
    }

    /** What NotificationManager.notify/cancel call on SDK 35 (Robolectric's shadow skips the binder). */
    @Test
    public void postTwoNotificationsAndCancelOne() throws Exception {
        INotificationManager service = NotificationManager.getService();
        service.enqueueNotificationWithTag(GAME, GAME, null, 11, notification("one"), user);
        service.enqueueNotificationWithTag(GAME, GAME, null, 12, notification("two"), user);
        assertTrue(shownIds().containsAll(List.of(11, 12)));

        service.cancelNotificationWithTag(GAME, GAME, null, 11, user);
        assertFalse(shownIds().contains(11));
        assertTrue(shownIds().contains(12));
    }

    @Test
    public void cancellingANeverPostedIdChangesNothing() throws Exception {
        INotificationManager service = NotificationManager.getService();
        service.enqueueNotificationWithTag(GAME, GAME, null, 21, notification("one"), user);
        List<Integer> shown = shownIds();

        service.cancelNotificationWithTag(GAME, GAME, null, 99, user);
        assertEquals(shown, shownIds());
        assertTrue(shown.contains(21));
    }

    /** Another app posts the summary of a group of the same name: the game's grouped notification stays. */
    @Test
    public void groupSummaryOfAnotherAppKeepsTheGamesGroupedNotification() throws Exception {
        Notification child = new Notification.Builder(app, "game").setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle("child").setGroup("inbox").build();
        NotificationManager.getService().enqueueNotificationWithTag(GAME, GAME, null, 31, child, user);
        Notification summary = new Notification.Builder(app, "other").setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle("summary").setGroup("inbox").setGroupSummary(true).build();
        am.getNotificationManager().handleNotify(user, "com.example.other", 1, null, summary, null, null);
        assertTrue(shownIds().contains(31));
    }

    /** The game re-posts its service's notification id without the service; another app's cancel-all still runs. */
    @Test
    public void serviceNotificationPostedAgainWithoutItsServiceLeavesOtherAppsCancelAllWorking() throws Exception {
        ComponentName service = new ComponentName(GAME, GAME + ".WorkService");
        am.getNotificationManager().handleNotify(user, GAME, 41, null, notification("working"), service, null);
        am.getNotificationManager().handleNotify(user, GAME, 41, null, notification("still working"), null, null);
        am.getNotificationManager().handleCancelAll(user, "com.example.other", true);
        am.getNotificationManager().notifyServiceStopForeground(user, service, true);
        assertFalse(shownIds().contains(41));
    }

    /** Context.sendBroadcast on SDK 35 calls IActivityManager.broadcastIntentWithFeature. */
    @Test
    public void badgeBroadcastReachesBadgeManager() throws Exception {
        IActivityManager service = (IActivityManager) Singleton.get.invoke(ActivityManagerOreo.IActivityManagerSingleton.get());
        Intent badge = new Intent("org.adw.launcher.counter.SEND").putExtra("PNAME", GAME).putExtra("COUNT", 3);
        int result = service.broadcastIntentWithFeature(null, null, badge, null, null, 0, null, null,
                null, null, null, -1, null, false, false, 0);

        assertEquals(0, result);
        assertEquals(3, am.getAltBadgeManager().getBadgeCount(GAME));
    }

    @Test
    public void enqueuedDownloadIsRecordedAndItsCompletionRewritten() throws Exception {
        AltDownloadRequest request = new AltDownloadRequest();
        request.id = 42;
        request.packageName = GAME;
        request.notificationPkg = GAME;
        request.notificationClass = GAME + ".DoneReceiver";
        SystemServices.getInstance().getDownloadManager().enqueue(user, request);

        List<AltDownloadRequest> recorded = new ArrayList<>();
        am.getDownLoadManager().getDownloadConfig(user, 0, recorded);
        assertEquals(1, recorded.size());
        assertEquals(42, recorded.get(0).id);

        Intent complete = new Intent("android.intent.action.DOWNLOAD_COMPLETE").putExtra("extra_download_id", 42L);
        Intent delivered = am.getDownLoadManager().interceptDownloadComplete(user, complete, new ComponentName(GAME, GAME + ".DoneReceiver"));
        assertEquals("android.intent.action.DOWNLOAD_COMPLETED", delivered.getAction());
        assertEquals(new ComponentName(GAME, GAME + ".DoneReceiver"), delivered.getComponent());
        assertEquals("content://downloads/my_downloads/42", delivered.getDataString());
        assertNull(am.getDownLoadManager().interceptDownloadComplete(user, complete, new ComponentName(GAME, GAME + ".Other")));
    }
}
