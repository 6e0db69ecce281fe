/*
 * Drives the bridge in the order a game's scripts would, printing every listener call: listener
 * first, then initSDK, analytics events and one cloud config read, then an interstitial and a
 * rewarded video, each loaded and then shown. Ad results are posted to the main looper, so each
 * load and show is followed by mainLooper.idle(). Without it the load result would not have
 * arrived when canShowInterstitial and the shows run, and no callback would print.
 */
package com.galvarel.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays Unity's part, as a game's C# scripts would through AndroidJavaObject: it is an example, not a
 * test, and asserts nothing. Run it with: mvn -B -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void playAsUnity() {
        // Robolectric captures android.util.Log, and streaming it to stdout prints the bridge's
        // and the stubs' log lines among the callbacks.
        ShadowLog.stream = System.out;
        // Stands for the Unity player's activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());

        YolooGamingSDKBridge bridge = YolooGamingSDKBridge.getInstance();
        YolooGamingSDKBridge.setLogEnabled(true);
        // Unity hands in an AndroidJavaProxy of AndroidListener.
        bridge.setAndroidListener(new AndroidListener() {
            @Override
            public void onCallbackAdToUnity(int type, int code, String msg) {
                System.out.println("Unity got callback: type " + type + " code " + code + " msg " + msg);
            }
        });
        bridge.initSDK(activity, "example-app", "example-key");

        bridge.onEnterLaunchLoading();
        bridge.onEnterGame();
        bridge.startLevel("1");
        bridge.eventMap("shop_open", "{\"coins\":120,\"from\":\"menu\"}");
        // With no yoloo.config.difficulty system property set, this prints the default, normal.
        System.out.println("Cloud config difficulty: " + bridge.getCloudConfig("difficulty", "normal"));

        bridge.loadInterstitialAd("inter_main");
        mainLooper.idle();
        if (bridge.canShowInterstitial("level_end")) {
            bridge.showInterstitialAd("level_end");
            mainLooper.idle();
        }

        bridge.loadVideoAd("reward_main");
        mainLooper.idle();
        bridge.showVideo("double_coins");
        mainLooper.idle();
        bridge.finishLevel("1");
    }
}
