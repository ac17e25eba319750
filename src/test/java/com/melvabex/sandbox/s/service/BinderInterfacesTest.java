package com.melvabex.sandbox.s.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivivan.pz.BoxApplication;
import com.melvabex.sandbox.c.client.AltCapabilities;
import com.melvabex.sandbox.s.packageinstaller.AltSessionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The hand-written Proxy/Stub pairs and parcelables of the sandbox: calls go through a Proxy into
 * the real servers of the program's start, so every argument and result crosses a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderInterfacesTest {

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void clientFindsRegisteredServiceThroughServiceManagerProxy() throws Exception {
        IBinder service = new Binder();
        ServiceManager.getInstance().addService("binder-test", service);
        IAltServiceManager proxy = new IAltServiceManager.Stub.Proxy(ServiceManager.getInstance());

        assertSame(service, proxy.getService("binder-test"));
        assertNull(proxy.getService("no-such-service"));
    }

    @Test
    public void clientConfigCarriesUserCapabilitiesAndServiceManager() {
        AltClientConfig config = new AltClientConfig();
        config.altServiceManager = ServiceManager.getInstance();
        config.altUser = new AltUser();
        config.altUser.adId = "ad-1";
        config.capabilities = new AltCapabilities(Collections.singleton("com.host.pkg"), true);

        AltClientConfig read = roundTrip(config, AltClientConfig.CREATOR);

        assertSame(ServiceManager.getInstance(), read.altServiceManager.asBinder());
        assertEquals("ad-1", read.altUser.adId);
        assertTrue(read.capabilities.usesHostUid("com.host.pkg"));
        assertFalse(read.capabilities.usesHostUid("com.other"));
        assertTrue(read.capabilities.usesOriginalDataDir());
        assertFalse(AltCapabilities.DEFAULT.usesHostUid("com.host.pkg"));
    }

    @Test
    public void listSliceKeepsItemsOfSeveralClasses() {
        AltSessionInfo session = new AltSessionInfo();
        session.sessionId = 7;
        session.appLabel = "Game";
        session.progress = 0.5f;
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo("com.game:P1", 321, new String[] {"com.game"});
        List<Parcelable> items = new ArrayList<>();
        items.add(session);
        items.add(process);

        List<?> read = roundTrip(new AltParceledListSlice<>(items), AltParceledListSlice.CREATOR).getList();

        assertEquals(2, read.size());
        android.content.pm.PackageInstaller.SessionInfo info = ((AltSessionInfo) read.get(0)).toSessionInfo();
        assertEquals(7, info.getSessionId());
        assertEquals("Game", info.getAppLabel());
        assertEquals(0.5f, info.getProgress(), 0f);
        assertEquals(321, ((ActivityManager.RunningAppProcessInfo) read.get(1)).pid);
    }

    @Test
    public void pendingResultInfoRebuildsTheBroadcastResult() {
        IBinder token = new Binder();
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        BroadcastReceiver.PendingResult result = new BroadcastReceiver.PendingResult(5, "data", extras,
                BroadcastReceiver.PendingResult.TYPE_COMPONENT, true, false, token, 10, 0x10);

        PendingResultInfo read = roundTrip(new PendingResultInfo(result), PendingResultInfo.CREATOR);
        PendingResultInfo again = new PendingResultInfo(read.getPendingResult());

        assertSame(token, again.mToken);
        assertEquals(BroadcastReceiver.PendingResult.TYPE_COMPONENT, again.mType);
        assertTrue(again.mOrderedHint);
        assertFalse(again.mInitialStickyHint);
        assertEquals(10, again.mSendingUser);
        assertEquals(0x10, again.mFlags);
        assertEquals(5, again.mResultCode);
        assertEquals("data", again.mResultData);
        assertEquals("v", again.mResultExtras.getString("k"));
    }

    @Test
    public void activityManagerProxyKeepsPendingIntentRecordsAndSettings() throws Exception {
        AltActivityManager am = AltActivityManager.getInstance(RuntimeEnvironment.getApplication());
        IAltActivityManager proxy = new IAltActivityManager.Stub.Proxy(am);
        int user = BoxApplication.getInstance().getUserId();
        IBinder sender = new Binder();

        proxy.setPendingIntentCache(sender, "com.creator", 2);
        proxy.putSettingsProviderValue(user, 1, "binder_test_key", "on");

        assertEquals("com.creator", proxy.getPendingIntentCreator(sender));
        assertEquals(2, proxy.getPendingIntentType(sender));
        assertEquals("on", proxy.getSettingsProviderValue(user, 1, "binder_test_key"));
    }

    @Test
    public void packageManagerProxyFillsTheCallersSlice() throws Exception {
        AltPackageManager pm = AltActivityManager.getInstance(RuntimeEnvironment.getApplication()).getPackageManager();
        int user = BoxApplication.getInstance().getUserId();
        List<AltPackage> stale = new ArrayList<>();
        stale.add(new AltPackage());
        AltParceledListSlice<AltPackage> slice = new AltParceledListSlice<>(stale);
        AltParceledListSlice<AltPackage> direct = new AltParceledListSlice<>(new ArrayList<AltPackage>());

        int version = new IAltPackageManager.Stub.Proxy(pm).getInstalledPackages(user, -1, slice);

        assertEquals(pm.getInstalledPackages(user, -1, direct), version);
        assertSame(stale, slice.getList());
        assertEquals(direct.getList().size(), stale.size());
        for (int i = 0; i < stale.size(); i++) {
            assertEquals(direct.getList().get(i).packageName, stale.get(i).packageName);
        }
    }
}
