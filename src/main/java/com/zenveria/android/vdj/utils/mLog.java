/*
 * Logs a message at debug, error or warning level only while Constants.debug is on, and otherwise
 * drops it.
 */
package com.zenveria.android.vdj.utils;

import android.util.Log;

import com.zenveria.android.vdj.Constants;

/**
 * 日志输出，只在调试时输出
 */
public class mLog {

    public static void d(String tag, String msg) {
        if (Constants.debug) {
            // The message passes through String.valueOf, so a null message is logged as the text
            // "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (Constants.debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (Constants.debug) {
            Log.w(tag, String.valueOf(msg));
        }
    }
}
