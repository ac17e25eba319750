/*
 * Keeps ad events and string and long key-value pairs in one SQLite file behind a process-wide
 * singleton. Callers add events as JSON text, read them back oldest first in batches tagged with
 * event_id, and delete up to an id. Every public operation is synchronized and closes the helper
 * in its finally block, so each call opens its own connection. A SQLiteException during an insert
 * deletes the whole database file, which onCreate rebuilds on the next open.
 */
package com.melvabex.tracker.ext.ad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.melvabex.tracker.api.TrackerLog;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储广告事件与键值数据的数据库
 */

class TrackerDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "tracker_events";
    private static final int DATABASE_VERSION = 1;

    private static final String ID_FIELD = "id";

    private static final String STORE_TABLE_NAME = "store";
    private static final String LONG_STORE_TABLE_NAME = "long_store";

    private static final String AD_EVENT_TABLE_NAME = "adEvents";
    private static final String EVENT_CATEGORY = "category";
    private static final String EVENT_TIME_STAMP = "timeStamp";
    private static final String EVENT_EXPIRE = "expire";

    private static final String KEY_FIELD = "key";
    private static final String VALUE_FIELD = "value";
    private static final String EVENT_FIELD = "event";

    private static final String CREATE_STORE_TABLE = "CREATE TABLE IF NOT EXISTS store (" + KEY_FIELD + " TEXT PRIMARY KEY NOT NULL, " + VALUE_FIELD + " TEXT);";
    private static final String CREATE_LONG_STORE_TABLE = "CREATE TABLE IF NOT EXISTS long_store (" + KEY_FIELD + " TEXT PRIMARY KEY NOT NULL, " + VALUE_FIELD + " INTEGER);";
    /**
     * The UNIQUE timestamp column with ON CONFLICT REPLACE means a second event with the same
     * millisecond timestamp replaces the first one, under a new id.
     */
    private static final String CREATE_AD_EVENTS_TABLE = "CREATE TABLE IF NOT EXISTS adEvents (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            EVENT_FIELD + " TEXT," +
            EVENT_CATEGORY + " TEXT," +
            EVENT_EXPIRE + " BOOLEAN," +
            EVENT_TIME_STAMP + " INTEGER," +
            "UNIQUE (" + EVENT_TIME_STAMP + ") ON CONFLICT REPLACE" +
            ")";

    private static final TrackerLog logger = TrackerLog.getLogger();

    private static final String TAG = "Tracker_DatabaseHelper";
    static TrackerDatabaseHelper instance;

    /**
     * Path of the database file, used by delete and dbFileExists.
     */
    private File file;

    private TrackerDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        file = context.getDatabasePath(DATABASE_NAME);
    }

    static synchronized TrackerDatabaseHelper getDatabaseHelper(Context context) {
        if (instance == null) {
            instance = new TrackerDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Closes the connection before removing the file. The next getWritable/ReadableDatabase call
     * creates a fresh, empty file through onCreate.
     */
    private void delete() {
        try {
            close();
            file.delete();
        } catch (SecurityException e) {
            logger.e(TAG, "delete failed", e);
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_STORE_TABLE);
        db.execSQL(CREATE_LONG_STORE_TABLE);
        db.execSQL(CREATE_AD_EVENTS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades where oldVersion is not above newVersion leave every table as it is.
        if (oldVersion > newVersion) {//老版本高于新版本，不兼容，清除所有内容
            logger.e(TAG, "onUpgrade() with invalid oldVersion and newVersion");
            resetDatabase(db);
        }
    }

    private void resetDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + STORE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + LONG_STORE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + AD_EVENT_TABLE_NAME);
        onCreate(db);
    }

    boolean dbFileExists() {
        return file.exists();
    }

    /**
     * With expire true, counts only rows whose expire column is non-zero; otherwise counts all
     * rows. Returns 0 if the query fails.
     */
    synchronized long getValidAdEventCount(boolean expire) {
        long numRows = 0;
        SQLiteStatement prepareStatement = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String countQuery = expire ? "SELECT COUNT(*) FROM " + AD_EVENT_TABLE_NAME + " where " + EVENT_EXPIRE + " != 0 " : "SELECT COUNT(*) FROM " + AD_EVENT_TABLE_NAME;
            prepareStatement = db.compileStatement(countQuery);
            numRows = prepareStatement.simpleQueryForLong();
        } catch (SQLiteException | NullPointerException e) {
            logger.e(TAG, String.format("getNumberRows for %s failed", AD_EVENT_TABLE_NAME), e);
        } finally {
            if (prepareStatement != null) {
                prepareStatement.close();
            }
            close();
        }
        return numRows;
    }

    /**
     * The category defaults to "adRecords" and expire to true. The stored text is the
     * re-serialized JSON. Returns 0 when the JSON cannot be parsed, and -1 when the insert fails.
     */
    public long addAdEvent(String trackData) {
        long res = 0;
        try {
            JSONObject tr = new JSONObject(trackData);
            String category = tr.optString(EVENT_CATEGORY, "adRecords");
            long timeStamp = getTimeStamp(tr);
            boolean expire = tr.optBoolean(EVENT_EXPIRE, true);
            res = addAdEventToTable(category, timeStamp, tr.toString(), expire);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * A missing or non-positive timeStamp, e.g. 0 or -5, is replaced by the current time. Repeated
     * current times can collide under the UNIQUE timestamp rule.
     */
    private long getTimeStamp(JSONObject tr) {
        if (tr == null) {
            return System.currentTimeMillis();
        } else {
            long timeStamp = tr.optLong(EVENT_TIME_STAMP, System.currentTimeMillis());
            if (timeStamp <= 0) {
                timeStamp = System.currentTimeMillis();
            }
            return timeStamp;
        }
    }

    synchronized long addAdEventToTable(String category, long timeStamp, String adEvent, boolean expire) {
        long rowId = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(EVENT_FIELD, adEvent);
            // The Boolean is stored as 1 or 0, which is what the "!= 0" filters elsewhere test.
            values.put(EVENT_EXPIRE, expire);
            values.put(EVENT_CATEGORY, category);
            values.put(EVENT_TIME_STAMP, timeStamp);
            // replace, rather than insert, lets the table's timestamp conflict rule overwrite a
            // duplicate instead of failing.
            rowId = db.replace(AD_EVENT_TABLE_NAME, null, values);

            if (rowId == -1) {
                logger.w(TAG,String.format("Insert into %s failed", AD_EVENT_TABLE_NAME));
            }
        } catch (SQLiteException e) {
            logger.e(TAG,String.format("addEvent to %s failed", AD_EVENT_TABLE_NAME), e);
            // Drops all three tables' data, not just the events.
            delete();
        } finally {
            close();
        }
        return rowId;
    }

    /**
     * Deletes every row with id <= upToId. With expire true, only the expiring rows go. This pairs
     * with the event_id values returned by getAdEvents.
     */
    synchronized void removeAdEvents(long upToId, boolean expire) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(AD_EVENT_TABLE_NAME, expire ? ID_FIELD + " <= " + upToId + " and " + EVENT_EXPIRE + " !=0 " : ID_FIELD + " <= " + upToId, null);
        } catch (SQLiteException e) {
            logger.e(TAG, String.format("removeEvents from %s failed", AD_EVENT_TABLE_NAME), e);
        } finally {
            close();
        }
    }


    /**
     * A negative maxId means no id bound, and a negative maxAmount means no LIMIT. For example,
     * maxId 10, maxAmount 5 and expire true query "id <= 10 and expire !=0" with LIMIT 5, oldest
     * id first. Each object gets event_id and category added. Malformed stored JSON throws
     * JSONException to the caller after the cursor is closed.
     */
    synchronized List<JSONObject> getAdEvents(long maxId, int maxAmount, boolean expire) throws JSONException {
        List<JSONObject> events = new LinkedList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String[] columns = {ID_FIELD, EVENT_FIELD, EVENT_CATEGORY};
            String selection = null;
            if (maxId >= 0) {
                selection = ID_FIELD + " <= " + maxId;
                if (expire) {
                    selection = ID_FIELD + " <= " + maxId + " and " + EVENT_EXPIRE + " !=0 ";
                }
            } else if (expire) {
                selection = EVENT_EXPIRE + " !=0 ";
            }
            cursor = db.query(AD_EVENT_TABLE_NAME, columns, selection, null, null, null, ID_FIELD + " ASC", maxAmount >= 0 ? "" + maxAmount : null);

            while (cursor.moveToNext()) {
                long rowId = cursor.getLong(cursor.getColumnIndex(ID_FIELD));
                String jsonStr = cursor.getString(cursor.getColumnIndex(EVENT_FIELD));
                String category = cursor.getString(cursor.getColumnIndex(EVENT_CATEGORY));
                JSONObject json = new JSONObject(jsonStr);
                json.put("event_id", rowId);
                json.put(EVENT_CATEGORY, category);
                events.add(json);
            }
        } catch (SQLiteException | NullPointerException e) {
            logger.e(TAG,String.format("getEvents from %s failed", AD_EVENT_TABLE_NAME), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return events;
    }

    /**
     * With expire true, returns the size of the largest category among expiring rows. For example,
     * categories a:3 and b:5 give 5. With no such rows, simpleQueryForLong throws
     * SQLiteDoneException, a SQLiteException, so the method returns 0. With expire false it
     * returns the total row count, not a per-category count.
     */
    synchronized long getMaxAdCategoryCount(boolean expire) {
        long numRows = 0;
        SQLiteStatement prepareStatement = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String countQuery = expire ?
                    "SELECT COUNT(" + EVENT_CATEGORY + ") FROM " + AD_EVENT_TABLE_NAME + " where " + EVENT_EXPIRE + " !=0 GROUP BY " + EVENT_CATEGORY + " ORDER BY count ( " + EVENT_CATEGORY + " ) DESC limit 1"
                    : "SELECT COUNT(*) FROM " + AD_EVENT_TABLE_NAME;
            prepareStatement = db.compileStatement(countQuery);
            numRows = prepareStatement.simpleQueryForLong();
        } catch (SQLiteException | NullPointerException e) {
            // 查询失败时返回0
        } finally {
            if (prepareStatement != null) {
                prepareStatement.close();
            }
            close();
        }
        return numRows;
    }

    /**
     * Returns null when the key is absent or the read fails.
     */
    synchronized String getValue(String key) {
        return (String) getValueFromTable(STORE_TABLE_NAME, key);
    }

    /**
     * A null value deletes the key and returns the number of rows deleted, not a row id.
     */
    synchronized long insertOrReplaceKeyValue(String key, String value) {
        if (value == null) {
            return deleteKeyFromTable(STORE_TABLE_NAME, key);
        } else {
            return insertOrReplaceKeyValueToTable(STORE_TABLE_NAME, key, value);
        }
    }

    /**
     * Returns null when the key is absent or the read fails.
     */
    synchronized Long getLongValue(String key) {
        return (Long) getValueFromTable(LONG_STORE_TABLE_NAME, key);
    }

    synchronized long insertOrReplaceKeyLongValue(String key, Long value) {
        if (value == null) {
            return deleteKeyFromTable(LONG_STORE_TABLE_NAME, key);
        } else {
            return insertOrReplaceKeyValueToTable(LONG_STORE_TABLE_NAME, key, value);
        }
    }

    /**
     * Column 1 is the value. The table name decides whether it is read as a String or a long, so a
     * table other than store is always read as long.
     */
    private synchronized Object getValueFromTable(String table, String key) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String[] columns = {KEY_FIELD, VALUE_FIELD};
            cursor = db.query(table, columns, KEY_FIELD + " = ?", new String[]{key}, null, null, null, null);
            Object res = null;
            if (cursor.moveToFirst()) {
                if (table.equals(STORE_TABLE_NAME)) {
                    res = cursor.getString(1);
                } else {
                    res = cursor.getLong(1);
                }
            }
            return res;
        } catch (Throwable e) {
            logger.e(TAG, "getValue failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return null;
    }

    /**
     * The primary key on key together with CONFLICT_REPLACE overwrites an existing entry. Any
     * value that is not a Long is cast to String.
     */
    synchronized long insertOrReplaceKeyValueToTable(String tableName, String key, Object value) {
        long id = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_FIELD, key);
            if (value instanceof Long) {
                values.put(VALUE_FIELD, (Long) value);
            } else {
                values.put(VALUE_FIELD, (String) value);
            }

            id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (id == -1) {
                logger.w(TAG, "Insert failed");
            }
        } catch (SQLiteException e) {
            logger.e(TAG, "insertOrReplaceKeyValue failed", e);
            delete();
        } finally {
            close();
        }
        return id;
    }

    /**
     * Returns -1 on failure. Unlike the insert paths, a failure here does not delete the database
     * file.
     */
    synchronized long deleteKeyFromTable(String tableName, String key) {
        long rowsDeleted = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            rowsDeleted = db.delete(tableName, KEY_FIELD + "=?", new String[]{key});
        } catch (SQLiteException e) {
            logger.e(TAG, "deleteKeyFromTable failed", e);
        } finally {
            close();
        }
        return rowsDeleted;
    }

}
