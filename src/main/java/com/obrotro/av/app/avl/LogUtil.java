/*
 * Writes info-level log lines under one fixed tag, but only while the static output flag is set.
 */
package com.obrotro.av.app.avl;

import android.util.Log;

public class LogUtil {

    static boolean isOutput = false;

    static String tag = "OpenAVL";

    public static void log(String msg) {

        if (isOutput) {
            Log.i(tag, msg);
        }
    }
}
