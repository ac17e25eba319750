/*
 * Shared keys, limits and defaults for storing and uploading ad events. The constants cover JSON
 * field names used in stored events and the upload body, key-value store keys built on one common
 * prefix, and the batching numbers that AdClient uses when deciding when to upload and how much to
 * send.
 */
package com.melvabex.tracker.ext.ad;

public class ADConstants {
    public static final String AD_CATEGORY_UNKNOWN = "unKnown";
    public static final String AMP_REVENUE_RECEIPT = "$receipt";
    public static final String AMP_REVENUE_RECEIPT_SIG = "$receiptSig";
    public static final String AD_EVENTS = "adEvents";
    public static final String CLIENT_INFO = "clientInfo";
    public static final String DEVICE_INFO = "deviceInfo";
    public static final String PS_DEV_INFO = "psDevInfo";
    public static final long AD_EVENT_UPLOAD_PERIOD_MILLIS = 30 * 1000; // 30s
    /**
     * Default count threshold; saveEvent uploads at once when its category count reaches a
     * positive multiple of this.
     */
    public static final int AD_EVENT_UPLOAD_THRESHOLD = 30;
    public static final int EVENT_UPLOAD_MAX_BATCH_SIZE = 100;
    public static final int AD_UPLOAD_RETRY_TIMES = 3;
    /**
     * String values longer than this are cut to this many characters by AdClient.truncate, except
     * receipt keys.
     */
    public static final int MAX_STRING_LENGTH = 1024;
    public static final String AD_CATEGORY = "category";
    public static final String EVENT_ID = "event_id";


    private static String PREFIX = "tracker_events";
    public static final String PREF_KEY_AD_TIME_STAMP_FIELD = PREFIX + ".adTimeStamp";
    public static final String PREF_KEY_AD_EXPIRE_FIELD = PREFIX + ".adExpire";
    public static final String PREFKEY_LAST_AD_EVENT_ID = PREFIX + ".lastAdEventId";

    public static final String AD_TIME_STAMP = "timeStamp";
    public static final String AD_EXPIRE = "expire";


}
