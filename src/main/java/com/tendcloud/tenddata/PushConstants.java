/*
 * Gathers the string keys, intent actions, file names and version numbers that the push client's
 * classes share. Fields set from string or number literals are compile-time constants, so classes
 * that use them have the values inlined and must be rebuilt after a change.
 */
package com.tendcloud.tenddata;

public interface PushConstants {
    public static final String CLIENT_INITED = "Client-Inited";
    /**
     * Holds null rather than an empty string, and because null is not a constant expression, this
     * field is read at run time instead of being inlined.
     */
    public static final String EMPTY_VALUE = null;
    /**
     * The first four actions and the DONT_KILL_APP extra are standard Android platform names, so
     * their values must match the platform's spelling exactly for matching broadcasts to be
     * received.
     */
    public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String ACTION_USER_PRESENT = "android.intent.action.USER_PRESENT";
    public static final String ACTION_PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";
    public static final String EXTRA_DONT_KILL_APP = "android.intent.extra.DONT_KILL_APP";
    public static final String ACTION_CMD = "android.intent.action.CMD";
    public static final String ACTION_NOTIFICATION_SHOW = "android.talkingdata.action.notification.SHOW";
    public static final String ACTION_MEDIA_MESSAGE = "android.talkingdata.action.media.MESSAGE";
    public static final String ACTION_MEDIA_SILENT = "android.talkingdata.action.media.SILENT";
    public static final String ACTION_MEDIA_CLICK = "android.talkingdata.action.media.CLICK";
    public static final String ACTION_MEDIA_TOKEN = "android.talkingdata.action.media.TD.TOKEN";
    public static final String ACTION_MEDIA_PASSTHROUGH = "android.talkingdata.action.media.PASSTHROUGH";
    /**
     * Its value lacks the mpush_ prefix that MESSAGE_STRING_KEY carries, so the two constants name
     * different keys.
     */
    @Deprecated
    public static final String MESSAGE_STRING = "message_string";
    public static final String MPUSH_TOKEN = "mpush_token";
    public static final String KEY_APP = "app";
    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_ACTION = "action";
    public static final String SDK_VERSION = "1.7.5";
    public static final String KEY_VALUE = "val";
    public static final String KEY_TYPE = "tp";
    public static final String KEY_MODE = "mode";
    public static final String KEY_EXTRA = "ex";
    public static final String KEY_CONTENT_TYPE = "ct";
    public static final String KEY_TDAPP = "tdapp";
    /**
     * VersionStore.putCodeContent writes the literal text "26" rather than reading this field, so
     * the two must be changed together.
     */
    public static final int VERSION_CODE = 26;
    /**
     * 60 minutes times 60 seconds times 1000 ms gives 3600000.
     */
    public static final long ONE_HOUR_MILLIS = 3600000L;
    public static final String TALKINGDATA_NAME = "talkingdata";
    /**
     * Has the same value as KEY_APP, so either name reads and writes the same entry.
     */
    public static final String KEY_APP_NAME = "app";
    public static final String NOTIFICATION_BUILDER_STORAGE = "talkingdata_app_notification_builder_storage";
    /**
     * VersionStore spells these two file names as its own literals instead of using these fields.
     */
    public static final String VERSION_PREFS_FILE = "talkingdata_app_version_preferences_file";
    public static final String PROCESS_PREFS_FILE = "talkingdata_app_process_preferences_file";
    public static final String DEFAULT_PUSH_PREFS = "talkingdata_app_default_push_preferences";
    public static final String MPUSH_APPID_KEY = "MPUSH_APPID";
    /**
     * Fields declared without modifiers are still public, static and final, as every interface
     * field is.
     */
    static final String SERVICE_PING = "service-ping";
    static final String SERVICE_RELIVE = "service-relive";
    static final String SERVICE_WAKE_UP = "service-wake-up";
    static final String MPUSH_PACKAGE = "com.mrocker.talkingdata.mpush";
    static final String PG_URL = "http://push-gateway.example";
    static final String ACT_KEY = "mpush_act";
    static final String OPEN_ID_KEY = "mpush_open_id";
    static final String STATIS_ONLY_KEY = "mpush_statis_only";
    static final String DB_TAG_PREFIX = "mpush_db_tag_";
    /**
     * Both tag keys begin with the DB_TAG_PREFIX text.
     */
    static final String DB_TAG_SUCCESS = "mpush_db_tag_success";
    static final String DB_TAG_ERROR = "mpush_db_tag_error";
    static final String DB_APPID_KEY = "mpush_db_appid";
    static final String SHARED_LINE_ERROR_KEY = "mpush_shared_line_error";
    static final String SHARED_ALIAS_KEY = "mpush_shared_alias";
    static final String SHARED_TAGS_KEY = "mpush_shared_tags";
    static final String PUSH_SHOW_MSG_KEY = "push_show_msg";
    static final String MESSAGE_KEY = "mpush_message";
    static final String MESSAGE_STRING_KEY = "mpush_message_string";
    static final String LOCAL_PUSH_TAG = "local-push";
    static final String SERVICE_CMD = "service-cmd";
    static final String SERVICE_START = "service-start";
}
