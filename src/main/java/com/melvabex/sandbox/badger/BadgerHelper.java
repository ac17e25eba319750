package com.melvabex.sandbox.badger;

import android.content.Intent;
import android.text.TextUtils;

import com.melvabex.sandbox.activity.LocalActivityService;
import com.melvabex.sandbox.c.client.AltClientImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps launcher badge broadcast actions to parsers that turn intent extras into a BadgerModel
 * reported for the current vuid.
 */
public final class BadgerHelper {
    /**
     * Filled once in the static initializer and keyed by action string, one handler per action.
     */
    private static Map<String, AbstractBadger> badgeHandlers;

    public static final class MediaTekBadger extends AbstractBadger {
        private static String ACTION = "com.mediatek.action.UNREAD_CHANGED";

        /**
         * No package extra, so the package can only come from a "package/class" string in the
         * class extra.
         */
        @Override
        public final String getPackageKey() {
            return null;
        }

        @Override
        public final String getCountKey() {
            return "com.mediatek.intent.extra.UNREAD_NUMBER";
        }

        @Override
        public final String getClassKey() {
            return "com.mediatek.intent.extra.UNREAD_COMPONENT";
        }

        @Override
        public final String getAction() {
            return "com.mediatek.action.UNREAD_CHANGED";
        }
    }

    public static final class LauncherNotificationBadger extends AbstractBadger {
        private static String ACTION = "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM";

        @Override
        public final String getPackageKey() {
            return "packageName";
        }

        @Override
        public final String getCountKey() {
            return "notificationNum";
        }

        @Override
        public final String getClassKey() {
            return "className";
        }

        @Override
        public final String getAction() {
            return "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM";
        }
    }

    public static final class AppMessageBadger extends AbstractBadger {
        private static String ACTION = "android.intent.action.APPLICATION_MESSAGE_UPDATE";

        @Override
        public final String getPackageKey() {
            return null;
        }

        @Override
        public final String getCountKey() {
            return "android.intent.extra.update_application_message_text";
        }

        @Override
        public final String getClassKey() {
            return "android.intent.extra.update_application_component_name";
        }

        /**
         * The count arrives as a string and goes through Integer.parseInt.
         */
        @Override
        public final boolean useStringCount() {
            return true;
        }

        @Override
        public final String getAction() {
            return "android.intent.action.APPLICATION_MESSAGE_UPDATE";
        }
    }

    public static final class SonyEricssonBadger extends AbstractBadger {
        private static String ACTION = "com.sonyericsson.home.action.UPDATE_BADGE";

        @Override
        public final String getPackageKey() {
            return "com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME";
        }

        @Override
        public final String getCountKey() {
            return "com.sonyericsson.home.intent.extra.badge.MESSAGE";
        }

        @Override
        public final String getClassKey() {
            return "com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME";
        }

        @Override
        public final boolean useStringCount() {
            return true;
        }

        @Override
        public final String getAction() {
            return "com.sonyericsson.home.action.UPDATE_BADGE";
        }
    }

    public static final class MajeurBadger extends AbstractBadger {
        private static String ACTION = "com.majeur.launcher.intent.action.UPDATE_BADGE";

        @Override
        public final String getPackageKey() {
            return "com.majeur.launcher.intent.extra.BADGE_PACKAGE";
        }

        @Override
        public final String getCountKey() {
            return "com.majeur.launcher.intent.extra.BADGE_COUNT";
        }

        @Override
        public final String getClassKey() {
            return "com.majeur.launcher.intent.extra.BADGE_CLASS";
        }

        @Override
        public final String getAction() {
            return "com.majeur.launcher.intent.action.UPDATE_BADGE";
        }
    }

    public static final class HtcShortcutBadger extends AbstractBadger {
        private static String ACTION = "com.htc.launcher.action.UPDATE_SHORTCUT";

        @Override
        public final String getPackageKey() {
            return "packagename";
        }

        @Override
        public final String getCountKey() {
            return "count";
        }

        /**
         * No class extra: only package and count are read, and the class stays null.
         */
        @Override
        public final String getClassKey() {
            return null;
        }

        @Override
        public final String getAction() {
            return "com.htc.launcher.action.UPDATE_SHORTCUT";
        }
    }

    public static final class HtcNotificationBadger extends AbstractBadger {
        private static String ACTION = "com.htc.launcher.action.SET_NOTIFICATION";

        @Override
        public final String getPackageKey() {
            // No package extra, so the package can only come from the component string in the
            // class extra.
            return null;
        }

        @Override
        public final String getCountKey() {
            return "com.htc.launcher.extra.COUNT";
        }

        @Override
        public final String getClassKey() {
            return "com.htc.launcher.extra.COMPONENT";
        }

        @Override
        public final String getAction() {
            return "com.htc.launcher.action.SET_NOTIFICATION";
        }
    }

    public static final class BadgeCountBadger extends AbstractBadger {
        private static String ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

        @Override
        public final String getPackageKey() {
            return "badge_count_package_name";
        }

        @Override
        public final String getCountKey() {
            return "badge_count";
        }

        @Override
        public final String getClassKey() {
            return "badge_count_class_name";
        }

        @Override
        public final String getAction() {
            return "android.intent.action.BADGE_COUNT_UPDATE";
        }
    }

    public static final class AnddoesBadger extends AbstractBadger {
        private static String ACTION = "com.anddoes.launcher.COUNTER_CHANGED";

        @Override
        public final String getPackageKey() {
            return "package";
        }

        @Override
        public final String getCountKey() {
            return "count";
        }

        @Override
        public final String getClassKey() {
            return "class";
        }

        @Override
        public final String getAction() {
            return "com.anddoes.launcher.COUNTER_CHANGED";
        }
    }

    public static final class AdwLauncherBadger extends AbstractBadger {
        private static String ACTION = "org.adw.launcher.counter.SEND";

        @Override
        public final String getPackageKey() {
            return "PNAME";
        }

        @Override
        public final String getCountKey() {
            return "COUNT";
        }

        /**
         * No class extra: only package and count are read.
         */
        @Override
        public final String getClassKey() {
            return null;
        }

        @Override
        public final String getAction() {
            return "org.adw.launcher.counter.SEND";
        }
    }

    /**
     * Returns true whenever a handler exists for the action, even if nothing was reported. A null
     * intent, null action or unknown action gives false.
     */
    public static boolean handleBadgeIntent(Intent intent) {
        IShortcutBadger iShortcutBadger;
        if (!(intent == null || intent.getAction() == null || (iShortcutBadger = badgeHandlers.get(intent.getAction())) == null)) {
            BadgerModel badgeInfo = iShortcutBadger.getBadgeInfo(intent);
            if (badgeInfo != null) {
                // Reported under AltClientImpl.getVuid(); package and class may still be null
                // here.
                LocalActivityService.getInstance().reportBadgerPackage(AltClientImpl.getVuid(), badgeInfo.getPackageName(), badgeInfo.getClassName(), badgeInfo.getBadgerCount());
            }
            return true;
        }
        return false;
    }

    /**
     * Base parser. Subclasses name the extra keys, and a null or empty key means that field is not
     * read.
     */
    public abstract static class AbstractBadger implements IShortcutBadger {
        public abstract String getPackageKey();

        public abstract String getCountKey();

        public abstract String getClassKey();

        /**
         * True when the launcher sends the count as a string extra instead of an int.
         */
        public boolean useStringCount() {
            return false;
        }

        @Override
        public BadgerModel getBadgeInfo(Intent intent) {
            BadgerModel badgerModel = new BadgerModel();
            if (!TextUtils.isEmpty(getPackageKey())) {
                badgerModel.setPackageName(intent.getStringExtra(getPackageKey()));
            }
            if (!TextUtils.isEmpty(getCountKey())) {
                if (useStringCount()) {
                    // A missing or non-numeric string leaves the count at 0, and parse errors are
                    // swallowed.
                    String stringExtra = intent.getStringExtra(getCountKey());
                    if (stringExtra != null) {
                        try {
                            badgerModel.setBadgerCount(Integer.parseInt(stringExtra));
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // A missing int extra yields 0.
                    badgerModel.setBadgerCount(intent.getIntExtra(getCountKey(), 0));
                }
            }
            if (!TextUtils.isEmpty(getClassKey())) {
                badgerModel.setClassName(intent.getStringExtra(getClassKey()));
            }
            String packageName = badgerModel.getPackageName();
            String className = badgerModel.getClassName();
            // A class name starting with '.' is relative and gets the package prefixed: package
            // "com.a" and class ".Main" become "com.a.Main".
            if (packageName == null || className == null || className.length() == 0 || className.charAt(0) != '.') {
                // a component string "package/class" carries the package when no package extra is given
                if ((packageName == null || packageName.length() <= 0) && className != null) {
                    int indexOf = className.indexOf('/');
                    // Needs text after the slash, so "com.a/" is left as it is. "com.a/.Main"
                    // gives package "com.a" and class "com.a.Main". "com.a/com.a.Main" keeps the
                    // class unchanged.
                    if (indexOf >= 0 && indexOf + 1 < className.length()) {
                        String substring = className.substring(0, indexOf);
                        className = className.substring(indexOf + 1);
                        if (className.length() > 0 && className.charAt(0) == '.') {
                            className = substring + className;
                        }
                        // The package from the component string takes the place of an empty or
                        // missing package extra.
                        badgerModel.setPackageName(substring);
                        badgerModel.setClassName(className);
                    }
                }
            } else {
                badgerModel.setClassName(packageName + className);
            }
            return badgerModel;
        }
    }

    static {
        HashMap hashMap = new HashMap();
        badgeHandlers = hashMap;
        // Actions must be distinct, because a repeated key replaces the earlier handler. A new
        // launcher needs both a subclass and an entry here.
        hashMap.put(AdwLauncherBadger.ACTION, new AdwLauncherBadger());
        badgeHandlers.put(AnddoesBadger.ACTION, new AnddoesBadger());
        badgeHandlers.put(BadgeCountBadger.ACTION, new BadgeCountBadger());
        badgeHandlers.put(HtcNotificationBadger.ACTION, new HtcNotificationBadger());
        badgeHandlers.put(HtcShortcutBadger.ACTION, new HtcShortcutBadger());
        badgeHandlers.put(MajeurBadger.ACTION, new MajeurBadger());
        badgeHandlers.put(SonyEricssonBadger.ACTION, new SonyEricssonBadger());
        badgeHandlers.put(AppMessageBadger.ACTION, new AppMessageBadger());
        badgeHandlers.put(LauncherNotificationBadger.ACTION, new LauncherNotificationBadger());
        badgeHandlers.put(MediaTekBadger.ACTION, new MediaTekBadger());
    }
}
