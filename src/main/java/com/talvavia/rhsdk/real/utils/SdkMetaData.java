/*
 * Reads SDK settings from the meta-data entries of the host app's manifest application element.
 * Each getter fetches the ApplicationInfo with GET_META_DATA and reads one key. On a null context
 * or any exception, the getter returns its starting value: the initial string for the key, 0 for
 * the ids.
 */
package com.talvavia.rhsdk.real.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 功能：获取Application中的SDK信息
 */

public final class SdkMetaData {

    public static String getAppKey(Context context) {
        String appKey = "";
        try {
            if (context == null) {
                return appKey;
            }
            String packageName = context.getPackageName();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // If the app declares no meta-data, metaData is null and the resulting
            // NullPointerException is caught. If the bundle exists but lacks the key, or holds a
            // non-string value such as a number, getString returns null, so callers can also
            // receive null.
            appKey = info.metaData.getString("TALVAVIA_SDK_APPKEY");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return appKey;
    }

    public static int getAppId(Context context) {
        int appId = 0;
        try {
            if (context == null) {
                return appId;
            }
            String packageName = context.getPackageName();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // getInt returns 0 both for a missing key and for a value stored as a string, so 0
            // does not distinguish an unset id from a mistyped one.
            appId = info.metaData.getInt("TALVAVIA_SDK_APPID");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return appId;
    }
    public static int getChannelId(Context context) {
        int channelId = 0;
        try {
            if (context == null) {
                return channelId;
            }
            String packageName = context.getPackageName();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Follows the same rules as getAppId: missing meta-data, a missing key or a
            // non-integer value all yield 0.
            channelId = info.metaData.getInt("TALVAVIA_SDK_CHANNEL_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelId;
    }
}
