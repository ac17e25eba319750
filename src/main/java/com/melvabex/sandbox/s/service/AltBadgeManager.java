/*
 * Tracks badge counts per package for the active vuid and pushes their sum to the device launcher
 * as an app-icon badge. Counts arrive through badgeObserver, which systemReady registers, along
 * with this object as a package observer, before loading the saved per-vuid maps from the config
 * file. Every count report or package removal sums the live map and calls updateBadge. updateBadge
 * first saves all maps and then sends the clamped count through whichever launcher or manufacturer
 * mechanism matches the device. setVuid switches which per-vuid map is live, and reports and
 * removals touch only that map.
 */
package com.melvabex.sandbox.s.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.util.SparseArray;

import com.melvabex.sandbox.activity.LocalPackageService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AltBadgeManager implements AltPackageObserver{
    
    /**
     * File name passed to LocalPackageService.getConfigPath by loadConfig; saveConfig passes the
     * same name as a literal.
     */
    private static final String    CONFIG_FILE_NAME   = "badgemanager_user.ini";

    private AltActivityManager   activityManager;

    /**
     * Live package-to-count map for currentVuid. It is the same object as that vuid's entry in
     * badgeCountsByVuid once saveConfig or setVuid has linked them.
     */
    private Map<String, Integer> badgeCounts;

    /**
     * Maps each vuid to its package-to-count map. saveConfig writes it whole to the config file,
     * and loadConfig rebuilds it from that file.
     */
    private SparseArray<Map<String, Integer>> badgeCountsByVuid;

    /**
     * Stays -1 until setVuid is called. setVuid itself never stores a negative value.
     */
    private int currentVuid = -1;
    
    private PackageManager   packageManager;
    
    /**
     * Static, but assigned by the constructor. isQQLanucher checks whether any of these packages
     * is installed.
     */
    private static String[]  qqLauncherPackages;
    
    /**
     * Resolves this app's own launcher activity, trying default-category matches first and then
     * any match. A null result makes each caller skip its update.
     */
    private static String getLauncherActivityName(Context context){
        PackageManager pkMgr  = context.getPackageManager();
        Intent queryIntent = new Intent(Intent.ACTION_MAIN);
        queryIntent.setPackage(context.getPackageName());
        queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        ResolveInfo info = pkMgr.resolveActivity(queryIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            info = pkMgr.resolveActivity(queryIntent, 0);
        }
        if (info ==null || info.activityInfo ==null) {
            return null;
        }
        return info.activityInfo.name;
    }
    /**
     * 加载配置
     */
    private void loadConfig() {
        // The map is cleared before the file is checked, so a missing file leaves no saved vuid
        // maps.
        badgeCountsByVuid.clear();
        File config = LocalPackageService.getConfigPath(CONFIG_FILE_NAME);
        if (config.exists()) {
            Parcel parcel = Parcel.obtain();
            try {
                FileInputStream inputStream = new FileInputStream(config);
                final byte[] b = new byte[(int) config.length()];
                int n = inputStream.read(b);
                inputStream.close();
                // A short read, meaning fewer bytes than the file's length, abandons the load and
                // leaves the already cleared map empty.
                if (n != b.length) {
                    return;
                }
                parcel.unmarshall(b, 0, b.length);
                parcel.setDataPosition(0);
                // count
                final int N = parcel.readInt();
                // Each entry starts with its vuid key, as saveConfig writes it.
                for (int i = 0; i < N; i++) {
                    final int vuid = parcel.readInt();
                    // After the key come a pair count and that many name and count pairs. A pair
                    // count of zero or less yields an empty map for that vuid.
                    final int childs = parcel.readInt();
                    Map<String, Integer> vuidBadgeCounts = new HashMap<String, Integer>();
                    if (childs > 0) {
                        // child
                        for (int j = 0; j < childs; j++) {
                            final String pkgName = parcel.readString();
                            final int count = parcel.readInt();
                            vuidBadgeCounts.put(pkgName, count);
                        }
                    }
                    badgeCountsByVuid.put(vuid, vuidBadgeCounts);
                }
                // Only the entry of vuid 0 replaces the live map; otherwise badgeCounts stays as it
                // was before the load.
                if (badgeCountsByVuid.get(0) != null) {
                    badgeCounts = badgeCountsByVuid.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                parcel.recycle();
            }
        }
    }
    
    //更新Badge
    private void updateBadge(Context context, int value) {
        // Clamps the sum to 0..99 before anything is sent: 150 becomes 99, -3 becomes 0, and 42
        // stays 42.
        int badgeNumber = 0;
        if (value <= 0) {
            badgeNumber = 0;
        } else {
            badgeNumber = Math.max(0, Math.min(value, 99));
        }
        // Every badge update first persists all vuid maps, so the report and removal paths all
        // save through here.
        saveConfig();
        // The two launcher checks are independent of each other and of the manufacturer chain
        // below, so one call can notify several receivers.
        if (isQQLanucher()) {
            String className = getLauncherActivityName(context);
            if (className!=null) {
                Intent intent = new Intent("com.tencent.qlauncher.action.ACTION_UPDATE_SHORTCUT");
                intent.putExtra("info_tips", String.valueOf(badgeNumber));
                intent.putExtra("webappId", context.getPackageName());
                context.sendBroadcast(intent);
            }
        }
        if (islenovoLauncher()) {
            try {
                ContentValues values = new ContentValues();
                String className = getLauncherActivityName(context);
                if (className!=null) {
                    values.put("package", context.getPackageName());
                    values.put("class", className);
                    values.put("badgecount", badgeNumber);
                    values.put("extraData", "");
                    Uri CONTENT_URI = Uri.parse("content://com.lenovo.launcher.badge/lenovo_badges");
                    String[] PROJECTION = new String[] { "package", "class", "badgecount", "extraData" };
                    String WHERE = "package=?";
                    String[] WHERE_ARGS = new String[] { context.getPackageName() };
                    Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, WHERE, WHERE_ARGS, null);
                    // The provider row is updated only when a row for this package already exists;
                    // no row is inserted. Any exception from the provider is printed and ignored.
                    if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst())) {
                        context.getContentResolver().update(CONTENT_URI, values, WHERE, WHERE_ARGS);
                    }
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        // Only the first matching manufacturer acts. A match on either of the first two names
        // sends nothing, and a device matching none gets the generic BADGE_COUNT_UPDATE broadcast.
        if ((Build.MANUFACTURER.equalsIgnoreCase("ZUK"))) {
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
        } else if (Build.MANUFACTURER.equalsIgnoreCase("sony")) {
            updateSonyBadge(context, badgeNumber);
        } else if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
            // This branch and the next one match a lowercase substring rather than an exact name.
            // This branch sends the same broadcast and extras as the final fallback.
            String className = getLauncherActivityName(context);
            if (className!=null) {
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", badgeNumber);
                intent.putExtra("badge_count_package_name", context.getPackageName());
                intent.putExtra("badge_count_class_name", className);
                context.sendBroadcast(intent);
            }
        } else if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {
            updateHuaweiBadge(context, badgeNumber);
        } else {
            String className = getLauncherActivityName(context);
            if (className!=null) {
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", badgeNumber);
                intent.putExtra("badge_count_package_name", context.getPackageName());
                intent.putExtra("badge_count_class_name", className);
                context.sendBroadcast(intent);
            }
        }
    }
    
    
    /**
     * Returns true as soon as any package in qqLauncherPackages is installed.
     * NameNotFoundException only means that one package is absent, and the loop moves on to the
     * next.
     */
    public boolean isQQLanucher() {
        for(int i=0;i<qqLauncherPackages.length;i++){
            try {
                PackageInfo info =  packageManager.getPackageInfo(qqLauncherPackages[i],0);
                if(info!=null){
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }    
        }
        return false;
    }
    
    /**
     * True only when the single launcher package named here is installed.
     */
    public boolean islenovoLauncher() {
        try {
            PackageInfo info =  packageManager.getPackageInfo("com.lenovo.launcher",0);
            if(info!=null){
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }    
        return false;
    }

    
    /**
     * 保存配置
     */
    private void saveConfig() {
        // Files the live map under currentVuid before writing. Before any setVuid call this key is
        // -1, which loadConfig reads back but does not make live, since it only picks vuid 0.
        badgeCountsByVuid.put(currentVuid, badgeCounts);
        File config = LocalPackageService.getConfigPath("badgemanager_user.ini");
        Parcel parcel = Parcel.obtain();
        try {
            if (badgeCountsByVuid == null || badgeCountsByVuid.size() <= 0)
                return;
            // count
            parcel.writeInt(badgeCountsByVuid.size());
            // Writes the layout loadConfig reads: the entry count, then for each vuid its key,
            // pair count and name/count pairs. The file is overwritten in full on every save.
            for (int i = 0; i < badgeCountsByVuid.size(); i++) {
                Map<String, Integer> vuidBadgeCounts = badgeCountsByVuid.valueAt(i);
                if (vuidBadgeCounts != null) {
                    parcel.writeInt(badgeCountsByVuid.keyAt(i));
                    // child
                    parcel.writeInt(vuidBadgeCounts.size());
                    Iterator<Map.Entry<String, Integer>> iterator = vuidBadgeCounts.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Integer> entry = iterator.next();
                        String pkgName = entry.getKey();
                        int count = entry.getValue();
                        parcel.writeString(pkgName);
                        parcel.writeInt(count);
                    }
                }
            }
            FileOutputStream stream = new FileOutputStream(config);
            stream.write(parcel.marshall());
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
    }
    
    /**
     * Broadcast for the launchers in qqLauncherPackages, carrying the count as a string and this
     * package as webappId. The resolved class name only decides whether to send.
     */
    private static  void updateQQLauncherBadge(Context context, int value) {
        String className = getLauncherActivityName(context);
        if (className!=null) {
            Intent intent = new Intent("com.tencent.qlauncher.action.ACTION_UPDATE_SHORTCUT");
            intent.putExtra("info_tips", String.valueOf(value));
            intent.putExtra("webappId", context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
    
    /**
     * Same provider update as the branch inside updateBadge, but without its exception handling,
     * so a provider failure reaches the caller.
     */
    private static  void updateLenovoBadge(Context context, int value) {
        ContentValues values = new ContentValues();
        String className = getLauncherActivityName(context);
        if (className!=null) {
            values.put("package", context.getPackageName());
            values.put("class", className);
            values.put("badgecount", value);
            values.put("extraData", "");
            Uri CONTENT_URI = Uri.parse("content://com.lenovo.launcher.badge/lenovo_badges");
            String[] PROJECTION = new String[] { "package", "class", "badgecount", "extraData" };
            String WHERE = "package=?";
            String[] WHERE_ARGS = new String[] { context.getPackageName() };
            Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, WHERE, WHERE_ARGS, null);
            if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst())) {
                context.getContentResolver().update(CONTENT_URI, values, WHERE, WHERE_ARGS);
            }
        }
    }

    /**
     * Posts a placeholder notification whose small icon comes from activityManager. The count is
     * set by reflectively calling setMessageCount on the notification's extraNotification field.
     * If that reflection fails, the error is printed and the notification is still posted with id
     * 0.
     */
    @TargetApi(16)
    private void updateXiaomiBadge(Context context, int value){
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle("title");
        builder.setContentText("text");
        builder.setSmallIcon(activityManager.getNotificationIconOverride(context.getPackageName()));  
        Notification notification = builder.build();    
        
        try {     
            Field field = notification.getClass().getDeclaredField("extraNotification");     
            Object extraNotification = field.get(notification);     
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);     
            method.invoke(extraNotification, value);  
        } catch (Exception e) {     
            e.printStackTrace();     
        }     
        nm.notify(0, notification); 

    }
    /**
     * Hides the badge for a count of 0. Otherwise it shows the count as a string for this app's
     * launcher activity.
     */
    private static  void updateSonyBadge(Context context,int value){
        boolean show = value != 0;
        String className = getLauncherActivityName(context);
        if (className!=null) {
	        Intent intent = new Intent();
	        intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
	        intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", show);
	        intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", className);
	        intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(value));
	        intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
	        context.sendBroadcast(intent);
        }
    }

    /**
     * Same generic BADGE_COUNT_UPDATE broadcast that updateBadge sends in its fallback branch.
     */
    private static void updateAospBadge(Context context,int value){
        String className = getLauncherActivityName(context);
        if (className!=null) {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", value);
                intent.putExtra("badge_count_package_name", context.getPackageName());
                intent.putExtra("badge_count_class_name", className);
                context.sendBroadcast(intent);
        }
    }

    /**
     * Calls the launcher settings provider's change_badge method with package, class and count.
     * Failures are printed and ignored.
     */
    private static void updateHuaweiBadge(Context context,int value){
        Bundle localBundle = new Bundle();
        //要重置角标的程序的入口Activity
        String className = getLauncherActivityName(context);
        if (className!=null) {
            localBundle.putString("package", context.getPackageName());
            localBundle.putString("class", className);
            localBundle.putInt("badgenumber", value);
            try {
                context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, localBundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike most helpers here, this one does not resolve the launcher activity, so it always
     * sends.
     */
    private static  void updateHtcBadge(Context context,int value){
        Intent intent = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
        intent.putExtra("count", value);
        intent.putExtra("packagename", context.getPackageName());
        context.sendBroadcast(intent);
    }
    
    /**
     * Sends count, package and launcher class name, and is skipped when no launcher activity
     * resolves.
     */
    private static  void updateNotificationNumBadge(Context context,int value){
        String className = getLauncherActivityName(context);
        if (className!=null) {
	        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
	        intent.putExtra("notificationNum", value);
	        intent.putExtra("packageName", context.getPackageName());
	        intent.putExtra("className", className);
	        context.sendBroadcast(intent);
        }
    }

    /**
     * Like updateHtcBadge, this sends without needing a launcher activity.
     */
    private static  void updateAdwBadge(Context context,int value){
        Intent intent = new Intent("org.adw.launcher.counter.SEND");
        intent.putExtra("COUNT", value);
        intent.putExtra("PNAME", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * The resolved class name only decides whether to send; the class extra itself is sent empty.
     */
    private static  void updateAnddoesBadge(Context context,int value) {
        String className = getLauncherActivityName(context);
        if (className!=null) {
            Intent localIntent = new Intent("com.anddoes.launcher.COUNTER_CHANGED");
            localIntent.putExtra("count", value);
            localIntent.putExtra("package", context.getPackageName());
            localIntent.putExtra("class", "");
            context.sendBroadcast(localIntent);
        }
    }

    /**
     * Same action and extras as updateAospBadge.
     */
    private static  void updateBadgeCountBroadcast(Context context,int value) {
        String className = getLauncherActivityName(context);
        if (className!=null) {
            Intent localIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                localIntent.putExtra("badge_count", value);
                localIntent.putExtra("badge_count_package_name", context.getPackageName());
                localIntent.putExtra("badge_count_class_name", className);
                context.sendBroadcast(localIntent);
        }
    }

    /**
     * Sends count, package and launcher class under this receiver's own extra keys.
     */
    private static  void updateMajeurBadge(Context context,int value) {
        String className = getLauncherActivityName(context);
        if (className!=null) {
	        Intent intent = new Intent("com.majeur.launcher.intent.action.UPDATE_BADGE");
	            intent.putExtra("com.majeur.launcher.intent.extra.BADGE_COUNT", value);
	            intent.putExtra("com.majeur.launcher.intent.extra.BADGE_PACKAGE", context.getPackageName());
	            intent.putExtra("com.majeur.launcher.intent.extra.BADGE_CLASS", className);
	            context.sendBroadcast(intent);
        }
    }
    
    /**
     * Stores each reported count in the live map and pushes the sum of all its counts. For
     * example, with {a=3, b=5}, a report of b=2 gives a sum of 5, sent as badge 5; a negative
     * total reaches the launcher as 0.
     */
    private AltOtherObserverManager.IBadgeObserver badgeObserver = new AltOtherObserverManager.IBadgeObserver() {
        @Override
        public void reportBadgerPackage(String packageName, String className, int count) {
            // Null or empty package names are dropped without touching the map or the badge.
            if ((packageName == null) || (packageName.length() == 0)) {
                return;
            }
            badgeCounts.put(packageName, Integer.valueOf(count));
            int sum = 0;
            Iterator<?> iterator = badgeCounts.values().iterator();
            while (iterator.hasNext()) {
                Integer itemValue = (Integer) iterator.next();
                sum += itemValue.intValue();
            }
            updateBadge(activityManager.getContext(), sum);
        }
    };
    
    /**
     * Only in-memory state is set up here; saved counts are loaded later by systemReady.
     */
    public AltBadgeManager(AltActivityManager activityManager) {
        this.activityManager = activityManager;
        badgeCounts = new HashMap<String, Integer>();
        badgeCountsByVuid = new SparseArray<Map<String, Integer>>();
        qqLauncherPackages = new String[]{"com.tencent.qlauncher.lite","com.tencent.qlauncher","com.tencent.qqlauncher","com.tencent.launcher"};
        packageManager = activityManager.getContext().getPackageManager();
    }

    /**
     * Get package badge count.
     * 
     * @return count value
     */
    public int getBadgeCount(String packageName) {
        // Returns 0 for a package with no entry in the live map.
        Integer value = badgeCounts.get(packageName);
        return value == null ?0 : value.intValue();
    }

    /**
     * Get package badge sum count.
     * 
     * @return sum count value
     */
    public int getBadgeSumCount() {
        // Sums only the live map, so other vuids' counts are not included.
        int sum = 0;
        if (badgeCounts != null) {
            Collection<Integer> set = badgeCounts.values();
            Iterator<?> iterator = set.iterator();
            while (iterator.hasNext()) {
                Integer itemValue = (Integer) iterator.next();
                sum += itemValue.intValue();
            }
        }
        return sum;
    }

    @Override
    public void onPluginAutoUpgradeSystemPackage(String packageName, boolean isForbidden) {
        // Drops the package only from the current vuid's map, then pushes the new sum, which also
        // saves the config.
        if (badgeCounts != null) {
            badgeCounts.remove(packageName);
        }
        updateBadge(activityManager.getContext(), getBadgeSumCount());
    }

    /**
     * Additions and replacements leave the counts unchanged, so these callbacks do nothing.
     */
    @Override
    public void onPluginPackageAdded(int vuserId, String packageName, boolean isForbidden) {

    }

    @Override
    public void onPluginPackageRemoved(int vuserId, String packageName, boolean isForbidden) {
        // Same handling as onPluginAutoUpgradeSystemPackage; vuserId is not used to pick a map.
        if (badgeCounts != null) {
            badgeCounts.remove(packageName);
        }
        updateBadge(activityManager.getContext(), getBadgeSumCount());
    }

    @Override
    public void onPluginPackageReplaced(String packageName) {

    }

    @Override
    public void onSystemPackageAdded(String packageName) {

    }

    @Override
    public void onSystemPackageRemoved(String packageName) {
        if (badgeCounts != null) {
            badgeCounts.remove(packageName);
        }
        updateBadge(activityManager.getContext(), getBadgeSumCount());
    }

    @Override
    public void onSystemPackageReplaced(String packageName) {

    }

    @Override
    public void onVirtualPackageAdded(int vuid, String packageName) {

    }

    @Override
    public void onVirtualPackageRemoved(int vuid, String packageName) {
        // The vuid argument does not select a map; only the live map loses the package.
        if (badgeCounts != null) {
            badgeCounts.remove(packageName);
        }
        updateBadge(activityManager.getContext(), getBadgeSumCount());
    }

    /**
     * Set package badge count.
     */
    public void setPkgBadgeCount(String pkgName, int value) {
        // Only packages that already have an entry are updated, and unknown names are ignored. The
        // config is saved either way, but no badge is pushed to the launcher.
        if (badgeCounts != null) {
            Integer key = badgeCounts.get(pkgName);
            if (key != null) {
                badgeCounts.put(pkgName, value);
            }
        }
        saveConfig();
    }

    /**
     * Set vuid.
     */
    public void setVuid(int vuid) {
        // Passing the current vuid again does nothing. A negative vuid is treated as 0, so
        // setVuid(-5) makes vuid 0 live.
        if (currentVuid != vuid) {
            if (vuid < 0) {
                currentVuid = 0;
            } else {
                currentVuid = vuid;
            }
            // If the new vuid has no map, it starts with an empty one.
            if (badgeCountsByVuid.get(currentVuid) != null) {
                // Taking the stored map itself means later changes land directly in that vuid's
                // entry. The outgoing map is not filed here; it stays in badgeCountsByVuid only if
                // saveConfig already put it there.
                badgeCounts = badgeCountsByVuid.get(currentVuid);
            } else {
                badgeCounts = new HashMap<String, Integer>();
            }
        }
    }

    /**
     * Observers are registered before loadConfig. A report arriving in between goes into the
     * initial map, which is replaced if the file has an entry for vuid 0.
     */
    public void systemReady() {
        activityManager.getAltOtherObserverManager().registerBadgerObserver(badgeObserver);
        activityManager.getPackageManager().registerPackageObserver(this);
        loadConfig();
    }

}
