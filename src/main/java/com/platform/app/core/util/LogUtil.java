/*
 * Forwards each call to android.util.Log at the matching level, passing the tag unchanged.
 */
package com.platform.app.core.util;

import android.util.Log;

/**
 * The app's logger: every service and screen logs through these static methods.
 */
public class LogUtil {

    public static void info(String tag, String msg) {
        // String.valueOf turns a null message into the text null, so a null message is still
        // logged.
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    public static void printException(Throwable e) {
        // Uses the fixed tag PowerApp, so these entries are found under that tag whatever class
        // logged them.
        Log.e("PowerApp", "exception", e);
    }
}
