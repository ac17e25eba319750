package com.tendcloud.tenddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilJobsTest {
    private static final String MESSAGE = "{\"id\":7,\"title\":\"推送\"}";

    @Before
    public void setUp() {
        AppInfo.mContext = RuntimeEnvironment.getApplication();
        KeyStore2.setCachedKey(null);
        setAppId("app-one");
    }

    private void setAppId(String appId) {
        Bundle metaData = new Bundle();
        metaData.putString(PushConstants.MPUSH_APPID_KEY, appId);
        AppInfo.mContext.getApplicationInfo().metaData = metaData;
    }

    @Test
    public void aMessageRoundTrips() {
        String encrypted = CryptoUtil.encrypt(MESSAGE);

        assertFalse(encrypted.contains("title"));
        assertEquals(MESSAGE, CryptoUtil.decrypt(encrypted));
    }

    @Test
    public void anotherAppsKeyDoesNotRecoverTheMessage() {
        String encrypted = CryptoUtil.encrypt(MESSAGE);
        KeyStore2.setCachedKey(null);
        setAppId("app-two");

        assertNotEquals(MESSAGE, CryptoUtil.decrypt(encrypted));
    }

    @Test
    public void withoutAnAppIdNothingIsEncrypted() {
        AppInfo.mContext.getApplicationInfo().metaData = null;

        assertNull(CryptoUtil.encrypt(MESSAGE));
    }
}
