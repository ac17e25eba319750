package com.melvabex.sandbox.s.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;

import com.brivivan.pz.BoxApplication;
import com.brivivan.pz.LauncherActivity;
import com.melvabex.sandbox.AltApplication;
import com.melvabex.sandbox.activity.LocalActivityService;
import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.c.proxy.ContentProviderProxy;
import com.melvabex.sandbox.crash.AltCrashManager;
import com.melvabex.sandbox.s.proxy.InitializeProvider;
import com.melvabex.sandbox.s.proxy.JobProxy;
import com.melvabex.sandbox.s.proxy.PendingIntentReceiverProxy;
import com.melvabex.sandbox.s.proxy.PendingIntentServiceProxy;
import com.melvabex.sandbox.utilities.Configuration;
import com.melvabex.sandbox.utilities.IntentMaker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The sandbox activity manager's jobs from the program's start (BoxApplication and the manifest's
 * providers). Where a device would start the process :P<n>, that process's start runs here in the
 * same JVM and reaches the host through the slot provider's call.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityManagerJobsTest {
    private static final String PKG = "com.example.virtualapp";
    private static final String JOBS_PKG = "com.example.virtualjobs";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private AltActivityManager am;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        am = AltActivityManager.getInstance(app);
        for (String pkg : new String[]{PKG, JOBS_PKG}) {
            if (!Arrays.asList(am.getPackageManager().getAllInstalledPackageNames(0)).contains(pkg)) {
                assertEquals(0, am.getPackageManager().installPackage(0, null, apk(pkg).getPath(), 1));
            }
        }
        for (int vpid = 0; vpid < 24; vpid++) {
            ProviderInfo info = new ProviderInfo();
            info.authority = Configuration.PROVIDER_PROXY_AUTHORITY_PREFIX + vpid;
            Robolectric.buildContentProvider(SlotProcess.class).create(info).get().vpid = vpid;
        }
    }

    /**
     * The slot provider of :P<n> as a device would reach it: the new process first runs its own
     * start (BoxApplication there), then the provider's call.
     */
    public static class SlotProcess extends ContentProviderProxy {
        int vpid;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Application app = RuntimeEnvironment.getApplication();
            ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            shadowOf(manager).setProcesses(Collections.singletonList(
                    new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":P" + vpid, Process.myPid(), null)));
            AltApplication.attachBaseContext(app);
            return super.call(method, arg, extras);
        }
    }

    private File apk(String pkg) throws Exception {
        File dir = tmp.newFolder();
        Files.writeString(new File(dir, "AndroidManifest.xml").toPath(),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg + "\""
                        + " android:versionCode=\"1\"><uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"29\"/>"
                        + "<application android:label=\"Sandboxed\"><activity android:name=\".MainActivity\" android:exported=\"true\"><intent-filter>"
                        + "<action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/>"
                        + "</intent-filter></activity><service android:name=\".WorkService\"/><service android:name=\".SyncJob\"/>"
                        + "<receiver android:name=\".BootReceiver\" android:exported=\"true\"><intent-filter>"
                        + "<action android:name=\"android.intent.action.BOOT_COMPLETED\"/></intent-filter></receiver>"
                        + "<provider android:name=\".DataProvider\" android:authorities=\"" + pkg + ".data\"/></application></manifest>");
        Files.write(new File(dir, "classes.dex").toPath(), new byte[]{'d', 'e', 'x', '\n'});
        run(dir, "aapt", "package", "-M", "AndroidManifest.xml", "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", "app.apk");
        run(dir, "aapt", "add", "app.apk", "classes.dex");
        File keystore = new File(tmp.getRoot(), "k.jks");
        if (!keystore.exists()) {
            run(dir, System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keystore.getPath(),
                    "-storepass", "secret1", "-alias", "a", "-keyalg", "RSA", "-dname", "CN=Test", "-validity", "1000");
        }
        run(dir, "apksigner", "sign", "--ks", keystore.getPath(), "--ks-pass", "pass:secret1", "--v1-signing-enabled", "false",
                "--v4-signing-enabled", "false", "--min-sdk-version", "24", "app.apk");
        return new File(dir, "app.apk");
    }

    private static void run(File dir, String... cmd) throws Exception {
        java.lang.Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
    }

    /** The user's launch from the app; the first one starts the virtual app's process in this JVM. */
    private Intent launch(String pkg) {
        while (nextActivityStartedByHost() != null) {
            // starts left by earlier launches
        }
        LauncherActivity.launchPackage(app, 0, pkg, "test");
        return nextActivityStartedByHost();
    }

    /** Activities the sandbox starts from its own context are recorded by that context's main thread. */
    private Intent nextActivityStartedByHost() {
        Context base = ((ContextWrapper) am.getContext()).getBaseContext();
        android.app.ActivityThread thread = ReflectionHelpers.getField(base, "mMainThread");
        return ReflectionHelpers.callInstanceMethod(Shadow.extract(thread.getInstrumentation()), "getNextStartedActivity");
    }

    /** The slot of the package's registered process. */
    private int vpidOf(String pkg) {
        int vpid = am.getProcessVPid(0, pkg, pkg, false, "test");
        assertTrue(vpid >= 0);
        return vpid;
    }

    @Test
    public void startCreatesInitializeProviderAndActivityManager() {
        assertTrue(app instanceof BoxApplication);
        ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(BoxApplication.PROVIDER_PREFIX);
        assertTrue(client.getLocalContentProvider() instanceof InitializeProvider);
        client.close();
        assertNotNull(AltActivityManager.getInstance(app));
    }

    @Test
    public void launchingInstalledAppStartsActivityProxyOfItsProcess() {
        Intent started = launch(PKG);
        assertNotNull(LocalActivityService.getInstance());
        assertEquals(Configuration.ACTIVITY_PROXY_CLASSNAME_PREFIX + vpidOf(PKG), started.getComponent().getClassName());
        assertEquals(new ComponentName(PKG, PKG + ".MainActivity"), IntentMaker.decodeActivityProxyIntent(started).component);
    }

    /** A crash reported by the app's process is written to its log folder, which keeps the newest five. */
    @Test
    public void crashLogIsWrittenAndOldestRotatedOut() throws Exception {
        launch(PKG);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = AltCrashManager.getCrashLogDir(app, PKG);
        assertTrue(dir.mkdirs());
        for (int i = 1; i <= 5; i++) {
            assertTrue(new File(dir, "log_2020-01-0" + i).createNewFile());
        }
        IAltActivityManager.Stub.asInterface(am.asBinder()).reportAppCrash(vpidOf(PKG), PKG, PKG, Process.myPid());
        for (int i = 0; i < 100 && new File(dir, "log_2020-01-01").exists(); i++) {
            Thread.sleep(50);
        }
        List<String> names = new ArrayList<>(Arrays.asList(dir.list()));
        Collections.sort(names);
        assertEquals(5, names.size());
        assertEquals("log_2020-01-02", names.get(0));
        assertTrue(new String(Files.readAllBytes(new File(dir, names.get(4)).toPath())).contains("crash vuid=0"));
    }

    @Test
    public void startingItsServiceStartsServiceProxyOfItsProcess() {
        launch(PKG);
        ComponentName service = new ComponentName(PKG, PKG + ".WorkService");
        am.startServiceAsUser(0, new Intent().setComponent(service));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Configuration.SERVICE_PROXY_CLASSNAME_PREFIX + vpidOf(PKG), started.getComponent().getClassName());
        assertEquals(service, IntentMaker.decodeServiceProxyIntent(started).component);
    }

    /** The app's service and broadcast PendingIntents, wrapped as the intent-sender hook does, fired through the proxies. */
    @Test
    public void pendingIntentsReachServiceAndReceiverWithTheirExtras() {
        launch(PKG);
        Intent sync = new Intent().setClassName(PKG, PKG + ".WorkService").putExtra("folder", "inbox").putExtra("limit", 5);
        Robolectric.buildService(PendingIntentServiceProxy.class,
                IntentMaker.createPendingIntentProxyIntent(0, IntentMaker.INTENT_SENDER_SERVICE, sync, PKG)).create().startCommand(0, 1);
        Intent started = IntentMaker.decodeServiceProxyIntent(shadowOf(app).getNextStartedService()).intent;
        assertEquals("inbox", started.getStringExtra("folder"));
        assertEquals(5, started.getIntExtra("limit", 0));

        Intent tick = new Intent().setClassName(PKG, PKG + ".BootReceiver").putExtra("tick", 3).putExtra("source", "alarm");
        new PendingIntentReceiverProxy().onReceive(app, IntentMaker.createPendingIntentProxyIntent(0, IntentMaker.INTENT_SENDER_BROADCAST, tick, PKG));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent received = IntentMaker.decodeBroadcastIntent(sent.get(sent.size() - 1)).intent;
        assertEquals(3, received.getIntExtra("tick", 0));
        assertEquals("alarm", received.getStringExtra("source"));
    }

    /**
     * The app's job ids as the job hooks hand them to the client (of the process this test starts)
     * and the rewritten job on to the system.
     */
    @Test
    public void scheduledJobIsPendingAndKeptInJobsIniUntilCancelled() throws Exception {
        launch(JOBS_PKG);
        LocalActivityService client = LocalActivityService.getInstance();
        JobScheduler scheduler = (JobScheduler) am.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName service = new ComponentName(JOBS_PKG, JOBS_PKG + ".SyncJob");
        int realId = client.scheduleJob(new JobInfo.Builder(7, service).setPeriodic(3600000).build());
        scheduler.schedule(new JobInfo.Builder(realId, new ComponentName(app, JobProxy.class)).setPeriodic(3600000).build());

        List<JobInfo> pending = client.getAllPendingJobs();
        assertEquals(1, pending.size());
        assertEquals(7, pending.get(0).getId());
        assertEquals(service, pending.get(0).getService());
        assertTrue(storedJobIds().contains(7));

        scheduler.cancel(client.cancelJob(7));
        assertTrue(client.getAllPendingJobs().isEmpty());
        assertFalse(storedJobIds().contains(7));
    }

    private static List<Integer> storedJobIds() throws Exception {
        byte[] data = Files.readAllBytes(LocalPackageService.getConfigPath("jobs.ini").toPath());
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        parcel.readInt();
        List<Integer> ids = new ArrayList<>();
        for (int i = parcel.readInt(); i > 0; i--) {
            AltJobManager.JobId id = new AltJobManager.JobId(parcel);
            new AltJobManager.JobConfig(parcel);
            if (JOBS_PKG.equals(id.packageName)) {
                ids.add(id.jobId);
            }
        }
        parcel.recycle();
        return ids;
    }

    @Test
    public void settingsValueIsKeptPerVirtualUser() throws Exception {
        IAltActivityManager binder = IAltActivityManager.Stub.asInterface(am.asBinder());
        binder.putSettingsProviderValue(0, 0, "screen_off_timeout", "12345");
        assertEquals("12345", binder.getSettingsProviderValue(0, 0, "screen_off_timeout"));
        assertNotEquals("12345", binder.getSettingsProviderValue(1, 0, "screen_off_timeout"));
    }

    /** Two users change a setting within the save delay: both users' settings reach their files. */
    @Test
    public void settingsOfTwoUsersChangedTogetherAreBothSaved() throws Exception {
        IAltActivityManager binder = IAltActivityManager.Stub.asInterface(am.asBinder());
        File[] files = {new File(LocalPackageService.getSettingsProviderDataPath(2)), new File(LocalPackageService.getSettingsProviderDataPath(3))};
        for (File file : files) {
            assertTrue(file.getParentFile().mkdirs());
        }
        binder.putSettingsProviderValue(2, 0, "screen_off_timeout", "222");
        binder.putSettingsProviderValue(3, 0, "screen_off_timeout", "333");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        for (int i = 0; i < 100 && !(files[0].exists() && files[1].exists()); i++) {
            Thread.sleep(50);
        }
        assertTrue(files[0].exists());
        assertTrue(files[1].exists());
    }

    /** A user with no sandboxed process: its running processes and services are asked for. */
    @Test
    public void runningProcessesAndServicesOfAUserWithoutProcessesAreEmpty() {
        assertTrue(am.getRunningAppProcesss(5).getList().isEmpty());
        assertTrue(am.getRunningServices(5, 10).getList().isEmpty());
    }

    @Test
    public void badgeCountOfAVirtualUserIsItsOwnAfterARestart() {
        am.getAltOtherObserverManager().notifyBadgerPackage(2, PKG, null, 4);
        AltBadgeManager restarted = new AltBadgeManager(am);
        restarted.systemReady();
        restarted.setVuid(2);
        assertEquals(4, restarted.getBadgeCount(PKG));
    }

    @Test
    public void launchingPackageNotInstalledStartsNothing() {
        assertNull(launch("com.example.none"));
        assertEquals(-2, am.getProcessVPid(0, "com.example.none", "com.example.none", false, "launch"));
    }
}
