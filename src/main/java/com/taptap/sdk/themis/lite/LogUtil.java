/*
 * Writes info and debug lines to the Android log under the ThemisLite tag.
 */
package com.taptap.sdk.themis.lite;

import android.util.Log;

final class LogUtil {
    private static final String TAG = "ThemisLite";

    private LogUtil() {
    }

    static void info(String message) {
        Log.i(TAG, message);
    }

    static void debug(String message) {
        Log.d(TAG, message);
    }
}
