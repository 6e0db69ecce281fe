package com.yoloogames.gaming;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Yoloo SDK's analytics, which no registry serves and no server receives here:
 * each event is one log line under the tag YolooEvents while loggable.
 */
public class YolooEvents {
    private static boolean loggable;

    public static void setLoggable(boolean flag) {
        loggable = flag;
    }

    public static void onEvent(String name) {
        send(name, "");
    }

    public static void onEvent(String name, Map<String, String> params) {
        send(name, String.valueOf(params));
    }

    public static void onLevelStartOcean(String level) {
        send("level_start", level);
    }

    public static void onLevelPassedOcean(String level) {
        send("level_passed", level);
    }

    public static void onLevelFailedOcean(String level) {
        send("level_failed", level);
    }

    public static void enterGame() {
        send("enter_game", "");
    }

    public static void enterLaunchLoading() {
        send("enter_launch_loading", "");
    }

    public static void onUserGuideStep(String step) {
        send("user_guide_step", step);
    }

    public static void onUpdatePlayerLevel(int level) {
        send("player_level", String.valueOf(level));
    }

    private static void send(String name, String values) {
        if (loggable) {
            Log.i("YolooEvents", (name + " " + values).trim());
        }
    }
}
