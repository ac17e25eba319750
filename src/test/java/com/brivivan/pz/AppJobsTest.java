package com.brivivan.pz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivivan.pz.server.BoxServer;
import com.fifo.pz.runn.i3.R;
import com.melvabex.sandbox.s.service.ActivityManagerJobsTest;
import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.ShadowIncrementalFd;
import com.melvabex.sandbox.utilities.Configuration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The app's jobs from the start (BoxApplication from the manifest, the launcher activity) against
 * the stand-in server. {@link #show} reports what the screen shows at each step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIncrementalFd.class)
public class AppJobsTest {

    static final String APP = "com.fifo.pz.runn.i3";
    static final String GAME = "io.voodoo.holeio";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    BoxServer server;
    Application app;
    File ext;

    @Before
    public void setUp() throws Exception {
        server = new BoxServer();
        System.setProperty("pz.server", server.start());
        app = RuntimeEnvironment.getApplication();
        ext = app.getExternalFilesDir(null);
        // FileProvider keeps each authority's folders for the process; each test here has new ones.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        for (String pkg : new String[]{GAME, BoxLauncher.PLUGINS[0], BoxLauncher.PLUGINS[1]}) {
            AltActivityManager.getInstance(app).getPackageManager().uninstallPackage(BoxApplication.getInstance().getUserId(), pkg);
        }
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("pz.server");
    }

    /** What the user sees now; the runner prints it. */
    protected void show(String step, Activity activity) {
    }

    @Test
    public void upgradeDialogThenSkipInstallsAndLaunchesGame() throws Exception {
        server.publishBox(APP, 2, APP, apk(APP, 2), 0, "Bigger holes");
        putPlugins();
        Files.copy(apk(GAME, 7).toPath(), new File(ext, "game.apk").toPath());
        Activity launcher = Robolectric.buildActivity(BoxUpdateActivity.class).setup().get();
        Dialog dialog = waitForDialog();
        show("server offers version 2", launcher);
        assertTrue(texts(dialog).contains("Bigger holes"));
        View skip = dialog.findViewById(R.id.ll_no_update);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        slotProcesses();
        Activity box = startBoxActivity(launcher);
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        show("releasing resources", box);
        waitFor(() -> startedBySandbox() != null);
        Intent launch = gameLaunch;
        show("game launched: " + launch.getComponent().getClassName(), box);
        assertTrue(launch.getComponent().getClassName().startsWith(Configuration.ACTIVITY_PROXY_CLASSNAME_PREFIX));
        assertTrue(Arrays.asList(AltActivityManager.getInstance(app).getPackageManager()
                .getAllInstalledPackageNames(BoxApplication.getInstance().getUserId())).contains(GAME));
    }

    @Test
    public void noGameApkAnywhereShowsFailure() throws Exception {
        putPlugins();
        Activity launcher = Robolectric.buildActivity(BoxUpdateActivity.class).setup().get();
        Activity box = startBoxActivity(launcher);
        String failure = app.getString(R.string.wechat_import_error);
        waitFor(() -> failure.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        show("no game APK", box);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.no_install_success)));
    }

    @Test
    public void lowerServerVersionNoDialogPluginsDownloaded() throws Exception {
        server.publishBox(APP, 0, APP, apk(APP, 0), 0, "old");
        File plugin = apk("com.lantevik.plugin.hole.io.zyg", 3);
        server.publishPlugin(APP, 0, "com.lantevik.plugin.hole.io.zyg", plugin);
        Activity launcher = Robolectric.buildActivity(BoxUpdateActivity.class).setup().get();
        waitForStart();
        show("server offers version 0", launcher);
        assertEquals(BoxActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        File installed = new File(ext, "com.lantevik.plugin.hole.io.zyg.apk");
        assertTrue(Arrays.equals(Files.readAllBytes(plugin.toPath()), Files.readAllBytes(installed.toPath())));
        assertFalse(new File(ext, "com.lantevik.plugin.hole.io.zyg_temp.apk").exists());
    }

    @Test
    public void noNetworkSaysSoAndGoesOn() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity launcher = Robolectric.buildActivity(BoxUpdateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        show("no network", launcher);
        assertEquals("网络关闭, 未检查更新。。。", ShadowToast.getTextOfLatestToast());
        assertEquals(BoxActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void downloadChecksMd5AndHandsUpdateToInstaller() throws Exception {
        server.publishBox(APP, 2, APP, apk(APP, 2), 1, "Must update");
        Activity launcher = Robolectric.buildActivity(BoxUpdateActivity.class).setup().get();
        Dialog dialog = waitForDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_no_update).getVisibility());
        dialog.findViewById(R.id.tv_bottom_down).performClick();
        Intent install = waitForStart();
        show("update downloaded", launcher);
        nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(ext, APP + ".apk").isFile());
        assertEquals(app.getString(R.string.box_download_finish),
                ((TextView) dialog.findViewById(R.id.tv_bottom_down)).getText().toString());
    }

    @Test
    public void damagedDownloadIsDeletedAndNotInstalled() throws Exception {
        File update = apk(APP, 2);
        server.publishBox(APP, 2, APP, update, 0, "Bigger holes");
        try (FileOutputStream out = new FileOutputStream(update, true)) {
            out.write("damage".getBytes(StandardCharsets.UTF_8));
        }
        Activity launcher = Robolectric.buildActivity(BoxUpdateActivity.class).setup().get();
        Dialog dialog = waitForDialog();
        TextView button = dialog.findViewById(R.id.tv_bottom_down);
        button.performClick();
        String damaged = app.getString(R.string.box_download_md5_error);
        waitFor(() -> damaged.equals(button.getText().toString()));
        show("damaged download", launcher);
        assertFalse(new File(ext, APP + ".apk").exists());
        assertNull(nextStarted());
    }

    @Test
    public void downloadOutsideTheFolderIsRefused() throws Exception {
        server.publishBox(APP, 2, "../../evil", apk(APP, 2), 0, "Bigger holes");
        Activity launcher = Robolectric.buildActivity(BoxUpdateActivity.class).setup().get();
        waitForDialog().findViewById(R.id.tv_bottom_down).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        show("download outside the folder", launcher);
        assertEquals(BoxActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(new File(ext, "../../evil.apk").exists());
    }

    // ---- helpers ----

    /** A signed APK made with aapt and apksigner: package, version and a launcher activity. */
    File apk(String pkg, int version) throws Exception {
        File dir = tmp.newFolder();
        Files.write(new File(dir, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\" android:versionCode=\"" + version + "\" android:versionName=\"" + version + "\">"
                + "<uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"29\"/><application android:label=\"" + pkg + "\">"
                + "<activity android:name=\".Main\" android:exported=\"true\"><intent-filter><action android:name=\"android.intent.action.MAIN\"/>"
                + "<category android:name=\"android.intent.category.LAUNCHER\"/></intent-filter></activity>"
                + "</application></manifest>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "classes.dex").toPath(), new byte[]{'d', 'e', 'x', '\n'});
        File keystore = new File(tmp.getRoot(), "test.jks");
        if (!keystore.exists()) {
            run(dir, System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keystore.getPath(),
                    "-storepass", "android", "-alias", "test", "-keyalg", "RSA", "-dname", "CN=Test", "-validity", "365");
        }
        run(dir, "aapt", "package", "-M", "AndroidManifest.xml", "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", "app.apk");
        run(dir, "aapt", "add", "app.apk", "classes.dex");
        run(dir, "apksigner", "sign", "--ks", keystore.getPath(), "--ks-pass", "pass:android", "--v1-signing-enabled", "false",
                "--v4-signing-enabled", "false", "--min-sdk-version", "24", "app.apk");
        File apk = new File(dir, pkg + ".apk");
        Files.move(new File(dir, "app.apk").toPath(), apk.toPath());
        return apk;
    }

    private static void run(File dir, String... command) throws Exception {
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
    }

    void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    Dialog waitForDialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until an activity start is handed to the host; does not take it. */
    Intent waitForStart() throws InterruptedException {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).peekNextStartedActivity();
    }

    private Intent gameLaunch;

    /**
     * The next activity start the sandbox handed to the host. The engine keeps the context it was
     * first made with (the first test's application), whose main thread records its starts.
     */
    Intent startedBySandbox() {
        Context base = ((ContextWrapper) AltActivityManager.getInstance(app).getContext()).getBaseContext();
        ActivityThread thread = ReflectionHelpers.getField(base, "mMainThread");
        gameLaunch = ReflectionHelpers.callInstanceMethod(Shadow.extract(thread.getInstrumentation()), "getNextStartedActivity");
        return gameLaunch;
    }

    /** Takes the start of BoxActivity the launcher asked for and runs it, from a fresh start. */
    Activity startBoxActivity(Activity launcher) throws Exception {
        waitForStart();
        show("launcher hands on", launcher);
        Intent intent = nextStarted();
        assertEquals(BoxActivity.class.getName(), intent.getComponent().getClassName());
        BoxActivity.workerHandler = null;
        Field launched = BoxActivity.class.getDeclaredField("launched");
        launched.setAccessible(true);
        launched.set(null, false);
        return Robolectric.buildActivity(BoxActivity.class, intent).setup().get();
    }

    /**
     * Where a device would start the game's process :P<n>, its start runs in this JVM through the
     * slot provider (the engine's test rig, ActivityManagerJobsTest.SlotProcess).
     */
    static void slotProcesses() {
        for (int vpid = 0; vpid < 24; vpid++) {
            ProviderInfo info = new ProviderInfo();
            info.authority = Configuration.PROVIDER_PROXY_AUTHORITY_PREFIX + vpid;
            ReflectionHelpers.setField(Robolectric.buildContentProvider(ActivityManagerJobsTest.SlotProcess.class)
                    .create(info).get(), "vpid", vpid);
        }
    }

    /** The two plugin APKs as copyPluginApks leaves them in the external files folder. */
    void putPlugins() throws Exception {
        for (String plugin : BoxLauncher.PLUGINS) {
            Files.copy(apk(plugin, 1).toPath(), new File(ext, plugin + ".apk").toPath());
        }
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The visible texts of a dialog, in layout order. */
    static String texts(Dialog dialog) {
        StringBuilder b = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), b);
        if (dialog instanceof ProgressDialog) {
            ProgressDialog p = (ProgressDialog) dialog;
            b.append(" [progress ").append(p.getProgress()).append('/').append(p.getMax()).append(']');
        }
        return b.toString().trim();
    }

    private static void collect(View view, StringBuilder b) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            b.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), b);
            }
        }
    }
}
