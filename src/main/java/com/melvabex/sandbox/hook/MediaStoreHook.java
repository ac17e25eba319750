/*
 * Hooks the media content provider so that file paths in the "_data" column are translated on the
 * way in and on the way out. A query first gets the default first-argument rewrite, and its result
 * cursor is then wrapped so that reads of "_data" return NativeUtils.redirectMediaPath of the
 * stored value. From API 15 the wrapper keeps the cross-process cursor interface. An insert into
 * the audio, video or image tables has a String "_data" value replaced with
 * NativeUtils.resolvePath before the provider sees it. Other provider methods keep the handlers
 * registered by ContentProviderHook.
 */
package com.melvabex.sandbox.hook;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.CrossProcessCursorWrapper;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Build;
import android.os.IInterface;
import android.provider.MediaStore;

import com.melvabex.sandbox.NativeUtils;

import java.lang.reflect.Method;

public final class MediaStoreHook extends ContentProviderHook {

    // Rewrites the "_data" column of query results through the native path mapping.
    @TargetApi(value = 15)
    static final class CrossProcessDataCursor extends CrossProcessCursorWrapper {
        /**
         * The index is found once, when the cursor is wrapped. When the cursor has no "_data"
         * column the index is -1, which no valid column index equals, so nothing is rewritten.
         */
        private int dataColumnIndex;

        public CrossProcessDataCursor(Cursor cursor) {
            super(cursor);
            this.dataColumnIndex = cursor.getColumnIndex("_data");
        }

        @Override
        public final void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
            if (columnIndex < 0 || columnIndex != this.dataColumnIndex || buffer == null) {
                super.copyStringToBuffer(columnIndex, buffer);
                return;
            }
            // This calls the overridden getString, so the buffer receives the redirected path, not
            // the raw value.
            String value = getString(columnIndex);
            if (value != null) {
                char[] text = value.toCharArray();
                // The buffer's array is replaced when it is missing or too small for the whole
                // path, so sizeCopied always holds the full length.
                if (buffer.data == null || buffer.data.length < text.length) {
                    buffer.data = text;
                } else {
                    System.arraycopy(text, 0, buffer.data, 0, text.length);
                }
                buffer.sizeCopied = text.length;
                return;
            }
            // When the redirected value is null, the wrapped cursor copies the column itself.
            super.copyStringToBuffer(columnIndex, buffer);
        }

        @Override
        public final String getString(int columnIndex) {
            if (columnIndex < 0 || columnIndex != this.dataColumnIndex) {
                return super.getString(columnIndex);
            }
            return NativeUtils.redirectMediaPath(super.getString(columnIndex));
        }
    }

    /**
     * Plain CursorWrapper form of CrossProcessDataCursor, used below API 15. It rewrites "_data"
     * reads the same way.
     */
    static final class DataCursor extends CursorWrapper {
        private int dataColumnIndex;

        public DataCursor(Cursor cursor) {
            super(cursor);
            this.dataColumnIndex = cursor.getColumnIndex("_data");
        }

        @Override
        public final void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
            if (columnIndex < 0 || columnIndex != this.dataColumnIndex || buffer == null) {
                super.copyStringToBuffer(columnIndex, buffer);
                return;
            }
            String value = getString(columnIndex);
            if (value != null) {
                char[] text = value.toCharArray();
                // Example: a 20-character path and a 64-slot buffer copy 20 characters into the
                // existing array and set sizeCopied to 20. A 10-slot buffer is instead replaced by
                // the 20-character array.
                if (buffer.data == null || buffer.data.length < text.length) {
                    buffer.data = text;
                } else {
                    System.arraycopy(text, 0, buffer.data, 0, text.length);
                }
                buffer.sizeCopied = text.length;
                return;
            }
            super.copyStringToBuffer(columnIndex, buffer);
        }

        @Override
        public final String getString(int columnIndex) {
            if (columnIndex < 0 || columnIndex != this.dataColumnIndex) {
                return super.getString(columnIndex);
            }
            return NativeUtils.redirectMediaPath(super.getString(columnIndex));
        }
    }

    static final class MediaInsertHook extends MethodHook {
        private MethodHook defInsertHook;

        private MediaInsertHook() {
            this.defInsertHook = MethodHook.forFirstArgument();
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            // The default first-argument rewrite runs first. Its return value is ignored, and the
            // final answer comes from super.beforeInvoke.
            this.defInsertHook.beforeInvoke(receiver, method, args, hostContext);
            if (args != null && args.length > 0) {
                // The Uri and the ContentValues are found by type rather than by fixed position.
                // The path rewrite runs only when both are present.
                int pos1 = ServiceHookHandler.indexOfInstance(args, Uri.class, 0);
                int pos2 = ServiceHookHandler.indexOfInstance(args, ContentValues.class, 0);
                if (pos1 >= 0 && pos2 >= 0) {
                    Uri uri = (Uri) args[pos1];
                    ContentValues values = (ContentValues) args[pos2];
                    // Only the internal and external content URIs for audio, video and images
                    // qualify. Because equals is used, a URI with an appended row id does not
                    // match and is left unchanged.
                    if (MediaStore.Audio.Media.INTERNAL_CONTENT_URI.equals(uri) || MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri) || MediaStore.Video.Media.INTERNAL_CONTENT_URI.equals(uri) || MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(uri) || MediaStore.Images.Media.INTERNAL_CONTENT_URI.equals(uri) || MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
                        Object obj = values.get("_data");
                        if (obj instanceof String) {
                            String newData = NativeUtils.resolvePath((String) obj);
                            // The value is replaced only when resolvePath returns a non-null,
                            // different String instance. Getting back the very same instance means
                            // there was nothing to translate.
                            if (!(newData == null || newData == obj)) {
                                values.put("_data", newData);
                            }
                        }
                    }
                }
            }
            return super.beforeInvoke(receiver, method, args, hostContext);
        }
    }

    static final class QueryCrossProcessHook extends MethodHook {
        private MethodHook defQueryHook;

        private QueryCrossProcessHook() {
            this.defQueryHook = MethodHook.forFirstArgument();
        }

        @Override
        protected final Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context hostContext) {
            // Any Cursor result is wrapped. A null or non-cursor result is returned as it is.
            if (result instanceof Cursor) {
                return new CrossProcessDataCursor((Cursor) result);
            }
            return result;
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            this.defQueryHook.beforeInvoke(receiver, method, args, hostContext);
            return super.beforeInvoke(receiver, method, args, hostContext);
        }
    }

    static final class QueryHook extends MethodHook {
        private MethodHook defQueryHook;

        private QueryHook() {
            this.defQueryHook = MethodHook.forFirstArgument();
        }

        @Override
        protected final Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context hostContext) {
            if (result instanceof Cursor) {
                return new DataCursor((Cursor) result);
            }
            return result;
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            this.defQueryHook.beforeInvoke(receiver, method, args, hostContext);
            return super.beforeInvoke(receiver, method, args, hostContext);
        }
    }

    public MediaStoreHook(Context context, IInterface iInterface) {
        super(context, iInterface);
    }

    @Override
    protected final void installHandlers() {
        // The base handlers are installed first, so the "query" and "insert" entries below
        // override any the base class registered under those names.
        super.installHandlers();
        if (Build.VERSION.SDK_INT >= 15) {
            handlers.put("query", new QueryCrossProcessHook());
        } else {
            handlers.put("query", new QueryHook());
        }
        handlers.put("insert", new MediaInsertHook());
    }

    @Override
    protected final boolean shouldInstallHooks() {
        // Hooks are installed on every SDK level.
        return true;
    }
}
