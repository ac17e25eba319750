package com.melvabex.sandbox.s.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountManagerResponse;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.content.ISyncAdapterUnsyncableAccountCallback;
import android.content.ISyncContext;
import android.content.ISyncStatusObserver;
import android.content.SyncResult;
import android.database.ContentObserver;
import android.location.ILocationListener;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.net.Uri;
import android.os.Bundle;
import android.os.IRemoteCallback;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.view.View;

import com.brivivan.pz.BoxApplication;
import com.brivivan.pz.LauncherActivity;
import com.getkeepsafe.relinker.AccountManagerClient;
import com.lantevik.plugin.ActivityCallback;
import com.lantevik.plugin.Plugin;
import com.melvabex.sandbox.AltApplication;
import com.melvabex.sandbox.activity.SyncProxy;
import com.melvabex.sandbox.activity.UriLocationProxy;
import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.ShadowIncrementalFd;
import com.melvabex.sandbox.utilities.IntentMaker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Accounts, sync and location for a virtual app, from the program's start: the app is installed
 * in the sandbox and launched, its process :P0 starting in this JVM, and it uses the clients that
 * start installs (AccountManagerClient, SyncProxy, UriLocationProxy).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIncrementalFd.class)
public class VirtualAppServicesJobsTest {
    static final String GAME = "com.example.game";
    static final String TYPE = "com.example.account";
    static final String AUTHORITY = "com.example.game.data";
    static final String PLUGIN = "com.example.plugin";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Application app;
    AltActivityManager am;
    int user;

    @Before
    public void installAndLaunchVirtualApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user = BoxApplication.getInstance().getUserId();
        am = AltActivityManager.getInstance(app);
        TestPlugin.events.clear();
        if (!am.getPackageManager().isPluginPackage(user, GAME)) {
            assertEquals(0, am.getPackageManager().installPackage(user, null, pluginApk().getPath(), 1));
            assertEquals(0, am.getPackageManager().installPackage(user, null, gameApk().getPath(), 1));
        }
        // The game's process :P0 starts once and runs on, as on a device, for the following tests.
        if (AltClientImpl.getInstance() == null || !GAME.equals(AltClientImpl.getInitPackage())) {
            ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            shadowOf(manager).setProcesses(Collections.singletonList(
                    new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":P0", Process.myPid(), null)));
            AltApplication.attachBaseContext(app);
            LauncherActivity.launchPackage(app, user, GAME, "test");
        }
        assertTrue(AltClientImpl.getInstance().isInitialized());
    }

    static final String ANDROID = "xmlns:android=\"http://schemas.android.com/apk/res/android\"";

    /** The game: a launcher activity, an account authenticator and a sync adapter. */
    File gameApk() throws Exception {
        return apk("<manifest " + ANDROID + " package=\"" + GAME + "\">"
                        + "<uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"29\"/><application android:label=\"Game\">"
                        + "<activity android:name=\".MainActivity\" android:exported=\"true\"><intent-filter>"
                        + "<action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/>"
                        + "</intent-filter></activity>"
                        + "<service android:name=\".Authenticator\"><intent-filter><action android:name=\"android.accounts.AccountAuthenticator\"/>"
                        + "</intent-filter><meta-data android:name=\"android.accounts.AccountAuthenticator\" android:resource=\"@xml/authenticator\"/></service>"
                        + "<service android:name=\".SyncService\"><intent-filter><action android:name=\"android.content.SyncAdapter\"/>"
                        + "</intent-filter><meta-data android:name=\"android.content.SyncAdapter\" android:resource=\"@xml/syncadapter\"/></service>"
                        + "</application></manifest>",
                "authenticator", "<account-authenticator " + ANDROID + " android:accountType=\"" + TYPE + "\" android:label=\"Example\"/>",
                "syncadapter", "<sync-adapter " + ANDROID + " android:contentAuthority=\"" + AUTHORITY + "\" android:accountType=\"" + TYPE + "\"/>");
    }

    /** A plugin for the game: its Entry class is TestPlugin, any game version. */
    File pluginApk() throws Exception {
        return apk("<manifest " + ANDROID + " package=\"" + PLUGIN + "\"><uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"29\"/>"
                + "<application android:label=\"Plugin\">"
                + "<meta-data android:name=\"Entry\" android:value=\"" + TestPlugin.class.getName() + "\"/>"
                + "<meta-data android:name=\"Target0\" android:value=\"" + GAME + "\"/>"
                + "<meta-data android:name=\"Version0\" android:value=\"*\"/>"
                + "</application></manifest>");
    }

    /** An APK made with aapt from the manifest and res/xml files (name, content pairs), signed (scheme v2) with a new key. */
    File apk(String manifest, String... xmlFiles) throws Exception {
        File dir = tmp.newFolder();
        new File(dir, "res/xml").mkdirs();
        for (int i = 0; i < xmlFiles.length; i += 2) {
            Files.writeString(new File(dir, "res/xml/" + xmlFiles[i] + ".xml").toPath(), xmlFiles[i + 1]);
        }
        Files.writeString(new File(dir, "AndroidManifest.xml").toPath(), manifest);
        Files.write(new File(dir, "classes.dex").toPath(), new byte[]{'d', 'e', 'x', '\n'});
        run(dir, "aapt", "package", "-M", "AndroidManifest.xml", "-S", "res", "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", "app.apk");
        run(dir, "aapt", "add", "app.apk", "classes.dex");
        run(dir, System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", "k.jks", "-storepass", "secret1",
                "-alias", "a", "-keyalg", "RSA", "-dname", "CN=Test", "-validity", "1000");
        run(dir, "apksigner", "sign", "--ks", "k.jks", "--ks-pass", "pass:secret1", "--v1-signing-enabled", "false",
                "--v4-signing-enabled", "false", "--min-sdk-version", "24", "app.apk");
        return new File(dir, "app.apk");
    }

    static void run(File dir, String... cmd) throws Exception {
        java.lang.Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void addTwoAccountsListReadTokenRemoveOne() throws Exception {
        AccountManagerClient accounts = AccountManagerClient.getInstance();
        Account one = new Account("one@example.com", TYPE);
        Account two = new Account("two@example.com", TYPE);
        assertTrue(accounts.addAccountExplicitly(one, "secret", (Bundle) null));
        assertTrue(accounts.addAccountExplicitly(two, "secret", (Bundle) null));
        assertTrue(Arrays.asList(accounts.getAccounts(TYPE)).containsAll(Arrays.asList(one, two)));
        accounts.setAuthToken(one, "read", "token-1");
        Bundle[] answer = new Bundle[1];
        accounts.getAuthToken(new IAccountManagerResponse.Stub() {
            @Override
            public void onResult(Bundle result) {
                answer[0] = result;
            }

            @Override
            public void onError(int code, String message) {
            }
        }, one, "read", false, false, new Bundle());
        assertEquals("token-1", answer[0].getString(AccountManager.KEY_AUTHTOKEN));
        assertTrue(accounts.removeAccountExplicitly(one));
        assertFalse(Arrays.asList(accounts.getAccounts(TYPE)).contains(one));
        assertTrue(Arrays.asList(accounts.getAccounts(TYPE)).contains(two));
    }

    @Test
    public void accountRules() {
        AccountManagerClient accounts = AccountManagerClient.getInstance();
        Account one = new Account("rules@example.com", TYPE);
        assertFalse("nothing to remove", accounts.removeAccountExplicitly(one));
        assertTrue(accounts.isManagedAccount(TYPE));
        assertFalse(accounts.isManagedAccount("com.example.other"));
        assertTrue(accounts.addAccountExplicitly(one, "secret", (Bundle) null));
        assertFalse("already there", accounts.addAccountExplicitly(one, "secret", (Bundle) null));
        accounts.setAuthToken(one, "read", "token-1");
        accounts.setPassword(one, "new-secret");
        assertEquals("new-secret", accounts.getPassword(one));
        assertEquals("a new password drops the tokens", null, accounts.peekAuthToken(one, "read"));
        // The accounts outlive a restart of the account manager.
        am.getAccountManager().systemReady();
        assertTrue(Arrays.asList(accounts.getAccounts(TYPE)).contains(one));
    }

    @Test
    public void accountChooserAnswersWithTheOnlyAllowedAccount() {
        Account only = new Account("chosen@example.com", TYPE);
        assertTrue(AccountManagerClient.getInstance().addAccountExplicitly(only, "secret", (Bundle) null));
        Intent choose = AccountManager.newChooseAccountIntent(null, new ArrayList<>(Collections.singletonList(only)),
                new String[]{TYPE}, null, null, null, null);
        assertTrue(ChooseTypeAndAccountActivity.isChooseTypeIntent(choose));
        // ActivityManagerHook hands the app's request to the sandbox's chooser this way.
        Intent redirected = IntentMaker.createActivityRedirection(choose, ChooseTypeAndAccountActivity.class.getName(), null);
        Activity chooser = Robolectric.buildActivity(ChooseTypeAndAccountActivity.class, redirected).setup().get();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(only.name, shadowOf(chooser).getResultIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
    }

    @Test
    public void observerSeesChangeMadeBySyncItRequested() throws Exception {
        Account account = new Account("sync@example.com", TYPE);
        assertTrue(AccountManagerClient.getInstance().addAccountExplicitly(account, "secret", (Bundle) null));
        Uri data = Uri.parse("content://" + AUTHORITY + "/items");
        List<Uri> changes = Collections.synchronizedList(new ArrayList<>());
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        };
        SyncProxy sync = SyncProxy.getInstance();
        sync.registerContentObserver(new Object[]{data, true, observer.getContentObserver(), user});
        List<Integer> status = Collections.synchronizedList(new ArrayList<>());
        sync.addStatusObserver(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE | ContentResolver.SYNC_OBSERVER_TYPE_PENDING,
                new ISyncStatusObserver.Stub() {
                    @Override
                    public void onStatusChanged(int which) {
                        status.add(which);
                    }
                });
        // The game's sync adapter, as its service in :P0 answers the bind: it changes the data.
        ISyncAdapter adapter = new ISyncAdapter.Stub() {
            @Override
            public void startSync(ISyncContext context, String authority, Account syncAccount, Bundle extras) throws RemoteException {
                SyncProxy.getInstance().notifyChange(new Object[]{Uri.withAppendedPath(data, "1"), null, false, 0, user});
                context.onFinished(new SyncResult());
            }

            @Override
            public void cancelSync(ISyncContext context) {
            }

            @Override
            public void onUnsyncableAccount(ISyncAdapterUnsyncableAccountCallback callback) {
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(GAME, GAME + ".SyncService"), adapter.asBinder());
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        sync.requestSync(account, AUTHORITY, extras);
        assertTrue(sync.isSyncPending(account, AUTHORITY));
        waitFor(() -> !changes.isEmpty() && !sync.isSyncPending(account, AUTHORITY) && !sync.isSyncActive(account, AUTHORITY));
        assertEquals(Uri.withAppendedPath(data, "1"), changes.get(0));
        assertEquals(ContentResolver.SYNC_OBSERVER_TYPE_PENDING, (int) status.get(0));
    }

    /** The game adds its periodic sync again on a later start: it still runs once a period. */
    @Test
    public void periodicSyncAddedAgainRunsOncePerPeriod() throws Exception {
        Account account = new Account("periodic@example.com", TYPE);
        assertTrue(AccountManagerClient.getInstance().addAccountExplicitly(account, "secret", (Bundle) null));
        AtomicInteger runs = new AtomicInteger();
        ISyncAdapter adapter = new ISyncAdapter.Stub() {
            @Override
            public void startSync(ISyncContext context, String authority, Account syncAccount, Bundle extras) throws RemoteException {
                runs.incrementAndGet();
                context.onFinished(new SyncResult());
            }

            @Override
            public void cancelSync(ISyncContext context) {
            }

            @Override
            public void onUnsyncableAccount(ISyncAdapterUnsyncableAccountCallback callback) {
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(GAME, GAME + ".SyncService"), adapter.asBinder());
        SyncProxy sync = SyncProxy.getInstance();
        sync.setSyncAutomatically(account, AUTHORITY, true);
        sync.addPeriodicSync(account, AUTHORITY, new Bundle(), 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        sync.addPeriodicSync(account, AUTHORITY, new Bundle(), 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        waitFor(() -> !sync.isSyncActive(account, AUTHORITY));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        waitFor(() -> runs.get() > 0 && !sync.isSyncActive(account, AUTHORITY));
        assertEquals(1, runs.get());
    }

    @Test
    public void locationRequestAnsweredWithHostLocation() throws Exception {
        List<Location> received = new ArrayList<>();
        ILocationListener listener = new ILocationListener.Stub() {
            @Override
            public void onLocationChanged(List<Location> locations, IRemoteCallback callback) {
                received.addAll(locations);
            }

            @Override
            public void onProviderEnabledChanged(String provider, boolean enabled) {
            }

            @Override
            public void onFlushComplete(int requestCode) {
            }
        };
        UriLocationProxy location = UriLocationProxy.getInstance();
        LocationRequest request = LocationRequest.createFromDeprecatedProvider("fused", 1000, 0, false);
        location.requestLocationUpdates(request, listener, null, GAME);
        // The host's location service knows where the device is; the sandbox's provider reports it.
        LocationManager host = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location("fused");
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        shadowOf(host).simulateLocation(fix);
        location.reportLocation(host.getLastKnownLocation("fused"));
        assertEquals(1, received.size());
        assertEquals(48.85, received.get(0).getLatitude(), 1e-9);
        assertEquals(2.35, location.getLastLocation(request, "fused").getLongitude(), 1e-9);
    }

    @Test
    public void pluginOfTheGameSeesItsActivities() {
        ActivityController.of(new GameActivity()).setup().pause().destroy();
        assertEquals(Arrays.asList("create " + GAME, "resume", "pause", "destroy"), TestPlugin.events);
    }

    /** An activity of the game, as it runs in its process. */
    public static class GameActivity extends Activity {
        @Override
        public String getPackageName() {
            return GAME;
        }
    }

    /** The plugin's entry class; PluginManagerImpl loads it through the plugin APK's class loader. */
    public static class TestPlugin extends Plugin {
        static final List<String> events = Collections.synchronizedList(new ArrayList<>());

        @Override
        public boolean OnPluginCreate() {
            registerActivityCallback(new ActivityCallback() {
                @Override
                public void OnActivityCreate(Activity activity, Bundle savedInstanceState) {
                    events.add("create " + activity.getPackageName());
                }

                @Override
                public void OnActivityResume(Activity activity) {
                    events.add("resume");
                }

                @Override
                public void OnActivityPause(Activity activity) {
                    events.add("pause");
                }

                @Override
                public void OnActivityDestroy(Activity activity) {
                    events.add("destroy");
                }
            });
            return true;
        }

        @Override
        public View OnPluginUIShow() {
            return null;
        }

        @Override
        public void OnPluginUIHide() {
        }

        @Override
        public void OnPlguinDestroy() {
        }
    }
}
