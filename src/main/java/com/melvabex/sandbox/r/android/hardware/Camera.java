/*
 * Resolves android.hardware.Camera by name, declaring four static int message constants, its event
 * Handler field and the JPEG and raw PictureCallback fields.
 */
package com.melvabex.sandbox.r.android.hardware;

import android.os.Handler;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;
import com.melvabex.sandbox.r.StaticIntFieldDef;

public class Camera {
    public static Class<?> Class;
    public static StaticIntFieldDef CAMERA_MSG_COMPRESSED_IMAGE;
    public static StaticIntFieldDef CAMERA_MSG_POSTVIEW_FRAME;
    public static StaticIntFieldDef CAMERA_MSG_PREVIEW_FRAME;
    public static StaticIntFieldDef CAMERA_MSG_RAW_IMAGE;
    public static FieldDef<Handler> mEventHandler;
    /**
     * PictureCallback is written fully qualified because Camera inside this file names this
     * wrapper class, not the hardware one.
     */
    public static FieldDef<android.hardware.Camera.PictureCallback> mJpegCallback;
    public static FieldDef<android.hardware.Camera.PictureCallback> mRawImageCallback;

    static {
        Class = ClassDef.init(Camera.class, "android.hardware.Camera");
    }
}
