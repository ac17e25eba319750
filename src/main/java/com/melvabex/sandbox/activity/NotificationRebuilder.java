/*
 * Rewrites notifications posted by a hosted package so the host can show them. It substitutes host
 * icons, turns custom RemoteViews into bitmap snapshots inside host layouts, and routes click
 * intents other than broadcast and service ones through proxy PendingIntents. rebuildNotification
 * is the full path: it runs buildNotification on the notification and on its public version, and
 * buildNotification uses rebuildViews, rewriteIntent and rewriteClickIntents. adaptNotification is
 * a lighter path that only regenerates through the platform builder, rewrites the sound and moves
 * the message count to a badge, while silence strips sound, vibration and lights. The snapshot
 * helpers share the lazily built static viewIdSlots table and must inflate views on the main
 * thread, which rebuildViews enforces by posting to the main looper and waiting.
 */
package com.melvabex.sandbox.activity;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RemoteViews;

import com.melvabex.sandbox.R;
import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.core.hook.oem.WhiteLists;
import com.melvabex.sandbox.s.service.PendingIntentData;
import com.melvabex.sandbox.r.android.app.NotificationL;
import com.melvabex.sandbox.r.android.app.NotificationM;
import com.melvabex.sandbox.r.android.app.NotificationN;
import com.melvabex.sandbox.utilities.IntentMaker;
import com.melvabex.sandbox.utilities.MyUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public final class NotificationRebuilder {

    /**
     * Mutates the given notification in place and returns the same instance, clearing sound,
     * vibration, lights and default flags so it posts without alerting; on Lollipop and later the
     * audio attributes are also reset to the platform defaults.
     */
    public static Notification silence(Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
        }
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        notification.ledARGB = 0;
        notification.ledOffMS = 0;
        notification.ledOnMS = 0;
        // Only the lights bit is cleared; every other flag, such as ongoing or auto-cancel, is
        // kept.
        notification.flags = (notification.flags & ~Notification.FLAG_SHOW_LIGHTS);
        notification.sound = null;
        notification.vibrate = null;
        notification.defaults = 0;
        return notification;
    }


    /**
     * keepBadge is passed on as buildNotification's skipMessageCount, so true leaves the vendor
     * message count untouched. The public version is taken from the already rebuilt notification,
     * because buildNotification may return a new instance produced by the platform builder.
     */
    public static Notification rebuildNotification(final Context context, final String pkg, final int id, final String tag, Notification notification, final boolean keepBadge) {

        notification = buildNotification(context, pkg, id, tag, notification, keepBadge);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && notification.publicVersion != null) {
            notification.publicVersion = buildNotification(context, pkg, id, tag, notification.publicVersion, keepBadge);
        }
        return notification;
    }

    /**
     * Mutable box that lets the main-thread Runnable in rebuildViews hand its RemoteViews back to
     * the waiting caller, since the anonymous class can only capture final locals.
     */
    static final class RemoteViewsHolder {
        RemoteViews views;
    }

    /**
     * Remaps icons and snapshots custom views for one notification, the same steps
     * buildNotification runs for plugin packages. Views whose rebuild flag is true in extras are
     * left as they are; the others are replaced by bitmap snapshots from rebuildViews, with the
     * content view using the compact path and the big and heads-up views using the big path.
     */
    private static Notification rebuildIconsAndViews(final Context context, final String pkg, Notification notification, final int overrideIconId) {
        boolean contentViewRebuild = false;
        boolean bigContentViewRebuild = false;
        boolean headUpContentViewRebuild = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && notification.extras != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Before M the small icon is stored as an int in extras; it is replaced with
                // notification.icon only when it points into an app package, per isValidLayoutId.
                final int iconId = notification.extras.getInt(Notification.EXTRA_SMALL_ICON, 0);
                if (isValidLayoutId(iconId)) {
                    notification.extras.putInt(Notification.EXTRA_SMALL_ICON, notification.icon);
                }
            } else {
                // From M on, Icon objects are rewritten through remapIcon and written back into
                // both the private field and extras, so both readers see the same icon.
                Icon icon = notification.getSmallIcon();
                if (icon != null) {
                    icon = remapIcon(context, pkg, icon, overrideIconId);
                    NotificationM.mSmallIcon.set(notification, icon);
                    notification.extras.putParcelable(Notification.EXTRA_SMALL_ICON, icon);
                }
                icon = notification.getLargeIcon();
                if (icon != null) {
                    icon = remapIcon(context, pkg, icon, overrideIconId);
                    NotificationM.mLargeIcon.set(notification, icon);
                }
            }
            // Missing flags default to false, so views are rebuilt unless the extras say
            // otherwise.
            contentViewRebuild = notification.extras.getBoolean(rebuildContentViewKey, false);
            bigContentViewRebuild = notification.extras.getBoolean(rebuildBigViewKey, false);
            headUpContentViewRebuild = notification.extras.getBoolean(rebuildHudViewKey, false);
        }
        if (!contentViewRebuild && notification.contentView != null) {
            notification.contentView = rebuildViews(context, notification.contentView, true, pkg);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !bigContentViewRebuild && notification.bigContentView != null) {
            notification.bigContentView = rebuildViews(context, notification.bigContentView, false, pkg);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !headUpContentViewRebuild && notification.headsUpContentView != null) {
            notification.headsUpContentView = rebuildViews(context, notification.headsUpContentView, false, pkg);
        }
        return notification;
    }

    /**
     * Runs the full rewrite of one notification and returns it, possibly as a new instance when
     * the platform builder regenerates it. The order matters: the icon is set first so the
     * validity checks see it, views are rebuilt or wrapped before click intents are rewritten, and
     * intents are rewritten last so the proxies land in the final RemoteViews.
     */
    private static Notification buildNotification(final Context context, final String pkg, final int id, final String tag, Notification notification, final boolean skipMessageCount) {
        // The override id is a host resource, used below as the replacement and fallback icon.
        final int overrideIconId = LocalActivityService.getInstance().getNotificationIconOverride(pkg);
        notification.icon = overrideIconId;
        boolean notificationValid = false;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                // drop the icon when there is no content view
                if (notification.icon != 0 && notification.contentView == null) {
                    notification.icon = 0;
                }
            } else {
                // If the reflective call fails, the exception is printed and the icon is kept as
                // set.
                try {
                    // drop the icon when the notification reports itself as invalid
                    Method isValid = notification.getClass().getDeclaredMethod("isValid");
                    notificationValid = ((Boolean) isValid.invoke(notification)).booleanValue();
                    if (notification.icon != 0 && !notificationValid) {
                        notification.icon = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Plugin packages get their notification regenerated by the platform builder in this
        // process and then their icons and views remapped. Other packages keep their views and
        // only get host icons and, when needed, background wrapping.
        if (LocalPackageService.getInstance().isCustomInstallPluginPackage(pkg)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // recoverBuilder and rebuild may yield null; the original notification is then
                // kept and processed as is.
                Notification.Builder builder = NotificationN.Builder.recoverBuilder.invoke(context, notification);
                if (builder != null) {
                    notification = builder.build();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Notification n = NotificationL.Builder.rebuild.invoke(context, notification);
                if (n != null) {
                    notification = n;
                }
            }
            boolean contentViewRebuild = false;
            boolean bigContentViewRebuild = false;
            boolean headUpContentViewRebuild = false;
            // re-register other icons (if supported)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && notification.extras != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    final int iconId = notification.extras.getInt(Notification.EXTRA_SMALL_ICON, 0);
                    if (isValidLayoutId(iconId)) {
                        notification.extras.putInt(Notification.EXTRA_SMALL_ICON, notification.icon);
                    }
                } else {
                    Icon icon = notification.getSmallIcon();
                    if (icon != null) {
                        icon = remapIcon(context, pkg, icon, overrideIconId);
                        NotificationM.mSmallIcon.set(notification, icon);
                        notification.extras.putParcelable(Notification.EXTRA_SMALL_ICON, icon);
                    }
                    icon = notification.getLargeIcon();
                    if (icon != null) {
                        icon = remapIcon(context, pkg, icon, overrideIconId);
                        NotificationM.mLargeIcon.set(notification, icon);
                    }
                }
                contentViewRebuild = notification.extras.getBoolean(rebuildContentViewKey, false);
                bigContentViewRebuild = notification.extras.getBoolean(rebuildBigViewKey, false);
                headUpContentViewRebuild = notification.extras.getBoolean(rebuildHudViewKey, false);
            }
            if (!contentViewRebuild && notification.contentView != null) {
                notification.contentView = rebuildViews(context, notification.contentView, true, pkg);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !bigContentViewRebuild && notification.bigContentView != null) {
                notification.bigContentView = rebuildViews(context, notification.bigContentView, false, pkg);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !headUpContentViewRebuild && notification.headsUpContentView != null) {
                notification.headsUpContentView = rebuildViews(context, notification.headsUpContentView, false, pkg);
            }
            int appname = Resources.getSystem().getIdentifier("app_name_text", "id", "android");
            if (notification.contentView != null) {
                notification.contentView.setTextViewText(appname, "testest");
            }
        } else {
            // For other packages on M and later, the small icon is replaced by the host override
            // resource whatever it was, and a present large icon is replaced by the same resource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Icon icon;
                icon = Icon.createWithResource(AltClientImpl.getHostedPackage(), overrideIconId);
                NotificationM.mSmallIcon.set(notification, icon);
                notification.extras.putParcelable(Notification.EXTRA_SMALL_ICON, icon);
                icon = notification.getLargeIcon();
                if (icon != null) {
                    icon = Icon.createWithResource(AltClientImpl.getHostedPackage(), overrideIconId);
                    NotificationM.mLargeIcon.set(notification, icon);
                }
            }
            // Wrapping applies only when the hosted app targets below Lollipop while the device
            // runs Lollipop or later; a null initial application skips it.
            final Application application = LocalActivityService.getInstance().getInitialApplication();
            // fix background for targetSdk < L
            if (application != null && application.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (notification.contentView != null) {
                    notification.contentView = wrapLayout(notification.contentView, pkg);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && notification.bigContentView != null) {
                    notification.bigContentView = wrapLayout(notification.bigContentView, pkg);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && notification.headsUpContentView != null) {
                    notification.headsUpContentView = wrapLayout(notification.headsUpContentView, pkg);
                }
            }
        }
        // report the message count as a badge and reset it
        if (!skipMessageCount) {
            // The extraNotification field and its message-count methods are looked up by
            // reflection, and when the class lacks them the exception is swallowed and no badge is
            // reported. Otherwise the count is reported for the current virtual user and then set
            // to 0 on the notification itself.
            try {
                Field f = notification.getClass().getDeclaredField("extraNotification");
                Object n = f.get(notification);
                Method getMsgCount = n.getClass().getDeclaredMethod("getMessageCount");
                int count = (int) getMsgCount.invoke(n);
                LocalActivityService.getInstance().reportBadgerPackage(AltClientImpl.getVuid(), pkg, null, count);
                Method setMsgCount = n.getClass().getDeclaredMethod("setMessageCount", int.class);
                setMsgCount.invoke(n, 0);
            } catch (Exception ignored) {
            }
        }
        // custom sound
        if (notification.sound != null) {
            // The sound URI is passed through UriLocationProxy with the virtual user id and the
            // context, and the result replaces the original.
            notification.sound = UriLocationProxy.rewriteUri(AltClientImpl.getVuid(), context, notification.sound);
        }
        // rewrite intents
        if (notification.contentIntent != null) {
            // Each source gets its own suffix so proxies for the same id and tag stay distinct:
            // the content intent uses "_all", and click actions use "_content_", "_bigcontent_" or
            // "_headsup_" followed by the action's index. For example, tag "t" and index 2 in the
            // big view give the key "t_bigcontent_2".
            notification.contentIntent = rewriteIntent(pkg, id, tag, "_all", notification.contentIntent);
        }
        if (notification.contentView != null) {
            rewriteClickIntents(pkg, id, tag, "_content_", notification.contentView);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && notification.bigContentView != null) {
            rewriteClickIntents(pkg, id, tag, "_bigcontent_", notification.bigContentView);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && notification.headsUpContentView != null) {
            rewriteClickIntents(pkg, id, tag, "_headsup_", notification.headsUpContentView);
        }
        // N+: show the info text as sub text
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && notification.extras != null) {
            // Sub text is filled only when it is absent, so an app-provided sub text is never
            // overwritten.
            String summary = notification.extras.getString(Notification.EXTRA_INFO_TEXT);
            if (summary != null && notification.extras.getString(Notification.EXTRA_SUB_TEXT) == null) {
                notification.extras.putString(Notification.EXTRA_SUB_TEXT, notification.extras.getString(Notification.EXTRA_INFO_TEXT));
            }
        }
        return notification;
    }

    /**
     * Lighter alternative to rebuildNotification. It regenerates the notification through the
     * platform builder when one is available, rewrites the sound and, unless keepBadge is true,
     * reports and resets the message count the same way buildNotification does. Icons, views and
     * intents are left untouched.
     */
    public static Notification adaptNotification(final Context context, final String pkg, Notification notification, final boolean keepBadge) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Notification.Builder builder = NotificationN.Builder.recoverBuilder.invoke(context, notification);
            if (builder != null) {
                notification = builder.build();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Notification n = NotificationL.Builder.rebuild.invoke(context, notification);
            if (n != null) {
                notification = n;
            }
        }

        // custom sound
        if (notification.sound != null) {
            notification.sound = UriLocationProxy.rewriteUri(AltClientImpl.getVuid(), context, notification.sound);
        }

        if (!keepBadge) {
            try {
                Field f = notification.getClass().getDeclaredField("extraNotification");
                Object n = f.get(notification);
                Method getMsgCount = n.getClass().getDeclaredMethod("getMessageCount");
                int count = (int) getMsgCount.invoke(n);
                LocalActivityService.getInstance().reportBadgerPackage(AltClientImpl.getVuid(), pkg, null, count);
                Method setMsgCount = n.getClass().getDeclaredMethod("setMessageCount", int.class);
                setMsgCount.invoke(n, 0);
            } catch (Exception ignored) {
            }
        }
        return notification;
    }

    /**
     * Extras keys. The three view keys are read as booleans in rebuildIconsAndViews and
     * buildNotification, and a true value skips the snapshot of the matching view.
     */
    private static final String rebuildApplicationInfoKey = "android.rebuild.applicationInfo";
    private static String rebuildContentViewKey = "android.rebuild.contentView";
    private static String rebuildBigViewKey = "android.rebuild.bigView";
    private static String rebuildHudViewKey = "android.rebuild.hudView";
    private static String iconKey = "android.icon";
    private static String rebuildKey = "android.rebuild";
    /**
     * Compared with the value returned by Icon.getType in remapIcon and remapResourceIcon to pick
     * out resource and URI icons.
     */
    private static final int iconTypeResource = 2;
    private static final int iconTypeUri = 4;

    /**
     * Resource ids of one click slot in the host snapshot layouts. contentId is the slot's
     * container, which is hidden when the slot is unused; itemLeftId and itemTopId are sized to
     * the clicked view's offset; itemContentId shows the view's bitmap and carries its intent. A
     * getIdentifier miss leaves an id of 0.
     */
    public static final class ViewIds {
        public ViewIds() {
        }

        public ViewIds(int contentId, int itemTopId, int itemLeftId, int itemContentId) {
            this.contentId = contentId;
            this.itemTopId = itemTopId;
            this.itemLeftId = itemLeftId;
            this.itemContentId = itemContentId;
        }

        int contentId;
        int itemTopId;
        int itemLeftId;
        int itemContentId;

        private static Service createStubService() {
            return new StubService();
        }

        private static BroadcastReceiver createStubReceiver() {
            return new StubReceiver();
        }
    }

    /**
     * Cache of ten slots filled on first use by initViewIdSlots or applyClickIntents and then kept
     * for the process; null means the ids are not yet resolved.
     */
    private static ViewIds[] viewIdSlots = null;

    /**
     * Intents are swapped for a proxy from LocalActivityService, keyed by package, id, and tag
     * plus suffix, unless their type is broadcast or service, in which case they are kept as is. A
     * PendingIntent with no binder gets type -1 and is then handled like any other non-broadcast,
     * non-service type. A null proxy leaves the original in place.
     */
    private static PendingIntent rewriteIntent(String pkg, int id, String tag, String pendingIntentType, PendingIntent pendingIntent) {
        LocalActivityService controller = LocalActivityService.getInstance();
        IBinder pendingIntentT = PendingIntentData.toBinder(pendingIntent);
        int pendingIntentTType;
        if (pendingIntentT != null) {
            pendingIntentTType = controller.getPendingIntentType(pendingIntentT);
        } else {
            pendingIntentTType = -1;

        }
        if (pendingIntentTType != IntentMaker.INTENT_SENDER_BROADCAST && pendingIntentTType != IntentMaker.INTENT_SENDER_SERVICE) {
            // new PendingIntent for each message with its own requestCode
            PendingIntent i = LocalActivityService.getInstance().createNotificationProxyIntent(pkg, id, tag + pendingIntentType, pendingIntent);
            if (i != null) {
                pendingIntent = i;
            }
        }
        return pendingIntent;
    }

    /**
     * The arithmetic shift keeps the sign. 0x7f020001 gives 0x7f and passes, 0x01080000 gives 1
     * and fails, and an id with the top bit set gives a negative value and fails too.
     */
    private static boolean isValidLayoutId(int iconId) {
        // non-zero id whose package byte is above the framework's (0x01)
        return iconId != 0 && (iconId >> 24) > 1;
    }

    /**
     * Returns the drawable's own bitmap when it has one. Otherwise it draws the drawable into a
     * new ARGB_8888 bitmap at its intrinsic size, or at 1x1 when either intrinsic dimension is 0
     * or negative. Null in gives null out.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        final Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the whole canvas so the drawable fills the bitmap; for example, a
        // 48x48 intrinsic size fills a 48x48 bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Only resource and URI icons are changed; other types come back unchanged. If mString1 equals
     * the host package it is set to pkg, then the icon is loaded and replaced by a bitmap icon.
     * When loading yields no bitmap, the host override resource is used instead.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static Icon remapIcon(Context context, String pkg, Icon icon, int overrideIcon) {
        int type = com.melvabex.sandbox.r.android.graphics.drawable.Icon.getType.invoke(icon).intValue();
        if (type == iconTypeResource) {
            String packageName = com.melvabex.sandbox.r.android.graphics.drawable.Icon.mString1.get(icon);
            if (TextUtils.equals(AltClientImpl.getHostedPackage(), packageName)) {
                com.melvabex.sandbox.r.android.graphics.drawable.Icon.mString1.set(icon, pkg);
            }
        } else if (type == iconTypeUri) {
            String packageName = com.melvabex.sandbox.r.android.graphics.drawable.Icon.mString1.get(icon);
            if (TextUtils.equals(AltClientImpl.getHostedPackage(), packageName)) {
                com.melvabex.sandbox.r.android.graphics.drawable.Icon.mString1.set(icon, pkg);
            }
        } else {
            return icon;
        }
        // always generate a bitmap icon
        Drawable drawable = icon.loadDrawable(context);
        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap != null) {
            icon = Icon.createWithBitmap(bitmap);
        } else {
            icon = Icon.createWithResource(AltClientImpl.getHostedPackage(), overrideIcon);
        }
        return icon;
    }

    /**
     * Like remapIcon, but keeps resource and URI icons as they are after the mString1 swap instead
     * of turning them into bitmaps. The host override resource replaces the icon only when it
     * fails to load.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static Icon remapResourceIcon(Context context, String pkg, Icon icon, int overrideIcon) {
        int type = com.melvabex.sandbox.r.android.graphics.drawable.Icon.getType.invoke(icon).intValue();
        if (type == iconTypeResource || type == iconTypeUri) {
            String packageName = com.melvabex.sandbox.r.android.graphics.drawable.Icon.mString1.get(icon);
            if (TextUtils.equals(AltClientImpl.getHostedPackage(), packageName)) {
                com.melvabex.sandbox.r.android.graphics.drawable.Icon.mString1.set(icon, pkg);
            }
            // fall back to the override icon when the original cannot be loaded
            if (icon.loadDrawable(context) == null) {
                icon = Icon.createWithResource(AltClientImpl.getHostedPackage(), overrideIcon);
            }
        }
        return icon;
    }

    /**
     * Maps each clicked view id to its PendingIntent by reading the RemoteViews action list
     * through the mirror classes, choosing the action class for the running SDK level. When two
     * actions target the same view id the later one wins, since SparseArray.put replaces the
     * value. An empty or missing list gives an empty array.
     */
    private static SparseArray<PendingIntent> collectClickIntents(RemoteViews rv) {
        List mUpdateList = com.melvabex.sandbox.r.android.widget.RemoteViews.mActions.get(rv);
        SparseArray<PendingIntent> collected = new SparseArray<>();
        if (mUpdateList != null && mUpdateList.size() > 0) {
            for (Object o : mUpdateList) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Q on, the intent sits inside the action's response object; the view id
                    // comes from ActionV when that class exists, and from ActionJellyBean17
                    // otherwise.
                    if (com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickResponse.Class.isInstance(o)) {
                        collected.put(
                                com.melvabex.sandbox.r.android.widget.RemoteViews.ActionV.Class != null ? com.melvabex.sandbox.r.android.widget.RemoteViews.ActionV.mViewId.get(o) : com.melvabex.sandbox.r.android.widget.RemoteViews.ActionJellyBean17.viewId.get(o),
                                com.melvabex.sandbox.r.android.widget.RemoteViews.RemoteResponse.mPendingIntent.get(com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickResponse.mResponse.get(o))
                        );
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntentJellyBean17.Class.isInstance(o)) {
                        collected.put(
                                com.melvabex.sandbox.r.android.widget.RemoteViews.ActionJellyBean17.viewId.get(o),
                                com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntentJellyBean17.pendingIntent.get(o)
                        );
                    }
                } else {
                    if (com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntent.Class.isInstance(o)) {
                        collected.put(
                                com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntent.viewId.get(o),
                                com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntent.pendingIntent.get(o)
                        );
                    }
                }
            }
        }

        return collected;
    }

    /**
     * Wraps a view in the host's sandbox_notif_bg layout so it gets the host background. All four
     * conditions must hold: the layout comes from an app package (the same byte test as
     * isValidLayoutId), the package needs wrapping, the views don't already belong to the host,
     * and the layout isn't the wrapper itself, which keeps a second pass from nesting it again.
     */
    private static RemoteViews wrapLayout(RemoteViews rv, String pkg) {
        if ((rv.getLayoutId() >> 24) > 1 && needsBackgroundWrap(pkg) && !(AltClientImpl.getHostedPackage()).equals(rv.getPackage()) && !(rv.getLayoutId() == R.layout.sandbox_notif_bg)) {
            RemoteViews copy = new RemoteViews(AltClientImpl.getHostedPackage(), R.layout.sandbox_notif_bg);
            copy.addView(R.id.sandbox_notif_bg, rv);
            return copy;
        }
        return rv;
    }

    /**
     * RemoteViews.apply and the snapshot steps work on View objects, so they run on the main
     * thread. From another thread, the work is posted to the main looper and the caller blocks on
     * the ConditionVariable until the runnable opens it, then reads the result from the holder; on
     * the main thread it runs directly. Content views use the compact builder and all others use
     * the big one.
     */
    private static RemoteViews rebuildViews(final Context context, final RemoteViews rv, final boolean isContentView, final String pkg) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            final RemoteViewsHolder holder = new RemoteViewsHolder();
            final ConditionVariable c = new ConditionVariable();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    if (isContentView) {
                        holder.views = buildCompactView(context, rv, pkg);
                    } else {
                        holder.views = buildBigView(context, rv, pkg);
                    }
                    c.open();
                }
            });
            c.block();
            return holder.views;
        } else {
            if (isContentView) {
                return buildCompactView(context, rv, pkg);
            } else {
                return buildBigView(context, rv, pkg);
            }
        }
    }

    /**
     * Resolves the ids content0 to content9, item_top0 to item_top9, item_left0 to item_left9 and
     * item_content0 to item_content9 in the context's package into the ten slots. This happens
     * once per process, and later calls keep the first result.
     */
    private static void initViewIdSlots(Context context) {
        if (viewIdSlots == null) {
            viewIdSlots = new ViewIds[10];
            for (int i = 0; i < viewIdSlots.length; i++) {
                int contentId = context.getResources().getIdentifier("content" + i, "id", context.getPackageName());
                int itemTopId = context.getResources().getIdentifier("item_top" + i, "id", context.getPackageName());
                int itemLeftId = context.getResources().getIdentifier("item_left" + i, "id", context.getPackageName());
                int itemContentId = context.getResources().getIdentifier("item_content" + i, "id", context.getPackageName());
                viewIdSlots[i] = new ViewIds(contentId, itemTopId, itemLeftId, itemContentId);
            }
        }
    }

    /**
     * Width the snapshots are measured at: the screen width on older releases, and from Lollipop
     * on the screen width less dp2px(8) on each side. For example, the result is 1080 minus 2 x 24
     * = 1032 when the screen is 1080 and dp2px(8) returns 24.
     */
    private static int getContentWidth(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return MyUtils.getScreenWith(context) - MyUtils.dp2px(context, 8) * 2;
        } else {
            return MyUtils.getScreenWith(context);
        }
    }

    // overlays each clickable child as an image slot carrying its click intent
    private static void applyClickIntents(Context context, RemoteViews container, SparseArray<PendingIntent> intents, View viewContainer) {
        // Runs after the snapshot is laid out, because positions come from the laid-out tree. Each
        // intent whose view is found takes the next free slot, up to ten, and views not found are
        // skipped without using a slot. Unused slots are hidden, so with three intents and two
        // found views, slots 0 and 1 are filled and 2 to 9 are GONE. With no intents it returns
        // before touching any slot.
        final int size = intents.size();
        if (size <= 0) {
            return;
        }
        // Same lookup as initViewIdSlots, done here too so the table exists when this method runs
        // first.
        final int N = 10;
        if (viewIdSlots == null) {
            viewIdSlots = new ViewIds[N];
            for (int i = 0; i < viewIdSlots.length; i++) {
                int contentId = context.getResources().getIdentifier("content" + i, "id", context.getPackageName());
                int itemTopId = context.getResources().getIdentifier("item_top" + i, "id", context.getPackageName());
                int itemLeftId = context.getResources().getIdentifier("item_left" + i, "id", context.getPackageName());
                int itemContentId = context.getResources().getIdentifier("item_content" + i, "id", context.getPackageName());
                viewIdSlots[i] = new ViewIds(contentId, itemTopId, itemLeftId, itemContentId);
            }
        }
        int[] tmpLocation = new int[2];
        int offset = 0;
        for (int i = 0; i < size; i++) {
            final int viewId = intents.keyAt(i);
            View clickView = viewContainer.findViewById(viewId);
            if (clickView != null) {
                if (offset >= viewIdSlots.length) {
                    break;
                }
                // The clicked view's own drawing cache becomes the slot image, which the spacer
                // sizes below put at the view's place.
                clickView.buildDrawingCache();
                computeOffset(viewContainer, clickView, tmpLocation);
                // The left spacer's width and the top spacer's height are set to the view's x and
                // y offset within the snapshot.
                container.setInt(viewIdSlots[offset].itemLeftId, "setWidth", tmpLocation[0]);
                container.setInt(viewIdSlots[offset].itemTopId, "setHeight", tmpLocation[1]);
                container.setImageViewBitmap(viewIdSlots[offset].itemContentId, clickView.getDrawingCache());
                container.setOnClickPendingIntent(viewIdSlots[offset].itemContentId, intents.valueAt(i));
                offset++;
            }
        }
        for (int i = offset; i < viewIdSlots.length; i++) {
            container.setViewVisibility(viewIdSlots[i].contentId, View.GONE);
        }
    }

    /**
     * Sums the left and top of the view and of each ancestor up to, but not including, root,
     * writing the running total into offsets[0] and offsets[1]. For a view at (10, 4) inside a
     * parent at (20, 30) that sits directly in root, the result is (30, 34); a view whose parent
     * is root keeps its own position.
     */
    private static void computeOffset(View root, View view, int[] offsets) {
        int left = view.getLeft();
        int top = view.getTop();
        offsets[0] = left;
        offsets[1] = top;
        ViewParent parent = view.getParent();
        while (parent instanceof View && parent != root) {
            left += ((View) parent).getLeft();
            top += ((View) parent).getTop();
            offsets[0] = left;
            offsets[1] = top;
            parent = parent.getParent();
        }
    }

    /**
     * Inflates the views in the application context, measures them at exactly the content width
     * and dp2px(64) in height, and renders them to a bitmap that becomes the image of a host
     * layout. Click intents are collected before inflating; when any are present, the layout
     * variant with click slots is used and filled by applyClickIntents.
     */
    private static RemoteViews buildCompactView(Context context, RemoteViews rv, String pkg) {
        SparseArray<PendingIntent> collected = collectClickIntents(rv);
        final boolean hasIntents = collected.size() > 0;
        View viewContainer = rv.apply(context.getApplicationContext(), null);
        viewContainer.setDrawingCacheEnabled(true);
        final int width = getContentWidth(context);
        final int height = MyUtils.dp2px(context, 64);
        viewContainer.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        viewContainer.layout(0, 0, viewContainer.getMeasuredWidth(), viewContainer.getMeasuredHeight());
        viewContainer.buildDrawingCache();
        Bitmap cacheBitmap = viewContainer.getDrawingCache();
        RemoteViews result = new RemoteViews(context.getPackageName(), hasIntents ? R.layout.sandbox_notification_m : R.layout.sandbox_notification);
        result.setImageViewBitmap(R.id.iv_content, cacheBitmap);
        applyClickIntents(context, result, collected, viewContainer);
        applyBackground(result, pkg);
        return result;
    }

    /**
     * Like buildCompactView, but the height is measured freely and raised to dp2px(65) only when
     * the view is shorter, so tall views keep their height. For example, with dp2px(65) at 195, a
     * view measuring 150 is remeasured to exactly 195, while one measuring 300 stays 300.
     */
    private static RemoteViews buildBigView(Context context, RemoteViews rv, String pkg) {
        SparseArray<PendingIntent> collected = collectClickIntents(rv);
        final boolean hasIntents = collected.size() > 0;
        // copy holds the input only for inflation and is then replaced by the new host layout.
        RemoteViews copy = rv;
        int size = MyUtils.dp2px(context, 65);
        View viewContainer = copy.apply(context.getApplicationContext(), null);
        viewContainer.setDrawingCacheEnabled(true);
        viewContainer.measure(View.MeasureSpec.makeMeasureSpec(getContentWidth(context), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED));
        // enforce a minimum height
        if (viewContainer.getMeasuredHeight() < size) {
            viewContainer.measure(View.MeasureSpec.makeMeasureSpec(getContentWidth(context), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        }
        viewContainer.layout(0, 0, viewContainer.getMeasuredWidth(), viewContainer.getMeasuredHeight());
        viewContainer.buildDrawingCache();
        Bitmap cacheBitmap = viewContainer.getDrawingCache();
        copy = new RemoteViews(context.getPackageName(), hasIntents ? R.layout.sandbox_notification_big_m : R.layout.sandbox_notification_big);
        copy.setImageViewBitmap(R.id.iv_content, cacheBitmap);
        applyClickIntents(context, copy, collected, viewContainer);
        applyBackground(copy, pkg);
        return copy;
    }

    /**
     * Checks Build.DISPLAY, lowercased, for the marker string; a null display string gives false.
     */
    private static boolean isFlymeOs() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme os");
    }

    /**
     * Wrapping and background colours are skipped on those builds and for packages in the
     * fix-background white list.
     */
    private static boolean needsBackgroundWrap(String pkg) {
        return !isFlymeOs() && !WhiteLists.NOTIFICATION_FIXBG_WHITE_LIST.contains(pkg);
    }

    /**
     * Sets a background colour on the fl_root view only on Lollipop and later, when the package
     * needs it and the layout id fails isValidLayoutId. Apps targeting below Lollipop get a dark
     * background and all others get white.
     */
    private static void applyBackground(RemoteViews copy, String pkg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && needsBackgroundWrap(pkg)) {
            if (!isValidLayoutId(copy.getLayoutId())) {
                Application application = LocalActivityService.getInstance().getInitialApplication();
                if (application.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.LOLLIPOP) {
                    copy.setInt(R.id.fl_root, "setBackgroundColor", Color.parseColor("#1a1a1a"));
                } else {
                    copy.setInt(R.id.fl_root, "setBackgroundColor", Color.parseColor("#ffffff"));
                }
            }
        }
    }

    /**
     * Walks the action list by index and replaces each click intent in place with the result of
     * rewriteIntent, using the same per-SDK action classes as collectClickIntents. The index is
     * appended to the suffix so each action gets its own key, and the field is written only when
     * rewriteIntent returned a different object.
     */
    private static void rewriteClickIntents(String pkg, int id, String tag, String pendingIntentType, RemoteViews rv) {
        List mUpdateList = com.melvabex.sandbox.r.android.widget.RemoteViews.mActions.get(rv);
        if (mUpdateList != null) {
            for (int i = 0; i < mUpdateList.size(); i++) {
                Object o = mUpdateList.get(i);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickResponse.Class.isInstance(o)) {
                        Object response = com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickResponse.mResponse.get(o);
                        PendingIntent pi = com.melvabex.sandbox.r.android.widget.RemoteViews.RemoteResponse.mPendingIntent.get(response);
                        PendingIntent rewrite = rewriteIntent(pkg, id, tag, pendingIntentType + i, pi);
                        if (rewrite != pi) {
                            com.melvabex.sandbox.r.android.widget.RemoteViews.RemoteResponse.mPendingIntent.set(response, rewrite);
                        }
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntentJellyBean17.Class.isInstance(o)) {
                        PendingIntent pi = com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntentJellyBean17.pendingIntent.get(o);
                        PendingIntent rewrite = rewriteIntent(pkg, id, tag, pendingIntentType + i, pi);
                        if (rewrite != pi) {
                            com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntentJellyBean17.pendingIntent.set(o, rewrite);
                        }
                    }
                } else {
                    if (com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntent.Class.isInstance(o)) {
                        PendingIntent pi = com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntent.pendingIntent.get(o);
                        PendingIntent rewrite = rewriteIntent(pkg, id, tag, pendingIntentType + i, pi);
                        if (rewrite != pi) {
                            com.melvabex.sandbox.r.android.widget.RemoteViews.SetOnClickPendingIntent.pendingIntent.set(o, rewrite);
                        }
                    }
                }
            }
        }
    }
}
