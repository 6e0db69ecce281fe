package com.yoloogames.gaming.utils;

import android.util.Log;

/** Stand-in for the Yoloo SDK's logger, which no registry serves: info lines only while loggable. */
public class Logger {
    private static boolean loggable;
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public static void setLoggable(boolean flag) {
        loggable = flag;
    }

    public void infoLog(String msg) {
        if (loggable) {
            Log.i(tag, msg);
        }
    }

    public void errorLog(String msg) {
        Log.e(tag, msg);
    }
}
