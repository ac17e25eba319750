/*
 * Stores ad events in a local database on a dedicated log thread and uploads them in batches,
 * either over HTTP or through a registered upload listener, on a separate HTTP thread. A logged
 * event passes through validateLogEvent and logEventAsync (or logEventSync) into logEvent, which
 * normalizes its fields, and then into saveEvent, which stores the row, advances lastEventId and
 * starts an immediate or delayed upload. updateAdServer reads a batch of up to
 * EVENT_UPLOAD_MAX_BATCH_SIZE events, groups them by category and hands them to doUploadAdEvents,
 * which on success deletes the uploaded rows and may chain another batch. Two atomic flags
 * coordinate this: updateAdScheduled damps repeated delayed uploads, and uploadingAdRecords keeps
 * a second batch from starting while one is in flight. initialize must run first, because it sets
 * context and dbHelper, which every log and upload path needs.
 */
package com.melvabex.tracker.ext.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.melvabex.tracker.api.TrackerLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.melvabex.tracker.ext.ad.ADConstants.*;

public class AdClient {
    private static final TrackerLog logger = TrackerLog.getLogger();
    public static final String TAG = "Amplitude_AD";

    /**
     * Created eagerly in a static initializer, so both worker threads are started as soon as the
     * class loads.
     */
    protected static AdClient instance = new AdClient();

    /**
     * Null until initialize; contextSet checks it before logging or uploading.
     */
    protected Context context;

    /**
     * UPLOAD TO AD SERVER
     **/
    private boolean offline = false;
    private String adDeviceInfo = null;
    private String adClientInfo = null;
    private String psDevInfo = null;
    /**
     * Both upload tuning values are per instance; their setters ignore values of zero or below, so
     * the defaults stay in place.
     */
    private int adEventUploadCountThreshold = AD_EVENT_UPLOAD_THRESHOLD;
    private long adEventUploadPeriodMillis = AD_EVENT_UPLOAD_PERIOD_MILLIS;
    /**
     * Set while a delayed upload is posted and has not yet run; updateAdServerLater posts only
     * when it moves this from false to true.
     */
    private AtomicBoolean updateAdScheduled = new AtomicBoolean(false);
    /**
     * Held true from the moment updateAdServer claims it until doUploadAdEvents finishes, or until
     * the batch read fails with JSONException. If it stayed true, no later upload could start.
     */
    AtomicBoolean uploadingAdRecords = new AtomicBoolean(false);
    private InfoRequestListener mInfoRequestListener = null;
    // event meta data SNAPSHOT
    long lastEventId = -1;

    /**
     * Database writes and upload scheduling run on adLogThread, while the blocking network call
     * runs on adHttpThread, so a slow server does not hold up logging.
     */
    WorkerThread adLogThread = new WorkerThread("adLogThread");
    WorkerThread adHttpThread = new WorkerThread("adHttpThread");
    /**
     * AD Http Request
     **/
    private String methodtype;
    /**
     * An empty contentType falls back to "UTF-8", and accept is sent only when set.
     */
    private String contentType;
    private String accept;
    /**
     * A value above zero makes execHttpPostRequest send ProtoUtils.zipAndEncrypt output instead of
     * plain zipped bytes.
     */
    private double secretKey = 0f;

    /**
     * Set by initialize; any log or upload path that reaches the database needs it.
     */
    protected TrackerDatabaseHelper dbHelper;
    /**
     * When set, this replaces the HTTP request entirely and receives only the category map,
     * without device or client info.
     */
    private AdUploadListener adUploadListener;

    /**
     * Starting both threads here means work posted later is queued on running threads.
     */
    public AdClient() {
        this.adLogThread.start();
        this.adHttpThread.start();
    }

    public static AdClient getInstance() {
        return instance;
    }

    public synchronized AdClient initialize(Context context) {
        return initialize(context, null);
    }

    /**
     * A null context only logs an error and returns this unchanged. Otherwise mApiUrl is
     * overwritten even with null, and the application context is kept so the caller's context is
     * not held. On the log thread, lastEventId is reloaded from the store (-1 if absent) and a
     * first upload is scheduled one period later with expireLimit false; uploads triggered from
     * saveEvent pass true instead.
     */
    public synchronized AdClient initialize(Context context, final String apiUrl) {
        if (context == null) {
            logger.e(TAG, "Argument context cannot be null in initialize()");

        } else {
            mApiUrl = apiUrl;
            this.context = context.getApplicationContext();
            this.dbHelper = TrackerDatabaseHelper.getDatabaseHelper(this.context);
            runOnAdLogThread(new Runnable() {
                @Override
                public void run() {
                    lastEventId = getLongvalue(PREFKEY_LAST_AD_EVENT_ID, -1L);
                    updateAdServerLater(adEventUploadPeriodMillis, false);
                }
            });
        }

        return this;
    }

    /**
     * UPLOAD TO AD SERVER
     **/
    protected synchronized boolean contextSet(String methodName) {
        if (context == null) {
            logger.e(TAG, "context cannot be null, set context with initialize() before calling " + methodName);
            return false;
        }
        return true;
    }

    /**
     * The int argument is widened to long; zero or negative leaves the current period.
     */
    public AdClient setAdEventUploadPeriodMillis(final int eventUploadPeriodMillis) {
        if (eventUploadPeriodMillis > 0) {
            this.adEventUploadPeriodMillis = eventUploadPeriodMillis;
        }
        return this;
    }

    public AdClient setAdEventCountThreshod(final int threshod) {
        if (threshod > 0) {
            this.adEventUploadCountThreshold = threshod;
        }
        return this;
    }

    /**
     * Going online posts an immediate upload with expireLimit true. Going offline only makes
     * updateAdServer return early, so a batch already on the HTTP thread still completes.
     */
    public AdClient setOffline(boolean offline) {
        this.offline = offline;
        if (!offline) {
            uploadAdEvents(true);
        }
        return this;
    }

    /**
     * Empty strings are ignored, so once set these info values cannot be cleared; the same rule
     * holds for the two setters below.
     */
    public synchronized void setAdDeviceInfo(String adDeviceInfo) {
        if (!TextUtils.isEmpty(adDeviceInfo)) {
            this.adDeviceInfo = adDeviceInfo;
        }

    }

    public synchronized void setAdClientInfo(String adClientInfo) {
        if (!TextUtils.isEmpty(adClientInfo)) {
            this.adClientInfo = adClientInfo;
        }

    }

    public synchronized void setPsDeviceInfo(String psDevInfo) {

        if (!TextUtils.isEmpty(psDevInfo)) {

            this.psDevInfo = psDevInfo;

        }


    }

    /**
     * Only a non-empty URL that differs from the current one replaces it.
     */
    public synchronized void setAdUploadUrl(String url) {
        if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, mApiUrl)) {
            mApiUrl = url;
        }
    }

    public void setInfoRequestListener(InfoRequestListener listener) {

        mInfoRequestListener = listener;

    }

    /**
     * Asks the listener only for values that are still empty, and runs at the start of each upload
     * attempt, so the URL and info can be supplied lazily. If the listener returns an empty value,
     * the setters ignore it and the listener is asked again on the next attempt.
     */
    private void checkRequestInfo() {

        if (mInfoRequestListener != null) {
            if (TextUtils.isEmpty(mApiUrl)) {
                setAdUploadUrl(mInfoRequestListener.onAdApiUrlRequest());
            }
            if (TextUtils.isEmpty(adDeviceInfo)) {
                setAdDeviceInfo(mInfoRequestListener.onAdDeviceInfoRequest());
            }

            if (TextUtils.isEmpty(adClientInfo)) {
                setAdClientInfo(mInfoRequestListener.onAdClientInfoRequest());
            }
            if (TextUtils.isEmpty(psDevInfo)) {
                setPsDeviceInfo(mInfoRequestListener.onPsDeviceInfoRequest());
            }
        }
    }

    public void setAdUploadListener(AdUploadListener listener) {
        adUploadListener = listener;
    }

    /**
     * Updates the in-memory snapshot and persists it, so the value survives a restart and is
     * reloaded in initialize.
     */
    void setLastAdEventId(long eventId) {
        lastEventId = eventId;
        dbHelper.insertOrReplaceKeyLongValue(PREFKEY_LAST_AD_EVENT_ID, eventId);
    }

    void setAdTimeStampField(String adTimeStampField) {
        dbHelper.insertOrReplaceKeyValue(PREF_KEY_AD_TIME_STAMP_FIELD, adTimeStampField);
    }

    void setAdExpireField(String adExpireField) {
        dbHelper.insertOrReplaceKeyValue(PREF_KEY_AD_EXPIRE_FIELD, adExpireField);
    }

    /**
     * These stored field names tell processAdExtraInfo which event keys hold the caller's
     * timestamp and expire flag; empty arguments leave the stored names unchanged.
     */
    public void setTimeStampFieldAndExpire(String adTimeStampField, String adExpireField) {
        if (!TextUtils.isEmpty(adTimeStampField)) {
            setAdTimeStampField(adTimeStampField);
        }
        if (!TextUtils.isEmpty(adExpireField)) {
            setAdExpireField(adExpireField);
        }
    }

    String getAdTimeStampField() {
        return dbHelper.getValue(PREF_KEY_AD_TIME_STAMP_FIELD);
    }

    String getAdExpireField() {
        return dbHelper.getValue(PREF_KEY_AD_EXPIRE_FIELD);
    }

    long getLastAdEventId() {
        return getLongvalue(PREFKEY_LAST_AD_EVENT_ID, -1L);
    }

    /**
     * A missing key, returned as null by dbHelper, yields defaultValue, for example -1 for the
     * last event id.
     */
    private long getLongvalue(String key, long defaultValue) {
        Long longVal = dbHelper.getLongValue(key);
        return longVal != null ? longVal : defaultValue;
    }

    /**
     * Runs on adHttpThread. A null pair, a negative max id (no events read) or an empty category
     * map ends the attempt and releases uploadingAdRecords.
     */
    protected void doUploadAdEvents(final Pair<Long, Map<String, JSONArray>> adEventsAttr, final boolean expireLimit) {
        if (null == adEventsAttr || adEventsAttr.first.longValue() < 0 || adEventsAttr.second == null || adEventsAttr.second.size() <= 0) {
            uploadingAdRecords.set(false);
            return;
        }
        final long maxEventId = adEventsAttr.first.longValue();

        boolean uploadSuccess = false;
        // With a listener, only a response whose first element is 200 counts as success.
        if (this.adUploadListener != null) {
            Pair<Integer, String> response = adUploadListener.handleAdUploadEvent(adEventsAttr.second);
            uploadSuccess = (response != null && response.first == 200);
        } else {
            // The body maps each category to its event array and adds the three info blocks, each
            // parsed from its stored string or left empty when unset. For example, events in
            // categories "a" and "b" give
            // {"a":[...],"b":[...],"deviceInfo":{},"clientInfo":{},"psDevInfo":{}}. Any exception,
            // such as malformed info JSON, leaves uploadSuccess false.
            try {
                JSONObject uploads = new JSONObject();
                Map<String, JSONArray> categoryAdEvents = adEventsAttr.second;
                for (final String key : categoryAdEvents.keySet()) {
                    uploads.put(key, nullToJsonObject(categoryAdEvents.get(key)));
                }
                uploads.put(DEVICE_INFO, adDeviceInfo == null ? new JSONObject() : new JSONObject(adDeviceInfo));
                uploads.put(CLIENT_INFO, adClientInfo == null ? new JSONObject() : new JSONObject(adClientInfo));
                uploads.put(PS_DEV_INFO, psDevInfo == null ? new JSONObject() : new JSONObject(psDevInfo));
                byte[] data = null;
                data = uploads.toString().getBytes("UTF-8");
                int respCode = execHttpPostRequest(mApiUrl, data);
                uploadSuccess = (respCode == 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        logger.i(TAG, "upload result:" + uploadSuccess + "\t" + maxEventId);
        // Take appropriate action based on result
        if (uploadSuccess) {
            // Deletion is posted to adLogThread so it is ordered with saveEvent's writes. The flag
            // is cleared only after the rows are removed, so the next read cannot pick up the rows
            // just sent. If more valid events than the threshold remain, another upload is chained
            // at once; with threshold 30 and 250 events, batches of 100 follow until at most 30
            // remain.
            adLogThread.post(new Runnable() {
                @Override
                public void run() {
                    if (maxEventId >= 0) {
                        dbHelper.removeAdEvents(maxEventId, expireLimit);
                    }
                    uploadingAdRecords.set(false);

                    if (dbHelper.getValidAdEventCount(expireLimit) > adEventUploadCountThreshold) {
                        adLogThread.post(new Runnable() {
                            @Override
                            public void run() {
                                updateAdServer(expireLimit);
                            }
                        });
                    }
                }
            });
        } else {
            // On failure the rows stay in the database and go out on the next trigger.
            uploadingAdRecords.set(false);
        }
    }

    public long getAdEventUploadPeriodMillis() {
        return adEventUploadPeriodMillis;
    }

    /**
     * Runs inline when already on adLogThread, so nested calls execute immediately instead of
     * queueing behind work already posted.
     */
    public void runOnAdLogThread(Runnable r) {
        if (Thread.currentThread() != adLogThread) {
            adLogThread.post(r);
        } else {
            r.run();
        }
    }
    /**
     * Upload endpoint. It is set by initialize (even to null), by setAdUploadUrl, or lazily by
     * checkRequestInfo.
     */
    private String mApiUrl = null;

    /**
     * Posts the compressed (and optionally encrypted) data to the given url.
     * Returns 200 on success, -1 otherwise.
     */
    public int execHttpPostRequest(String url, byte[] data) {
        int result = -1;
        if (TextUtils.isEmpty(url) || data == null || data.length <= 0) {
            return result;
        }
        try {
            // The URL is trimmed first. For https, the connection uses the socket factory from
            // CAKeyStoreSingleton for this context.
            URL urlConn = new URL(url.trim());
            HttpURLConnection connection = (HttpURLConnection) urlConn.openConnection();
            if (TextUtils.equals("https", urlConn.getProtocol())) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(CAKeyStoreSingleton.getInstance(context).getSSLSocketFactory());
            }
            // 设置请求的方法
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(TextUtils.isEmpty(methodtype) ? "POST" : methodtype);
            connection.setRequestProperty("Content-Type", TextUtils.isEmpty(contentType) ? "UTF-8" : contentType);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            if (!TextUtils.isEmpty(accept)) {
                connection.setRequestProperty("Accept", accept);
            }

            // Carries the client send time in epoch milliseconds.
            connection.addRequestProperty("LBE-ClienTime", System.currentTimeMillis() + "");
            // The HTTP thread can block for up to 10 s to connect and 30 s per read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // 获得上传信息的流
            if (secretKey > 0) {
                // The body is written and closed before the response code is read; a secretKey of
                // zero or below sends the data only zipped.
                connection.getOutputStream().write(ProtoUtils.zipAndEncrypt(data, secretKey));
            } else {
                connection.getOutputStream().write(zipBytes(data));
            }
            connection.getOutputStream().flush();
            connection.getOutputStream().close();
            connection.connect();
            // 判断是否响应成功

            int serverCode = connection.getResponseCode();

            // Any other status counts as failure, even 201 or 204, so the result stays -1.
            if (serverCode == 200) {
                result = serverCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Empty input returns null.
     */
    private byte[] zipBytes(byte[] data) throws IOException {
        return Zip.zipBytes(data);
    }

    /**
     * Runs on adLogThread. The offline check comes before claiming the flag, so an offline call
     * leaves it free. If getAndSet finds the flag already true, another batch is in flight and
     * this call does nothing.
     */
    protected void updateAdServer(final boolean expireLimit) {
        if (offline) return;

        boolean canUseNetwork = !this.uploadingAdRecords.getAndSet(true);
        if (!canUseNetwork) return;
        checkRequestInfo();
        try {
            // Reads at most EVENT_UPLOAD_MAX_BATCH_SIZE events, groups them and passes the result
            // to adHttpThread, where doUploadAdEvents releases the flag.
            List<JSONObject> adEvents = dbHelper.getAdEvents(lastEventId, EVENT_UPLOAD_MAX_BATCH_SIZE, expireLimit);
            final Pair<Long, Map<String, JSONArray>> adEventsAttr = getCategoryAdEvents(adEvents);
            adHttpThread.post(new Runnable() {
                @Override
                public void run() {
                    doUploadAdEvents(adEventsAttr, expireLimit);
                }
            });

        } catch (JSONException e) {
            uploadingAdRecords.set(false);
            logger.e(TAG, e.toString());
        }

    }

    /**
     * Used by saveEvent; expireLimit defaults to true.
     */
    private void updateAdServerLater(long delayMillis) {
        updateAdServerLater(delayMillis, true);
    }

    /**
     * Posts only when no delayed upload is pending, so ten saves within one period schedule a
     * single upload. The flag is cleared when the task starts, so saves made during that upload
     * can schedule the next one.
     */
    public void updateAdServerLater(long delayMillis, final boolean expireLimit) {
        if (!this.updateAdScheduled.getAndSet(true)) {
            this.adLogThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateAdScheduled.set(false);
                    updateAdServer(expireLimit);
                }
            }, delayMillis);
        }
    }

    /**
     * Posts even when called on adLogThread, so the upload runs after any saves already queued; it
     * does nothing before initialize.
     */
    public void uploadAdEvents(final boolean expireLimit) {
        if (!contextSet("uploadAdEvents()")) return;

        adLogThread.post(new Runnable() {
            @Override
            public void run() {
                updateAdServer(expireLimit);
            }
        });

    }

    /**
     * Mutates each event by removing event_id and category from it. The id must be stored as a
     * Long. Events with an empty category are skipped, but their ids still raise the max. For
     * example, ids 5, 7, 6 with categories "x", "", "x" give max 7 and {"x":[event 5, event 6]}.
     * An empty or null list gives -1 and an empty map.
     */
    private Pair<Long, Map<String, JSONArray>> getCategoryAdEvents(List<JSONObject> adEvents) throws JSONException {
        long adMaxEventId = -1l;
        Map<String, JSONArray> categoryAdEvents = new HashMap<String, JSONArray>();
        if (adEvents != null && adEvents.size() > 0) {
            for (JSONObject adEvent : adEvents) {
                adMaxEventId = Math.max(adMaxEventId, ((Long) adEvent.remove(EVENT_ID)).longValue());
                String category = (String) adEvent.remove(AD_CATEGORY);
                if (TextUtils.isEmpty(category)) continue;
                JSONArray categoryAdEventsValues = categoryAdEvents.get(category);
                if(categoryAdEventsValues == null){
                    categoryAdEventsValues = new JSONArray();
                }
                categoryAdEventsValues.put(adEvent);
                categoryAdEvents.put(category, categoryAdEventsValues);
            }
        }
        return new Pair<Long, Map<String, JSONArray>>(adMaxEventId, categoryAdEvents);
    }

    public void setRequestMethod(String methodtype) {
        this.methodtype = methodtype;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setAccept(String accept) {
        this.accept = accept;
    }

    public double getSecretKey() {
        return this.secretKey;
    }

    public void setSecretKey(double key) {
        this.secretKey = key;
    }

    /**
     * The returned pair's first element must be 200 for the batch to be deleted.
     */
    public interface AdUploadListener {
        Pair<Integer, String> handleAdUploadEvent(Map<String, JSONArray> adData);

    }

    /**
     * Consulted only for values that are still empty, once per upload attempt, on adLogThread.
     */
    public interface InfoRequestListener {

        String onAdApiUrlRequest();

        String onAdDeviceInfoRequest();

        String onAdClientInfoRequest();

        String onPsDeviceInfoRequest();

    }


    /**
     * Log an ad event under the given category.
     *
     * @param category the ad category, "unKnown" if empty
     * @param adEvent  the ad event
     */
    public void logAdEvent(String category, JSONObject adEvent) {
        try {
            logger.i(TAG, "logAdEvent:" + category + "\teventId:" + (adEvent == null ? "null" : adEvent.toString()));
            // The category is written into the caller's object before it is handed to the async
            // path. Events are always logged under type AD_EVENTS with outOfSession false.
            adEvent.put(AD_CATEGORY, TextUtils.isEmpty(category) ? AD_CATEGORY_UNKNOWN : category);
            logEvent(AD_EVENTS, adEvent, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on adLogThread through logEventAsync, or on the caller's thread through logEventSync.
     * Null properties become an empty object. If processAdExtraInfo throws JSONException, for
     * example because a steps string is not a JSON array, an empty object is stored instead.
     * Returns the id from saveEvent.
     */
    protected long logEvent(
            String eventType,
            JSONObject eventProperties,
            JSONObject apiProperties,
            JSONObject userProperties,
            JSONObject groups,
            long timestamp,
            boolean isNewSession) {
        JSONObject adExtraInfo = new JSONObject();
        if (eventProperties == null) {
            eventProperties = new JSONObject();
        }
        try {
            processAdExtraInfo(eventProperties);
        } catch (JSONException e) {
            logger.e(TAG, e.toString());
            eventProperties = adExtraInfo;
        }

        return saveEvent(eventType, eventProperties);
    }

    protected void logEventAsync(
            final String eventType,
            final JSONObject eventProperties,
            final JSONObject apiProperties,
            final JSONObject userProperties,
            final JSONObject groups,
            final long timestamp,
            final boolean isNewSession) {
        JSONObject copyEventProperties = eventProperties;
        JSONObject copyUserProperties = userProperties;
        JSONObject copyGroups = groups;

        // Clone the incoming objects before handing them to the log thread.
        if (eventProperties != null) {
            copyEventProperties = com.melvabex.tracker.api.Utils.cloneJSONObject(eventProperties);

        }
        if (userProperties != null) {
            copyUserProperties = com.melvabex.tracker.api.Utils.cloneJSONObject(userProperties);

        }
        if (groups != null) {
            copyGroups = com.melvabex.tracker.api.Utils.cloneJSONObject(groups);

        }

        // These are new final locals because the anonymous Runnable can only capture variables
        // that are never reassigned.
        final JSONObject copyEventProp = copyEventProperties;
        final JSONObject copyUserProp = copyUserProperties;
        final JSONObject copyGroup = copyGroups;
        runOnAdLogThread(new Runnable() {
            @Override
            public void run() {
                logEvent(
                        eventType,
                        copyEventProp,
                        apiProperties,
                        copyUserProp,
                        copyGroup,
                        timestamp,
                        isNewSession);
            }
        });
    }

    private Object nullToJsonObject(Object mObject) {
        // Keeps each category key present in the body even when its array is null.
        return mObject == null ? new JSONObject() : mObject;
    }

    /**
     * Log an event asynchronously.
     *
     * @param eventType       the event type
     * @param eventProperties not required
     * @param outOfSession    passed through with the event
     */
    public void logEvent(String eventType, JSONObject eventProperties, boolean outOfSession) {
        logEvent(eventType, eventProperties, null, outOfSession);
    }

    /**
     * Log an event asynchronously.
     *
     * @param eventType       the event type
     * @param eventProperties not required
     * @param groups          a groups JSONObject
     * @param outOfSession    passed through with the event
     */
    public void logEvent(String eventType, JSONObject eventProperties, JSONObject groups, boolean outOfSession) {
        // Events with an empty type, or sent before initialize, are dropped after an error log.
        // The timestamp is taken on the caller's thread before queuing.
        if (validateLogEvent(eventType)) {
            logEventAsync(eventType, eventProperties, null, null, groups,
                    getCurrentTimeMillis(), outOfSession);
        }
    }

    /**
     * Log an event asynchronously.
     *
     * @param eventType the event type
     */
    public void logEvent(String eventType) {
        logEvent(eventType, null);
    }

    /**
     * Log an event asynchronously.
     *
     * @param eventType       the event type
     * @param eventProperties not required
     * @param groups          a groups JSONObject
     */
    public void logEvent(String eventType, JSONObject eventProperties, JSONObject groups) {
        logEvent(eventType, eventProperties, groups, false);
    }

    /**
     * Log an event asynchronously.
     *
     * @param eventType       the event type
     * @param eventProperties not required
     */
    public void logEvent(String eventType, JSONObject eventProperties) {
        logEvent(eventType, eventProperties, false);
    }

    /**
     * Log an event synchronously.
     *
     * @param eventType       the event type
     * @param eventProperties not required
     * @param outOfSession    passed through with the event
     */
    public void logEventSync(String eventType, JSONObject eventProperties, boolean outOfSession) {
        logEventSync(eventType, eventProperties, null, outOfSession);
    }

    /**
     * Log an event synchronously.
     *
     * @param eventType       the event type
     * @param eventProperties not required
     * @param groups          a groups JSONObject
     * @param outOfSession    passed through with the event
     */
    public void logEventSync(String eventType, JSONObject eventProperties, JSONObject groups, boolean outOfSession) {
        if (validateLogEvent(eventType)) {
            // Runs the database write, and possibly an immediate upload read, on the caller's
            // thread.
            logEvent(eventType, eventProperties, null, null, groups,
                    getCurrentTimeMillis(), outOfSession);
        }
    }

    /**
     * Log an event synchronously.
     *
     * @param eventType the event type
     */
    public void logEventSync(String eventType) {
        logEventSync(eventType, null);
    }

    /**
     * Log an event synchronously.
     *
     * @param eventType       the event type
     * @param eventProperties not required
     */
    public void logEventSync(String eventType, JSONObject eventProperties) {
        logEventSync(eventType, eventProperties, false);
    }

    /**
     * Log an event synchronously.
     *
     * @param eventType       the event type
     * @param eventProperties not required
     * @param groups          a groups JSONObject
     */
    public void logEventSync(String eventType, JSONObject eventProperties, JSONObject groups) {
        logEventSync(eventType, eventProperties, groups, false);
    }

    // Replaces null with JSONObject.NULL
    protected Object replaceWithJSONNull(Object m) {
        if (m == null) {
            m = JSONObject.NULL;
        }

        return m;
    }

    /**
     * Saves an event to the database.
     *
     * @param eventType       the event type
     * @param eventProperties the event to store
     */
    protected long saveEvent(String eventType, JSONObject eventProperties) {
        // The max keeps the id from moving backward if addAdEvent returns a lower value than the
        // stored one.
        lastEventId = Math.max(getLastAdEventId(), dbHelper.addAdEvent(eventProperties.toString()));
        setLastAdEventId(lastEventId);
        long adEventCount = dbHelper.getMaxAdCategoryCount(true);
        // Uploads at once only when the count is a positive multiple of the threshold; with 30,
        // counts 30 and 60 upload now, while 31 falls through to a delayed upload. The scheduled
        // flag is cleared first so the next save can schedule afresh.
        if (adEventCount % adEventUploadCountThreshold == 0 && adEventCount >= adEventUploadCountThreshold) {
            // sending request to server
            updateAdScheduled.set(false);
            updateAdServer(true);
        } else {
            // otherwise, delayed send log request to server
            updateAdServerLater(adEventUploadPeriodMillis);
        }
        logger.i(TAG, "saveEvent:" + eventType + "\teventId:" + lastEventId + "\tevent:" + eventProperties.toString());
        return lastEventId;
    }

    /**
     * Validate that the incoming event is correct. In the current validation, we simply
     * check to make sure that the event name is non-null/empty.
     *
     * @param eventType       the event type
     */
    protected boolean validateLogEvent(String eventType) {
        if (TextUtils.isEmpty(eventType)) {
            logger.e(TAG, "Argument eventType cannot be null or blank in logEvent()");
            return false;
        }

        // Saving needs dbHelper, so events sent before initialize are rejected as well.
        if (!contextSet("logEvent()")) return false;

        return true;
    }

    /**
     * Single overridable clock for the logEvent overloads; processAdExtraInfo reads
     * System.currentTimeMillis directly.
     */
    protected long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Each field is removed before its cast, so a value of the wrong type is dropped and its
     * default applies. The timestamp must be a decimal string ("12345" gives 12345); otherwise now
     * is used. A missing or empty expire flag gives true, "true" in any case gives true, and any
     * other string gives false. Non-empty steps and clickPos strings are parsed into JSON, and a
     * parse failure propagates to logEvent. The results are written under the fixed keys timeStamp
     * and expire.
     */
    private void processAdExtraInfo(JSONObject adEvent) throws JSONException {
        long adTimeStamp = System.currentTimeMillis();
        try {
            String adTimeStampField = getAdTimeStampField();
            String tsObj = (String) adEvent.remove(adTimeStampField);
            adTimeStamp = Long.parseLong(tsObj);
        } catch (Exception e) {

        }
        boolean adExpire = true;
        try {
            String adExpireField = getAdExpireField();
            String expireObj = (String) adEvent.remove(adExpireField);
            adExpire = TextUtils.isEmpty(expireObj) || Boolean.parseBoolean(expireObj);
        } catch (Exception e) {
        }

        JSONArray stepArr = null;
        String stepsStr = null;
        try {
            stepsStr = (String) adEvent.remove("steps");
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(stepsStr)) {
            stepArr = new JSONArray(stepsStr);
            adEvent.put("steps", stepArr);
        }

        JSONObject clickPos = null;
        String clickPosStr = null;
        try {
            clickPosStr = (String) adEvent.remove("clickPos");
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(clickPosStr)) {
            clickPos = new JSONObject(clickPosStr);
            adEvent.put("clickPos", clickPos);
        }

        adEvent.put(AD_TIME_STAMP, adTimeStamp);
        adEvent.put(AD_EXPIRE, adExpire);
        return;
    }

    /**
     * Walks nested arrays and objects recursively and cuts strings in place, leaving numbers and
     * booleans untouched; returns the same array.
     */
    public JSONArray truncate(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }

        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value.getClass().equals(String.class)) {
                array.put(i, truncate((String) value));
            } else if (value.getClass().equals(JSONObject.class)) {
                array.put(i, truncate((JSONObject) value));
            } else if (value.getClass().equals(JSONArray.class)) {
                array.put(i, truncate((JSONArray) value));
            }
        }

        return array;
    }

    public String truncate(String value) {
        // For example, a 1500-character string keeps its first 1024 characters.
        return value.length() > MAX_STRING_LENGTH ? value.substring(0, MAX_STRING_LENGTH) : value;
    }

    public JSONObject truncate(JSONObject mObject) {
        if (mObject == null) {
            return null;
        }

        // Values are replaced under keys that already exist, and nested objects and arrays are
        // truncated recursively. A JSONException on one key is logged and the walk continues.
        Iterator<String> keys = mObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object value = mObject.get(key);
                // do not truncate revenue receipt info
                if (key.equals(AMP_REVENUE_RECEIPT) || key.equals(AMP_REVENUE_RECEIPT_SIG)) {
                    mObject.put(key, value);
                } else if (value.getClass().equals(String.class)) {
                    mObject.put(key, truncate((String) value));
                } else if (value.getClass().equals(JSONObject.class)) {
                    mObject.put(key, truncate((JSONObject) value));
                } else if (value.getClass().equals(JSONArray.class)) {
                    mObject.put(key, truncate((JSONArray) value));
                }
            } catch (JSONException e) {
                logger.e(TAG, e.toString());
            }
        }

        return mObject;
    }
}
