/*
 * From API 19, intercepts the "audio" system service so the calling-package argument of volume,
 * focus, mute, mode and ringer methods carries the hosted context's package name. Each method maps
 * to an ArgumentHook by position: forLastArgument, forFirstArgument, or a fixed index where the
 * package is not last. Each hook rewrites a null or String argument at that position, and the real
 * call then runs with the edited arguments.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

public final class AudioHook extends ServiceHookHandler {
    private static String serviceName21;

    static {
        AudioHook.serviceName21 = "audio";
    }

    public AudioHook(Context context, IInterface original) {
        super(context, original, "audio");
    }

    @Override
    protected final boolean shouldInstallHooks() {
        return Build.VERSION.SDK_INT >= 19;
    }

    @Override
    protected final void installHandlers() {
        this.handlers.put("adjustVolume", MethodHook.forLastArgument());
        this.handlers.put("adjustLocalOrRemoteStreamVolume", MethodHook.forLastArgument());
        this.handlers.put("registerRemoteControlClient", MethodHook.forLastArgument());
        this.handlers.put("adjustMasterVolume", MethodHook.forLastArgument());
        this.handlers.put("setMasterVolume", MethodHook.forLastArgument());
        // Above API 22, adjustSuggestedStreamVolume rewrites index 3 instead of the last argument.
        // Likewise, requestAudioFocus moves to index 5 above API 21.
        if (Build.VERSION.SDK_INT > 22) {
            this.handlers.put("adjustSuggestedStreamVolume", new MethodHook.ArgumentHook(3));
        } else {
            this.handlers.put("adjustSuggestedStreamVolume", MethodHook.forLastArgument());
        }
        if(Build.VERSION.SDK_INT > 21) {
            this.handlers.put("requestAudioFocus", new MethodHook.ArgumentHook(5));
        }else{
            this.handlers.put("requestAudioFocus", MethodHook.forLastArgument());
        }
        this.handlers.put("adjustStreamVolume", MethodHook.forLastArgument());
        this.handlers.put("setStreamVolume", MethodHook.forLastArgument());
        this.handlers.put("disableSafeMediaVolume", MethodHook.forFirstArgument());
        this.handlers.put("setMode", MethodHook.forLastArgument());
        // Fixed indexes take effect only when that argument is null or a String; for example,
        // ArgumentHook(2) on three arguments rewrites the last one.
        this.handlers.put("setMicrophoneMute", new MethodHook.ArgumentHook(1));
        this.handlers.put("setMasterMute", new MethodHook.ArgumentHook(2));
        this.handlers.put("setRingerModeExternal", MethodHook.forLastArgument());
        this.handlers.put("setRingerModeInternal", MethodHook.forLastArgument());
        this.handlers.put("setWiredDeviceConnectionState",
                MethodHook.forLastArgument());
    }
}
