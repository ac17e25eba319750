/*
 * Wraps one notification posted by a virtual app with its virtual uid, package, id and tag, and
 * builds a "vUid|package|id|tag" key from them to tell entries apart. The constructor builds a
 * PackageContext, giving the entry a context whose package manager is bound to that uid. Flag
 * checks classify the notification as ongoing, auto-cancel or clearable. cancel() forwards to the
 * notification manager only for clearable ones. Instances sort newest first by the notification's
 * when timestamp.
 */
package com.melvabex.sandbox.s.statusbar;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.melvabex.sandbox.s.service.AltNotificationManager;
import com.melvabex.sandbox.utilities.PackageManagerWrapper;

public class AltStatusBarNotification implements Comparable<AltStatusBarNotification> {

    private AltNotificationManager notificationManager;
    private Context context;
    private Notification notification;
    private int vUid;
    private String packageName;
    private String key;
    private int id;
    private String tag;

    public AltStatusBarNotification(AltNotificationManager notificationManager, Context context, int vUid, String packageName, int id, String tag, Notification notification) throws PackageManager.NameNotFoundException {
        this.notificationManager = notificationManager;
        this.vUid = vUid;
        this.packageName = packageName;
        this.id = id;
        this.tag = tag;
        this.notification = notification;
        this.context = new PackageContext(context, vUid);
        // Built last, after every field it reads is set; for vUid 10001, package "a.b", id 3 and a
        // null tag, String.format gives "10001|a.b|3|null", so a null tag and the text "null"
        // yield the same key.
        this.key = this.createKey();
    }


    private String createKey() {
        return String.format("%d|%s|%d|%s", vUid, packageName, id, tag);
    }

    /**
     * Returns a size-by-size bitmap for d, which must not be null. A BitmapDrawable's own bitmap
     * is returned unscaled when it already matches, so the result can be shared with the drawable.
     * Scaling ignores aspect ratio: a 48x96 drawable with size 64 is rendered at 48x96, then
     * stretched to 64x64.
     */
    public static Bitmap drawIcon(Drawable d, int size) {
        Bitmap bitmap = null;
        if (d instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) d).getBitmap();

            if (bitmap.getWidth() != size || bitmap.getHeight() != size) {
                bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
            }
        } else {
            if (d.getIntrinsicHeight() > 0 && d.getIntrinsicWidth() > 0) {
                bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                d.draw(canvas);
                if (bitmap.getWidth() != size || bitmap.getHeight() != size) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
                }
            } else {
                // Drawables with no intrinsic size (zero or below) are drawn straight into a
                // size-by-size canvas.
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                d.draw(canvas);
            }
        }
        return bitmap;
    }

    public Context getContext() {
        return context;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public Notification getNotification() {
        return notification;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTag() {
        return tag;
    }

    public int getVUid() {
        return vUid;
    }

    public boolean isAutoCancel() {
        return (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0;
    }

    /**
     * Clearable means neither FLAG_NO_CLEAR nor FLAG_ONGOING_EVENT is set, so every ongoing
     * notification is also unclearable.
     */
    public boolean isClearable() {
        return (notification.flags & Notification.FLAG_NO_CLEAR) == 0 &&
                (notification.flags & Notification.FLAG_ONGOING_EVENT) == 0;
    }

    public boolean isOngoing() {
        return (notification.flags & Notification.FLAG_ONGOING_EVENT) != 0;
    }



    /**
     * Returns false without contacting the manager for unclearable notifications; otherwise the
     * cancel is passed on by uid, package, id and tag, and true is returned.
     */
    public boolean cancel() {
        if (isClearable()) {
            notificationManager.handleCancel(vUid, packageName, id, tag);
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private Drawable loadSmallIcon() {
        return notification.getSmallIcon().loadDrawable(context);
    }

    private Drawable loadLegacyIcon() {

        return context.getResources().getDrawable(notification.icon);
    }

    /**
     * Context that hands out a package manager bound to the virtual uid.
     */
    public static final class PackageContext extends ContextWrapper {

        private PackageManagerWrapper packageManager;

        public PackageContext(Context context, int vUid) {
            super(context);
            packageManager = new PackageManagerWrapper(context, vUid);
        }

        @Override
        public final PackageManager getPackageManager() {
            return packageManager;
        }

    }

    /**
     * Descending by when: if this.when is 200 and that.when is 100 the result is -1, so this sorts
     * first; equal timestamps compare as 0.
     */
    @Override
    public int compareTo(AltStatusBarNotification that) {
        long thisTime = this.getNotification().when;
        long thatTime = that.getNotification().when;

        if (thatTime < thisTime) {
            return -1;
        } else if (thatTime == thisTime) {
            return 0;
        } else {
            return 1;
        }

    }
}
