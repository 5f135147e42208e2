/*
 * Logs at error level; String.valueOf turns a null message into the text null instead of failing.
 */
package com.talvavia.rhsdk.utils;

import android.util.Log;

public final class LogHelper {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
