/*
 * Collects the sandbox's shared constants and runtime switches: proxy component class names,
 * provider and share prefixes, install and host directory names, process-id limits, timers and
 * feature flags. The proxy names come from the proxy classes themselves in a static block, so
 * renaming a proxy class updates them. Fields that are not final can be reassigned at runtime.
 */
package com.melvabex.sandbox.utilities;

import com.melvabex.sandbox.R;
import com.melvabex.sandbox.c.proxy.ActivityProxy;
import com.melvabex.sandbox.c.proxy.DialogProxy;
import com.melvabex.sandbox.c.proxy.ServiceProxy;
import com.melvabex.sandbox.s.proxy.JobProxy;
import com.melvabex.sandbox.s.proxy.PendingIntentActivityProxy;
import com.melvabex.sandbox.s.proxy.PendingIntentReceiverProxy;
import com.melvabex.sandbox.s.proxy.PendingIntentServiceProxy;
import com.melvabex.sandbox.s.proxy.ShortcutProxy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class Configuration {

    public static final String ACTIVITY_PROXY_CLASSNAME_PREFIX;
    public static final String DIALOG_PROXY_CLASSNAME_PREFIX;
    public static final String SERVICE_PROXY_CLASSNAME_PREFIX;
    public static final String ISOLATED_SERVICE_PROXY_CLASSNAME_PREFIX;
    public static final String JOB_PROXY_CLASSNAME;
    public static final String PENDING_INTENT_ACTIVITY_PROXY_CLASSNAME;
    public static final String PENDING_INTENT_SERVICE_PROXY_CLASSNAME;
    public static final String PENDING_INTENT_RECEIVER_PROXY_CLASSNAME;
    public static final String SHORTCUT_PROXY_CLASSNAME;
    public static final String PLUGIN_SUPPORT_APPS = "plugin_support_apps";
    public static final String SHARE_PROXY_PREFIX = "sandbox.share.";
    /**
     * Concatenated at compile time, giving "sandbox.share.otherapps".
     */
    public static final String SHARE_PROXY_REMAIN_COMPONENT_NAME = SHARE_PROXY_PREFIX + "otherapps";
    public static String PROVIDER_PROXY_AUTHORITY_PREFIX = "sandbox";
    public static final String PACKAGE_INSTALLER_DIR = ".session_dir";
    public static final String INSTALL_SIGNATRUE_DIR_NAME = ".signatrue";
    public static final String OAT_ODEX_FILE_NAME = "oatdex.odex";
    public static final String OAT_FILE_NAME = "oatdex.zip";
    public static final String INSTALL_LIB_NAME = "lib";
    public static final String INSTALL_APK_FILE_NAME = "base-1.apk";
    public static final String INSTALL_TEMP_SUBPATH = ".installtmp";

    public static final String MOCK_ROOT = "com.mock";
    public static final String MOCK_APPLICATION = MOCK_ROOT + ".MockApplication";
    public static final String MOCK_ACTIVITY = MOCK_ROOT + ".MockActivity";
    public static final String MOCK_SERVICE = MOCK_ROOT + ".MockService";
    public static String VIRTUAL_THREAD_GROUP = "sandbox";
    public static final int START_PROCESS_VPID = 0;
    public static final int START_64BIT_PROCESS_VPID = 24;
    public static final int NATIVE_HELPER_VPID = 24;
    public static final int MAX_64BIT_PROCESS_VPID = 24;
    public static final int MAX_32BIT_PROCESS_VPID = 24;
    public static final int MAX_PROCESS_COUNT = 24;
    /**
     * Eight hours, that is 28,800,000 milliseconds.
     */
    public static final long MIN_PID_REUSE_INTERVAL = TimeUnit.HOURS.toMillis(8);
    /**
     * Nine seconds expressed in milliseconds, 9,000.
     */
    public static final int BROADCAST_ANR_TIMER = 9 * 1000;;
    public static String HOST_ROOT_PATH = "sandbox";
    public static final String HOST_DEX_PATH = "dex";
    public static final String HOST_INSTALL_PATH = "app";
    public static final String HOST_RUBBISH_PATH = ".sandbox_tmp";
    public static final String HOST_SETTINGS = ".dasettings";
    public static final String HOST_LIBRARY_PATH = "lib";
    public static final String SP_LAUNCHAPPS = "SP_LAUNCHAPPS";
    /**
     * Maps package names to string resource ids; filled by the static block right below, which
     * runs in textual order after this field is created.
     */
    public static Map<String,Integer> HOT_SHARE_APPS = new HashMap<>();
    static {
        HOT_SHARE_APPS.put("com.tencent.mm", R.string.weixin_share_name);
        HOT_SHARE_APPS.put("com.tencent.mobileqq", R.string.qq_share_name);
    }
    /**
     * Entries keep the trailing slash, so each is a top-level MIME type prefix: "image/png" starts
     * with "image/".
     */
    public static Set<String> SHARE_MULTI_MEDIA_TYPS = new HashSet<>();
    static {
        SHARE_MULTI_MEDIA_TYPS.add("image/");
        SHARE_MULTI_MEDIA_TYPS.add("video/");
        SHARE_MULTI_MEDIA_TYPS.add("audio/");
    }
    public static boolean AUTO_ADD_GMS_FG_PKGS = false;
    public static boolean isDebug = false;
    public static boolean MANAGE_NOTIFICATIONS = true;
    public static boolean MANAGE_AUTO_SHORTCUT = false;
    public static int EXTRA_BINDER_THREAD_COUNT = 16;
    public static boolean LOW_MEMORY_MODE = false;
    public static String  TASK_DESCRIPTION_END_LABEL = "(sandbox)";
    public static String TASK_RENAMED_DESCRIPTION_LABEL = "";

    public static int WRAPPER_SDK_VERSION = 150;

    static {
        // Each prefix is the proxy class's binary name plus "$P", the form taken by the names of
        // its nested classes that start with P. The isolated service prefix is the same string as
        // the ordinary service prefix.
        ACTIVITY_PROXY_CLASSNAME_PREFIX = ActivityProxy.class.getName() + "$P";
        DIALOG_PROXY_CLASSNAME_PREFIX = DialogProxy.class.getName() + "$P";
        SERVICE_PROXY_CLASSNAME_PREFIX = ServiceProxy.class.getName() + "$P";
        ISOLATED_SERVICE_PROXY_CLASSNAME_PREFIX = SERVICE_PROXY_CLASSNAME_PREFIX;
        JOB_PROXY_CLASSNAME = JobProxy.class.getName();
        PENDING_INTENT_ACTIVITY_PROXY_CLASSNAME = PendingIntentActivityProxy.class.getName();
        PENDING_INTENT_SERVICE_PROXY_CLASSNAME = PendingIntentServiceProxy.class.getName();
        PENDING_INTENT_RECEIVER_PROXY_CLASSNAME = PendingIntentReceiverProxy.class.getName();
        SHORTCUT_PROXY_CLASSNAME = ShortcutProxy.class.getName();
    }

    // for 64bit
    public static String NATIVE_64BIT_HELPER = "com.melvabex.sandbox64";
    public static String NATIVE_64BIT_HELPER_AUTHORITY = "sandbox64Helper";
    public static boolean NATIVE_64BIT_SUPPORT = false;
    public static int NATIVE_64BIT_HELPER_UID = -1;

    /**
     * Built on each call from the current, non-final PROVIDER_PROXY_AUTHORITY_PREFIX rather than
     * cached, so the default "sandbox" yields "sandbox.init_provider" and a reassigned prefix is
     * reflected at once.
     */
    public static String getInitProvider() {
        return Configuration.PROVIDER_PROXY_AUTHORITY_PREFIX + ".init_provider";
    }
}
