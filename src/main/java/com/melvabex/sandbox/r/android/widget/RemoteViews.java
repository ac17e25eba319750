/*
 * Mirrors android.widget.RemoteViews and several of its nested classes, so that its action list
 * and the click targets inside it can be reached through typed handles. The outer Class comes from
 * the public class literal, and each nested mirror is looked up by binary name with the $
 * separator. Several nested mirrors point at the same platform class, RemoteViews$Action or
 * RemoteViews$SetOnClickPendingIntent, but declare different field names. Each mirror therefore
 * covers one field layout of a shared class, and the static initializer of each nested class runs
 * separately, on its own first use.
 */
package com.melvabex.sandbox.r.android.widget;

import android.app.PendingIntent;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

import java.util.ArrayList;

public class RemoteViews {

    public static Class<?> Class;
    static {
        // Takes the class literal, unlike the nested mirrors below, which are resolved from name
        // strings.
        Class = ClassDef.init(RemoteViews.class, android.widget.RemoteViews.class);
    }

    public static class ActionJellyBean17 {

        public static Class<?> Class;
        static {
            // Shares its target class with ActionV; this mirror expects the view id field under
            // the name viewId.
            Class = ClassDef.init(ActionJellyBean17.class, "android.widget.RemoteViews$Action");
        }

        public static FieldDef<Integer> viewId;
    }

    public static class SetOnClickPendingIntent {

        public static Class<?> Class;
        static {
            // Declares both the view id and the intent on the click action itself.
            Class = ClassDef.init(SetOnClickPendingIntent.class, "android.widget.RemoteViews$SetOnClickPendingIntent");
        }

        public static FieldDef<Integer> viewId;
        public static FieldDef<PendingIntent> pendingIntent;
    }

    public static class SetOnClickPendingIntentJellyBean17 {

        public static Class<?> Class;
        static {
            // Same target class as SetOnClickPendingIntent, but this mirror declares only the
            // pendingIntent field.
            Class = ClassDef.init(SetOnClickPendingIntentJellyBean17.class, "android.widget.RemoteViews$SetOnClickPendingIntent");
        }

        public static FieldDef<PendingIntent> pendingIntent;
    }

    /**
     * Later platforms (SDK 35) name the view id of an action mViewId.
     */
    public static class ActionV {

        public static Class<?> Class;
        static {
            Class = ClassDef.init(ActionV.class, "android.widget.RemoteViews$Action");
        }

        public static FieldDef<Integer> mViewId;
    }

    /**
     * From API 29 a click is a SetOnClickResponse whose RemoteResponse holds the PendingIntent;
     * the view id is read through ActionJellyBean17 or ActionV.
     */
    public static class SetOnClickResponse {

        public static Class<?> Class;
        static {
            Class = ClassDef.init(SetOnClickResponse.class, "android.widget.RemoteViews$SetOnClickResponse");
        }

        /**
         * Typed Object because the nested response class is reached only through the
         * RemoteResponse mirror below.
         */
        public static FieldDef<Object> mResponse;
    }

    public static class RemoteResponse {

        public static Class<?> Class;
        static {
            Class = ClassDef.init(RemoteResponse.class, "android.widget.RemoteViews$RemoteResponse");
        }

        public static FieldDef<PendingIntent> mPendingIntent;
    }

    /**
     * Declared as a raw ArrayList, so each element comes out as Object and is read through the
     * nested mirrors' field handles.
     */
    public static FieldDef<ArrayList> mActions;
}
