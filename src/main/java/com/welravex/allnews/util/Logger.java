/*
 * Passes debug messages straight to Android's Log.d under the given tag.
 */
package com.welravex.allnews.util;

import android.util.Log;

public class Logger {

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }
}
