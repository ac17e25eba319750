package com.melvabex.tracker.ext.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdClientJobsTest {
    private AdUploadServer server;
    private AdClient client;

    @Before
    public void setUp() throws Exception {
        server = new AdUploadServer();
        TrackerDatabaseHelper.instance = null;
        AdClient.instance = new AdClient();
        client = AdClient.getInstance().initialize(RuntimeEnvironment.getApplication(), server.url());
        client.setAdEventCountThreshod(3);
        client.setTimeStampFieldAndExpire("ts", "exp");
    }

    @After
    public void tearDown() {
        server.stop();
        client.adLogThread.quit();
        client.adHttpThread.quit();
    }

    private void logThree() throws Exception {
        for (int i = 0; i < 3; i++) {
            client.logAdEvent("click", new JSONObject().put("ad", "ad" + i).put("ts", String.valueOf(1000 + i)));
        }
    }

    /** Waits until the log thread, then the upload thread, then the log thread again are idle. */
    private void drain() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        client.adLogThread.post(() -> client.adHttpThread.post(() -> client.adLogThread.post(done::countDown)));
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private long queued() {
        return client.dbHelper.getValidAdEventCount(false);
    }

    @Test
    public void threeEventsReachTheServerInOrderAndLeaveTheQueue() throws Exception {
        logThree();
        drain();

        List<byte[]> bodies = server.bodies();
        assertEquals(1, bodies.size());
        JSONObject upload = new JSONObject(new String(Zip.unzipBytes(bodies.get(0)), "UTF-8"));
        JSONArray clicks = upload.getJSONArray("click");
        assertEquals(3, clicks.length());
        for (int i = 0; i < 3; i++) {
            assertEquals("ad" + i, clicks.getJSONObject(i).getString("ad"));
            assertEquals(1000 + i, clicks.getJSONObject(i).getLong("timeStamp"));
        }
        assertEquals(0, queued());
    }

    @Test
    public void anEventLoggedWithItsTypeAloneIsQueued() throws Exception {
        client.logEvent("open");
        drain();
        assertEquals(1, queued());
    }

    @Test
    public void withTheServerDownEventsStayQueuedUntilItAnswers() throws Exception {
        server.stop();
        logThree();
        drain();
        assertEquals(3, queued());

        server = new AdUploadServer();
        client.setAdUploadUrl(server.url());
        client.uploadAdEvents(true);
        drain();
        assertEquals(1, server.bodies().size());
        assertEquals(0, queued());
    }

    @Test
    public void aPositiveSecretKeyEncryptsTheBatchForTheSameSeed() throws Exception {
        client.setSecretKey(1.5);
        logThree();
        drain();

        byte[] body = server.bodies().get(0);
        JSONObject upload = new JSONObject(new String(ProtoUtils.decryptAndUnzip(body, 1.5), "UTF-8"));
        assertEquals(3, upload.getJSONArray("click").length());
        assertEquals(0, queued());
    }

    @Test
    public void twoEqualBatchesAreEncryptedDifferently() throws Exception {
        client.setSecretKey(1.5);
        logThree();
        drain();
        logThree();
        drain();

        List<byte[]> bodies = server.bodies();
        assertEquals(2, bodies.size());
        assertFalse(Arrays.equals(bodies.get(0), bodies.get(1)));
        assertEquals(new String(ProtoUtils.decryptAndUnzip(bodies.get(0), 1.5), "UTF-8"),
                new String(ProtoUtils.decryptAndUnzip(bodies.get(1), 1.5), "UTF-8"));
    }
}
