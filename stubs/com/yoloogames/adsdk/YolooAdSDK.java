package com.yoloogames.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Yoloo ad SDK, which no registry serves, and ads are not rebuilt here: it records
 * the app id that loads need and switches its own log lines.
 */
public class YolooAdSDK {
    private static final String TAG = "YolooAdSDK";
    private static String appId;
    private static boolean networkLogDebug;

    public static void init(Context context, String appId, String appKey) {
        YolooAdSDK.appId = appId;
        log("init: " + appId);
    }

    public static void setNetworkLogDebug(boolean flag) {
        networkLogDebug = flag;
    }

    /** Why an ad with this id can't load, or null when it can. */
    static String loadError(String adId) {
        if (appId == null || appId.isEmpty()) {
            return "YolooAdSDK.init has not recorded an app id";
        }
        return adId == null || adId.isEmpty() ? "the ad id is empty" : null;
    }

    /** Ad callbacks reach the app on the main looper, never inline. */
    static void post(String what, Runnable callback) {
        log(what);
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static void log(String msg) {
        if (networkLogDebug) {
            Log.i(TAG, msg);
        }
    }
}
