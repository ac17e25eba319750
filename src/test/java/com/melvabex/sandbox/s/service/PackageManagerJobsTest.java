package com.melvabex.sandbox.s.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageInstallerSession;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.ParcelFileDescriptor;

import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.s.packageinstaller.AltSessionParams;
import com.melvabex.sandbox.s.packageinstaller.IAltPackageInstaller;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The sandbox package manager's jobs as BoxActivity reaches them, on signed APKs made here with
 * aapt, keytool and apksigner (APK signature scheme v2; robolectric.properties adds
 * ShadowIncrementalFd so the framework can check it).
 */
@RunWith(RobolectricTestRunner.class)
public class PackageManagerJobsTest {
    private static final String PKG = "com.example.pmjobs";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AltPackageManager pm;

    @Before
    public void setUp() {
        pm = AltActivityManager.getInstance(RuntimeEnvironment.getApplication()).getPackageManager();
        pm.uninstallPackage(0, PKG);
    }

    @After
    public void tearDown() {
        pm.uninstallPackage(0, PKG);
        pm.uninstallPackage(1, PKG);
    }

    private File apk(int versionCode) throws Exception {
        File dir = tmp.newFolder();
        Files.writeString(new File(dir, "AndroidManifest.xml").toPath(),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + PKG + "\""
                        + " android:versionCode=\"" + versionCode + "\"><uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"29\"/>"
                        + "<application android:label=\"Sandboxed\"><activity android:name=\".MainActivity\" android:exported=\"true\"><intent-filter>"
                        + "<action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/>"
                        + "</intent-filter></activity><service android:name=\".WorkService\"/>"
                        + "<receiver android:name=\".BootReceiver\" android:exported=\"true\"><intent-filter>"
                        + "<action android:name=\"android.intent.action.BOOT_COMPLETED\"/></intent-filter></receiver>"
                        + "<provider android:name=\".DataProvider\" android:authorities=\"" + PKG + ".data\"/></application></manifest>");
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
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
    }

    private List<String> installed() {
        return Arrays.asList(pm.getAllInstalledPackageNames(0));
    }

    @Test
    public void installsApkForUserAndListsIt() throws Exception {
        assertEquals(0, pm.installPackage(0, null, apk(1).getPath(), 1));
        assertTrue(installed().contains(PKG));
        assertTrue(pm.isCustomInstallPluginPackage(0, PKG));
    }

    @Test
    public void resolvesLauncherIntentToItsActivity() throws Exception {
        pm.installPackage(0, null, apk(1).getPath(), 1);
        ResolveInfo info = pm.resolveIntent(0, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG), 0);
        assertEquals(PKG + ".MainActivity", info.activityInfo.name);
    }

    @Test
    public void applicationInfoPointsAtSandboxPaths() throws Exception {
        pm.installPackage(0, null, apk(1).getPath(), 1);
        ApplicationInfo info = pm.getPluginApplicationInfo(0, null, PKG, 0);
        assertEquals(LocalPackageService.getInstallApkPath(PKG), info.sourceDir);
        assertTrue(new File(info.sourceDir).isFile());
        assertEquals(LocalPackageService.getRootDataPath(0, PKG, false), info.dataDir);
    }

    @Test
    public void uninstallRemovesPackageAndFiles() throws Exception {
        pm.installPackage(0, null, apk(1).getPath(), 1);
        assertEquals(0, pm.uninstallPackage(0, PKG));
        assertFalse(installed().contains(PKG));
        assertNull(pm.getPluginApplicationInfo(0, null, PKG, 0));
        assertFalse(new File(LocalPackageService.getInstallPackagePath(PKG, false)).exists());
    }

    @Test
    public void usersShareOneSandboxCopyUntilTheLastUninstall() throws Exception {
        File apk = apk(1);
        assertEquals(0, pm.installPackage(0, null, apk.getPath(), 1));
        assertEquals("same version for a user who lacks it", 0, pm.installPackage(1, null, apk.getPath(), 1));
        assertTrue(Arrays.asList(pm.getAllInstalledPackageNames(1)).contains(PKG));
        File installDir = new File(LocalPackageService.getInstallPackagePath(PKG, false));
        assertEquals(0, pm.uninstallPackage(0, PKG));
        assertTrue(installDir.exists());
        assertEquals(0, pm.uninstallPackage(1, PKG));
        assertFalse(installDir.exists());
    }

    @Test
    public void clonesPackageInstalledOnDevice() throws Exception {
        PackageInfo onDevice = new PackageInfo();
        onDevice.packageName = "com.example.ondevice";
        onDevice.applicationInfo = new ApplicationInfo();
        onDevice.applicationInfo.packageName = onDevice.packageName;
        onDevice.applicationInfo.publicSourceDir = apk(1).getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(onDevice);
        assertEquals(0, pm.installPackage(0, onDevice.packageName, null, 0));
        assertTrue(installed().contains(onDevice.packageName));
        assertEquals(Arrays.asList(onDevice.packageName), Arrays.asList(pm.getInstalledPackageNames(0, 1)));
        assertFalse(pm.isCustomInstallPluginPackage(0, onDevice.packageName));
        assertEquals(0, pm.uninstallPackage(0, onDevice.packageName));
    }

    @Test
    public void installerSessionInstallsCommittedApk() throws Exception {
        IAltPackageInstaller installer = IAltPackageInstaller.Stub.asInterface(ServiceManager.getInstance().getService("packageinstaller"));
        AltSessionParams params = new AltSessionParams();
        params.mode = 1;
        int id = installer.createSession(params, "com.example.store", 0, "com.example.store");
        IPackageInstallerSession session = installer.openSession(id, 0, "com.example.store");
        try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(session.openWrite("base.apk", 0, -1))) {
            Files.copy(apk(1).toPath(), out);
        }
        Context app = RuntimeEnvironment.getApplication();
        session.commit(PendingIntent.getBroadcast(app, 0, new Intent("done"), PendingIntent.FLAG_IMMUTABLE).getIntentSender(), false);
        // The install runs on the installer's worker thread; the installer name is recorded last.
        for (long end = System.currentTimeMillis() + 20000; pm.getPackageInstallerName(0, PKG) == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertEquals("com.example.store", pm.getPackageInstallerName(0, PKG));
        assertTrue(installed().contains(PKG));
    }

    @Test
    public void missingApkPathFailsWithMinus5() {
        assertEquals(-5, pm.installPackage(0, null, new File(tmp.getRoot(), "none.apk").getPath(), 1));
        assertFalse(installed().contains(PKG));
    }

    @Test
    public void installRules() throws Exception {
        assertEquals(0, pm.installPackage(0, null, apk(1).getPath(), 1));
        assertEquals("duplicate without update flag", -7, pm.installPackage(0, null, apk(1).getPath(), 0));
        assertEquals("same version is no update", -15, pm.installPackage(0, null, apk(1).getPath(), 1));
        assertEquals("newer version updates", 0, pm.installPackage(0, null, apk(2).getPath(), 1));
        assertEquals(2, pm.getPluginPackageInfo(0, null, PKG, 0).versionCode);
        PackageInfo info = pm.getPluginPackageInfo(0, null, PKG, PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS);
        assertEquals(PKG + ".WorkService", info.services[0].name);
        assertEquals(PKG + ".DataProvider", info.providers[0].name);
        assertEquals("unknown package", -1, pm.uninstallPackage(0, "com.example.unknown"));
        assertEquals("device package not present", -5, pm.installPackage(0, "com.example.unknown", null, 0));
    }
}
