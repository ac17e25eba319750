package com.tendcloud.tenddata;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Stand-in for the TalkingData SDK's AppInfo (not served by any registry): the SDK's context and
 * the app id, read from the manifest meta-data PushConstants.MPUSH_APPID_KEY.
 */
final class AppInfo {
    static Context mContext;

    static String getAppId(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info.metaData == null ? null : info.metaData.getString(PushConstants.MPUSH_APPID_KEY);
    }
}
