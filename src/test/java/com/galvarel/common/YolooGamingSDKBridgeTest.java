/*
 * Robolectric tests that fix the bridge's contract with Unity: which listener calls each step
 * brings, in what order and with which type, code and message, and which info lines each log tag
 * gets. setUp clears the static state that outlives a test. Each test idles the main looper before
 * asserting, since the stub ad SDK posts every ad result there.
 */
package com.galvarel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.yoloogames.adsdk.YolooAdSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class YolooGamingSDKBridgeTest {

    /**
     * Each listener call is kept as "type code msg", so a call with no message text ends in a
     * space, as in "1002 3 ".
     */
    private final List<String> calls = new ArrayList<>();
    private final AndroidListener listener = (type, code, msg) -> calls.add(type + " " + code + " " + msg);
    private Activity activity;
    private YolooGamingSDKBridge bridge;

    @Before
    public void setUp() throws Exception {
        // getInstance hands out the static instance, and the ad objects are static too; without
        // clearing them, a test would start with the previous test's loaded ads and loading flags.
        YolooGamingSDKBridge.instance = null;
        YolooGamingSDKBridge.interstitialAd = null;
        YolooGamingSDKBridge.rewardAd = null;
        // The ad SDK keeps the app id of an earlier test's initSDK.
        Field appId = YolooAdSDK.class.getDeclaredField("appId");
        // The field is private to the stub, hence the reflection. While it is null every load
        // fails until initSDK records an app id, which the null-context and not-ready tests rely
        // on.
        appId.setAccessible(true);
        appId.set(null, null);
        YolooGamingSDKBridge.setLogEnabled(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bridge = YolooGamingSDKBridge.getInstance();
        bridge.setAndroidListener(listener);
    }

    /**
     * Runs the stub's posted ad callbacks, and any reload they post in turn, before the test looks
     * at calls.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> infoLines(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.type == Log.INFO)
                .map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void setUpHandsResultsToTheListenerAndSwitchesLogs() {
        YolooGamingSDKBridge.setLogEnabled(false);
        bridge.initSDK(activity, "app", "key");
        bridge.event("quiet");
        // With logs off, neither initSDK nor an event leaves an info line under any tag, so
        // setLogEnabled switches the bridge's logger, the events stub and the ad SDK stub
        // together.
        assertEquals(List.of(), infoLines("YolooSDK"));
        assertEquals(List.of(), infoLines("YolooEvents"));
        assertEquals(List.of(), infoLines("YolooAdSDK"));

        YolooGamingSDKBridge.setLogEnabled(true);
        bridge.event("loud");
        bridge.loadInterstitialAd("inter");
        idle();
        // One load gives a single call, loaded (3), and the five bridge lines below in this order.
        assertEquals(List.of("1002 3 "), calls);
        assertEquals(List.of("event: loud", "loadInterstitialAd", "innerLoadInterstitialAd",
                "AddInterstitialAdListener", "onInterstitialAdLoaded"), infoLines("YolooSDK"));
        assertEquals(List.of("loud"), infoLines("YolooEvents"));
        assertEquals(List.of("interstitial inter loaded"), infoLines("YolooAdSDK"));
    }

    @Test
    public void interstitialLoadsShowsClosesAndReloads() {
        bridge.initSDK(activity, "app", "key");
        // Asked before any load: the show is refused and the readiness check leaves the id unset.
        bridge.showInterstitialAd("menu");
        assertFalse(bridge.interstitialIsReady());
        bridge.loadInterstitialAd("inter");
        idle();
        assertTrue(bridge.interstitialIsReady());
        assertTrue(bridge.canShowInterstitial());
        assertTrue(bridge.canShowInterstitial("menu"));
        bridge.showInterstitialAd("menu");
        idle();
        // The show before any load is refused with 5 and no message; after the load (3), the four
        // callbacks the stub fires on show yield just two calls, 4 then 1.
        assertEquals(List.of("1002 5 ", "1002 3 ", "1002 4 ", "1002 1 "), calls);
        // Ready with no new load call and no second 3: the show's close set off a reload that the
        // same idle completed.
        assertTrue(bridge.interstitialIsReady());
    }

    @Test
    public void rewardedVideoLoadsShowsRewardsAndReloads() {
        bridge.initSDK(activity, "app", "key");
        // Asked before any load: the show is refused and the readiness check leaves the id unset.
        bridge.showVideo("shop");
        assertFalse(bridge.videoIsReady());
        bridge.loadVideoAd("reward");
        idle();
        assertTrue(bridge.videoIsReady());
        bridge.showVideo("shop");
        idle();
        // Unlike the interstitial, a refused reward show carries a message; a full show then gives
        // 4 and 1, the stub having fired onReward before the close.
        assertEquals(List.of("1003 5 reward ad is not ready", "1003 3 ", "1003 4 ", "1003 1 "), calls);
        assertTrue(bridge.videoIsReady());
    }

    @Test
    public void gameEventsReachTheSdk() {
        bridge.initSDK(activity, "app", "key");
        bridge.event("quest_done");
        bridge.eventMap("shop", "{\"item\":\"sword\",\"coins\":5}");
        bridge.startLevel("3");
        bridge.finishLevel("3");
        bridge.failLevel("4");
        bridge.onEnterGame();
        bridge.onEnterLaunchLoading();
        bridge.onUserGuideStep("2");
        bridge.setUserLevel(7);
        // The JSON object reaches the events stub as a map printed in the JSON's key order, with
        // the number 5 as the text 5; this expected text depends on that order surviving.
        assertEquals(List.of("quest_done", "shop {item=sword, coins=5}", "level_start 3", "level_passed 3",
                "level_failed 4", "enter_game", "enter_launch_loading", "user_guide_step 2", "player_level 7"),
                infoLines("YolooEvents"));
    }

    @Test
    public void cloudConfigGivesTheSdkValueElseTheDefault() {
        System.setProperty("yoloo.config.difficulty", "hard");
        try {
            // No initSDK is needed: the value comes from the stub's system property lookup, and
            // the finally block clears it for later tests.
            assertEquals("hard", bridge.getCloudConfig("difficulty", "easy"));
            assertEquals("3", bridge.getCloudConfig("lives", "3"));
        } finally {
            System.clearProperty("yoloo.config.difficulty");
        }
    }

    @Test
    public void secondLoadWhilePendingIsRefusedAndTheFirstStillAnswered() {
        bridge.initSDK(activity, "app", "key");
        bridge.loadInterstitialAd("inter");
        bridge.loadInterstitialAd("inter");
        bridge.loadVideoAd("reward");
        bridge.loadVideoAd("reward");
        idle();
        // Each repeat is refused with -1 and a loading message ahead of the first load's 3, and
        // each ad's 3 arrives only once.
        assertEquals(List.of("1002 -1 interAd is loading", "1003 -1 rewardAd is loading", "1002 3 ", "1003 3 "),
                calls);
    }

    @Test
    public void loadOfALoadedAdIsAnsweredAtOnceWithNoNewLoad() {
        bridge.initSDK(activity, "app", "key");
        bridge.loadInterstitialAd("inter");
        bridge.loadVideoAd("reward");
        idle();
        calls.clear();
        bridge.loadInterstitialAd("inter");
        bridge.loadVideoAd("reward");
        // Right after the repeat loads both flags are still false, so an ad that is already loaded
        // is answered without a pending load.
        assertFalse(bridge.interstitialAdLoading);
        assertFalse(bridge.rewardAdLoading);
        idle();
        assertEquals(List.of("1002 3 ", "1003 3 "), calls);
    }

    @Test
    public void initWithNullContextLogsTheErrorAndLoadsFail() {
        bridge.initSDK(null, "app", "key");
        assertTrue(ShadowLog.getLogsForTag("YolooSDK").stream()
                .anyMatch(item -> item.type == Log.ERROR && item.msg.equals("initSDK: context is null")));
        // With a null context the bridge logs the error and the stub never records an app id, so
        // this load fails.
        bridge.loadInterstitialAd("inter");
        idle();
        assertEquals(List.of("1002 -1 "), calls);
    }

    @Test
    public void showingAnAdThatIsNotReadySendsAnError() {
        bridge.loadInterstitialAd("inter");
        bridge.loadVideoAd("reward");
        idle();
        bridge.initSDK(activity, "app", "key");
        bridge.showInterstitialAd("menu");
        bridge.showVideo("shop");
        idle();
        // The loads before initSDK fail, the interstitial's without the SDK's reason and the
        // reward's with it; after init both shows are refused with 5, since nothing has loaded.
        assertEquals(List.of("1002 -1 ", "1003 -1 YolooAdSDK.init has not recorded an app id", "1002 5 ",
                "1003 5 reward ad is not ready"), calls);
        // The interstitial reloads after its error; the reward neither closes nor reloads.
        assertTrue(bridge.interstitialIsReady());
        assertFalse(bridge.videoIsReady());
    }

    @Test
    public void rewardCloseReportsThatShowingsRewardAndPlayErrorsRunTheCloseFlow() {
        bridge.initSDK(activity, "app", "key");
        bridge.loadVideoAd("reward");
        idle();
        bridge.showVideo("shop");
        idle();
        // Calling the registered listener again stands for a close with no reward since the last
        // one, which reports 0 where the rewarded close reported 1.
        bridge.rewardAdListener.onRewardedVideoAdClosed(new ATAdInfo());
        idle();
        assertEquals(List.of("1003 3 ", "1003 4 ", "1003 1 ", "1003 0 "), calls);

        calls.clear();
        // A play failure sends 5 with the AdError's text, then runs the close flow, which gives 0
        // and reloads the video.
        bridge.rewardAdListener.onRewardedVideoAdPlayFailed(new AdError("decoder failed"), new ATAdInfo());
        idle();
        assertEquals(List.of("1003 5 decoder failed", "1003 0 "), calls);
        assertTrue(bridge.videoIsReady());
    }

    @Test
    public void clicksAreSentToUnity() {
        bridge.initSDK(activity, "app", "key");
        bridge.loadInterstitialAd("inter");
        bridge.loadVideoAd("reward");
        idle();
        calls.clear();
        // The stubs never send a click, so the test calls the listeners the bridge registered;
        // each click reaches Unity as code 2.
        bridge.interstitialAdListener.onInterstitialAdClicked(new ATAdInfo());
        bridge.rewardAdListener.onRewardedVideoAdPlayClicked(new ATAdInfo());
        idle();
        assertEquals(List.of("1002 2 ", "1003 2 "), calls);
    }

    @Test
    public void loadsWithNoListenerDeliverNothingAndLeaveNoRequestPending() {
        bridge.setAndroidListener(null);
        bridge.initSDK(activity, "app", "key");
        bridge.loadInterstitialAd("inter");
        bridge.loadVideoAd("reward");
        idle();
        bridge.setAndroidListener(listener);
        // Idling after the listener returns delivers nothing, so results that came while there was
        // no listener are dropped, not held.
        idle();
        assertEquals(List.of(), calls);
        bridge.loadInterstitialAd("inter");
        bridge.loadVideoAd("reward");
        idle();
        // The new loads are answered with 3, not refused as loading, so the results that went
        // unheard still cleared the pending state.
        assertEquals(List.of("1002 3 ", "1003 3 "), calls);
    }
}
