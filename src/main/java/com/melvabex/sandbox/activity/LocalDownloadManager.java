/*
 * Keeps a static registry of download filters keyed by package name. One filter is registered for
 * "com.android.vending" when the class loads, and getFilter returns null for any other name. That
 * filter rebuilds a download's ContentValues into a new set of columns for the download provider.
 * It can cancel a download whose URI names a package the system already has, and it forwards start
 * and removal events to LocalActivityService. It also blanks query arguments for one particular
 * selection. copyValue is the shared helper that moves a column from one ContentValues to another
 * and keeps its type.
 */
package com.melvabex.sandbox.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.melvabex.sandbox.r.android.provider.Downloads;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocalDownloadManager {

    /**
     * Written only by the static initializer and read afterwards through getFilter.
     */
    private static ArrayMap<String, IDownloadFilter> filters = new ArrayMap();

    public static  interface IDownloadFilter{
        ContentValues convertContentValues(ContentValues contentValues, String packageName);

        boolean interceptDownload(Context context, ContentValues  contentValues, long id);

        void notifyDownloadRemoved(long... ids);

        void notifyDownloadRequest(ContentValues contentValues, long id, String packageName);

        /**
         * Changes args in place. argsIndex points to the selection string and projectIndex to a
         * second slot that is cleared along with it.
         */
        void overrideQueryArgs(Object[] args, int argsIndex, int projectIndex);
    }

    public static final class PlayStoreDownloadFilter implements IDownloadFilter{

        private  Pattern packageNamePattern;

        public PlayStoreDownloadFilter() {
            // The lookbehind captures the text after packageName= up to the next & or the end. For
            // example, ?id=1&packageName=com.example.app&x=2 yields com.example.app.
            packageNamePattern = Pattern.compile("(?<=packageName\\=)[^\\&]*");
        }

        @Override
        public final ContentValues convertContentValues(ContentValues plugin, String package1_pkg) {
            if(Downloads.Impl.Class == null ){
                return null;
            }
            ContentValues realNew;
            Object destination;
            realNew = new ContentValues();
            copyValue(realNew, plugin, Downloads.Impl.COLUMN_URI.get(), false);
            realNew.put(Downloads.Impl.COLUMN_IS_PUBLIC_API.get(), true);
            realNew.put(Downloads.Impl.COLUMN_NOTIFICATION_PACKAGE.get(), package1_pkg);
            // destination is reused. It first holds the file-name hint and later the header key
            // prefix.
            destination = plugin.get(Downloads.Impl.COLUMN_FILE_NAME_HINT.get());
            // A String hint selects the file-URI destination and keeps the hint. Anything else,
            // including a missing hint, falls back to the purgeable cache partition.
            if(destination instanceof String){
                realNew.put(Downloads.Impl.COLUMN_DESTINATION.get(), Downloads.Impl.DESTINATION_FILE_URI.get());
                realNew.put(Downloads.Impl.COLUMN_FILE_NAME_HINT.get(), (String)destination);
            }else{
                realNew.put(Downloads.Impl.COLUMN_DESTINATION.get() , Downloads.Impl.DESTINATION_CACHE_PARTITION_PURGEABLE.get());
            }
            copyValue(realNew, plugin, Downloads.Impl.COLUMN_MEDIA_SCANNED.get() , true);
            // Header columns are copied by prefix because their names vary with each header. This
            // step is skipped when the prefix field is null.
            if(Downloads.Impl.RequestHeaders.INSERT_KEY_PREFIX != null){
                destination = Downloads.Impl.RequestHeaders.INSERT_KEY_PREFIX.get();
                for (String s : plugin.keySet()) {
                    if (!s.startsWith((String) destination)) {
                        continue;
                    }
                    copyValue(realNew, plugin, s, true);
                }
            }
            copyValue(realNew, plugin, Downloads.Impl.COLUMN_TITLE.get(), false);
            copyValue(realNew, plugin, Downloads.Impl.COLUMN_DESCRIPTION.get(), false);
            copyValue(realNew, plugin, Downloads.Impl.COLUMN_MIME_TYPE.get(), false);
            // This value is overwritten with 0 further down, so the final visibility is 0.
            realNew.put(Downloads.Impl.COLUMN_VISIBILITY.get(), Integer.valueOf(2));
            // If the network-types column is missing, it gets -1 instead of being left unset.
            if (plugin.containsKey(Downloads.Impl.COLUMN_ALLOWED_NETWORK_TYPES.get())) {
                copyValue(realNew, plugin, Downloads.Impl.COLUMN_ALLOWED_NETWORK_TYPES.get(), true);
            } else {
                realNew.put(Downloads.Impl.COLUMN_ALLOWED_NETWORK_TYPES.get(), Integer.valueOf(-1));
            }
            copyValue(realNew, plugin, Downloads.Impl.COLUMN_ALLOW_ROAMING.get() , true);
            // allow_metered is copied only when the SDK level is above 15.
            if (Build.VERSION.SDK_INT > 15) {
                copyValue(realNew, plugin, "allow_metered", true);
            }
            copyValue(realNew, plugin, Downloads.Impl.COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI.get(), true);
            // cookiedata becomes a Cookie request header. For example, a=1 is stored as Cookie:a=1
            // under http_header_Cookie.
            if(plugin.containsKey("cookiedata")) {
                realNew.put("http_header_Cookie", "Cookie:" + plugin.getAsString("cookiedata"));
            }
            // These puts override the copied values, so the download always shows in the downloads
            // UI and visibility ends at 0.
            realNew.put(Downloads.Impl.COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI.get(), true);
            realNew.put(Downloads.Impl.COLUMN_VISIBILITY.get(), 0);
            // Like cookiedata, a referer value is turned into a Referer: header column.
            if(plugin.containsKey("referer")) {
                realNew.put("http_header_Referer", "Referer:" + plugin.getAsString("referer"));
            }
            return realNew;
        }

        @Override
        public final boolean interceptDownload(final Context context,  ContentValues contentValues, final long id) {
            try {
                String uri = contentValues.getAsString(Downloads.Impl.COLUMN_URI.get());
                Matcher matcher = packageNamePattern.matcher(uri);
                if (matcher.find()) {
                    final String packageName = matcher.group();
                    if (!TextUtils.isEmpty(packageName) && LocalPackageService.getInstance().getApplicationInfoFromSystem(packageName) != null) {
                        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                context.getContentResolver().delete(ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI.get(), id), null, null);
                                try {
                                    SystemServices.getInstance().getDownloadManager().onMobileAppDownloadAutoCancel(packageName);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 200L);
                        return true;
                    }
                }
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        public final void notifyDownloadRemoved(long... ids) {
            if (ids != null) {
                LocalActivityService.getInstance().notifyDownloadRemoved(ids);
            }

        }

        @Override
        public final void notifyDownloadRequest(ContentValues contentValues, long id, String packageName) {
            try {
                String ex = contentValues.getAsString(Downloads.Impl.COLUMN_URI.get());
                if (id >= 0L && !TextUtils.isEmpty(ex)) {
                    LocalActivityService.getInstance().notifyDownloadStarted(id, ex, packageName);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }




        @Override
        public final void overrideQueryArgs(Object[] selection, int selectionArgIndex, int projIndex) {
            String sel = (String) selection[selectionArgIndex];
            if (sel != null && TextUtils.equals("notificationclass=?", sel.replaceAll(" ", ""))) {
                selection[projIndex] = null;
                selection[selectionArgIndex] = null;
            }

        }

    }

    /**
     * Copies key with its runtime type and skips a non-null value of any type not listed. A null
     * value is written as an explicit null only when replacNull is true and source contains the
     * key, so a key absent from source is never added to target.
     */
    private static void copyValue(ContentValues target, ContentValues source, String key, boolean replacNull) {
        Object value = source.get(key);
        if (value != null) {
            if (value instanceof String) {
                target.put(key, (String) value);
            } else if (value instanceof Integer) {
                target.put(key, (Integer) value);
            } else if (value instanceof Boolean) {
                target.put(key, (Boolean) value);
            } else if (value instanceof Long) {
                target.put(key, (Long) value);
            } else if (value instanceof Byte) {
                target.put(key, (Byte) value);
            } else if (value instanceof Short) {
                target.put(key, (Short) value);
            } else if (value instanceof byte[]) {
                target.put(key, (byte[]) value);
            } else if (value instanceof Float) {
                target.put(key, (Float) value);
            } else if (value instanceof Double) {
                target.put(key, (Double) value);
            }
        } else if (replacNull && source.containsKey(key)) {
            target.putNull(key);
        }

    }

    static{
        // Registers the only built-in filter, and getFilter matches package names exactly.
        PlayStoreDownloadFilter playfilter = new PlayStoreDownloadFilter();
        filters.put("com.android.vending", playfilter);
    }

    /**
     * Returns null for a package with no filter, so callers must check the result before using it.
     */
    public static IDownloadFilter getFilter(String packageName){
        return filters.get(packageName);
    }

}
