package com.melvabex.sandbox.r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.melvabex.sandbox.hook.PackageCache;
import com.melvabex.sandbox.r.android.app.ActivityThread;
import com.melvabex.sandbox.r.android.app.ContextImplS;
import com.melvabex.sandbox.r.android.app.job.JobInfo;
import com.melvabex.sandbox.r.android.location.LocationRequestS;
import com.melvabex.sandbox.r.android.widget.RemoteViews;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MirrorBindingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File makeApk() throws Exception {
        File dir = tmp.newFolder();
        Files.writeString(new File(dir, "AndroidManifest.xml").toPath(),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.parsed\""
                        + " android:versionCode=\"7\"><uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"29\"/>"
                        + "<application><activity android:name=\".Main\" android:exported=\"true\"><intent-filter>"
                        + "<action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/>"
                        + "</intent-filter></activity><service android:name=\".Work\"/><receiver android:name=\".Boot\"/>"
                        + "<provider android:name=\".Data\" android:authorities=\"com.example.parsed.data\"/></application></manifest>");
        // PackageCache parses with PARSE_ENFORCE_CODE, which only asks for a classes.dex entry.
        Files.write(new File(dir, "classes.dex").toPath(), new byte[]{'d', 'e', 'x', '\n'});
        run(dir, "aapt", "package", "-M", "AndroidManifest.xml", "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", "app.apk");
        run(dir, "aapt", "add", "app.apk", "classes.dex");
        return new File(dir, "app.apk");
    }

    private static void run(File dir, String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
    }

    @Test
    public void mirrorsThatJobsUseBindOnSdk35() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNotNull(ActivityThread.currentActivityThread.invoke());
        assertEquals("android.app.ContextImpl", ContextImplS.getImpl.invoke(context).getClass().getName());

        PackageCache apk = PackageCache.create(context, makeApk().getPath(), 1);
        assertEquals("com.example.parsed", apk.getPackageName());
        assertEquals(7, apk.getVersionCode());
        assertEquals(1, apk.getReceivers().size());
        assertEquals(1, apk.getServices().size());
        assertEquals(1, apk.getProviders().size());
        List<android.content.IntentFilter> filters = apk.getActivityFilters(new ComponentName("com.example.parsed", "com.example.parsed.Main"));
        assertTrue(filters.get(0).hasCategory(Intent.CATEGORY_LAUNCHER));
        PackageInfo info = apk.getPackageInfo(PackageManager.GET_ACTIVITIES);
        assertEquals("com.example.parsed.Main", info.activities[0].name);
        assertEquals("com.example.parsed.data", apk.getProviderInfos().get(0).authority);

        android.location.LocationRequest request = android.location.LocationRequest.createFromDeprecatedProvider("fused", 5000, 0, false);
        assertEquals("fused", LocationRequestS.mProvider.get(request));
        assertEquals(5000, LocationRequestS.mIntervalMillis.get(request));

        android.widget.RemoteViews views = new android.widget.RemoteViews(context.getPackageName(), android.R.layout.simple_list_item_1);
        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent("x"), PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(android.R.id.text1, pi);
        Object action = RemoteViews.mActions.get(views).get(0);
        assertTrue(RemoteViews.SetOnClickResponse.Class.isInstance(action));
        assertEquals(android.R.id.text1, (int) RemoteViews.ActionV.mViewId.get(action));
        assertSame(pi, RemoteViews.RemoteResponse.mPendingIntent.get(RemoteViews.SetOnClickResponse.mResponse.get(action)));

        android.app.job.JobInfo job = new android.app.job.JobInfo.Builder(1, new ComponentName("a", "a.Job"))
                .setMinimumLatency(1000).build();
        JobInfo.jobId.set(job, 42);
        JobInfo.service.set(job, new ComponentName("b", "b.Stub"));
        assertEquals(42, job.getId());
        assertEquals("b.Stub", job.getService().getClassName());
    }

    @Test
    public void storedSignaturesReachTheParsedPackageOnSdk35() throws Exception {
        File apk = makeApk();
        File dir = apk.getParentFile();
        String bin = System.getProperty("java.home") + "/bin/";
        run(dir, bin + "keytool", "-genkeypair", "-keystore", "ks.p12", "-storetype", "PKCS12", "-storepass", "secret1",
                "-alias", "k", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=t", "-validity", "365");
        run(dir, bin + "keytool", "-exportcert", "-keystore", "ks.p12", "-storepass", "secret1", "-alias", "k", "-file", "cert.der");
        Signature cert = new Signature(Files.readAllBytes(new File(dir, "cert.der").toPath()));
        Context context = RuntimeEnvironment.getApplication();

        PackageCache stored = PackageCache.create(context, apk.getPath(), 1);
        assertNull(stored.getPackageInfo(PackageManager.GET_SIGNATURES).signatures);
        stored.setSignatures(new Signature[]{cert});
        assertEquals(cert, stored.getPackageInfo(PackageManager.GET_SIGNATURES).signatures[0]);
    }
}
