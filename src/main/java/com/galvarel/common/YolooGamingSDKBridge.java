/*
 * Bridges a Unity game to the YolooEvents analytics calls and to interstitial and rewarded ads
 * from YolooAdSDK. Analytics methods pass their arguments straight through. The ad methods create,
 * load and show one ad object per format, and turn its SDK callbacks into
 * onCallbackAdToUnity(type, code, msg) calls, with type 1002 for interstitials and 1003 for
 * rewarded video. Call initSDK and setAndroidListener first: initSDK's context builds the ad
 * objects and gives the Activity for showing, and no ad result reaches Unity without a listener.
 * Each load or show records the caller's Looper, and every callback to Unity is posted to that
 * Looper. Per-format loading, loaded and request-pending flags are shared by the entry points and
 * the listeners, and decide whether a load starts and whether its result is reported.
 */
package com.galvarel.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yoloogames.adsdk.YolooAdSDK;
import com.yoloogames.adsdk.YolooInterstitialAd;
import com.yoloogames.adsdk.YolooInterstitialAdListener;
import com.yoloogames.adsdk.YolooRewardAd;
import com.yoloogames.adsdk.YolooRewardAdListener;
import com.yoloogames.gaming.GameSDK;
import com.yoloogames.gaming.YolooConfig;
import com.yoloogames.gaming.YolooEvents;
import com.yoloogames.gaming.utils.Logger;

import java.util.Map;

public class YolooGamingSDKBridge {

    private static final String LOG_TAG = "YolooSDK";
    public static Logger log = new Logger(LOG_TAG);
    /**
     * Holds the object that getInstance creates the first time it is called and returns on each
     * later call.
     */
    public static YolooGamingSDKBridge instance = null;
    /**
     * 奖励激励视频
     */
    public static YolooRewardAd rewardAd;
    /**
     * Created together with rewardAd on the first load. showVideo calls it directly to report a
     * failed show through the same path the SDK uses.
     */
    public YolooRewardAdListener rewardAdListener;
    /**
     * rewardAdLoading is true while an SDK load is in flight and stops duplicate loads.
     * rewardAdLoaded is true once an ad is ready and until it closes or fails to play.
     * rewardRequestPending is true while a loadVideoAd call waits for its code 3 or -1.
     */
    public boolean rewardAdLoading, rewardAdLoaded, rewardRequestPending;
    /**
     * Set by onReward during playback and read when the ad closes: true sends code 1, false sends
     * 0. It is then reset for the next ad.
     */
    public boolean rewardGranted;
    /**
     * The id from the first load, which creates rewardAd. Reloads after a close use this id, so
     * ids passed to later loads are ignored.
     */
    public String rewardAdId;

    /**
     * 插屏
     */
    public static YolooInterstitialAd interstitialAd;
    public YolooInterstitialAdListener interstitialAdListener;
    /**
     * Kept from the first load, like rewardAdId, and reused by the reload after a close or a
     * failed show.
     */
    public String interstitialAdId;
    /**
     * Same meaning as the matching reward flags: a load is in flight, an ad is ready, or a
     * loadInterstitialAd call waits for code 3 or -1.
     */
    public boolean interstitialAdLoading, interstitialAdLoaded, interstitialRequestPending;

    // 广告回调的线程
    // 如果 Unity 中所有的广告请求(加载) 在主线程，则表示广告回调在主线程，
    // 反之在子线程。 由 Unity 决定回调的线程。
    public static Looper callbackLooper;

    /**
     * Receives every ad result. While it is null, getAndroidListener logs an error and the results
     * are dropped.
     */
    public AndroidListener listener;
    /**
     * Set by initSDK. Both ad constructors use it, and the show methods search it for an Activity,
     * so initSDK must run before any load or show.
     */
    public Context ctx;

    /**
     * Creates the bridge lazily on the first call. Later calls return the same object, so every
     * caller shares one set of flags.
     */
    public static YolooGamingSDKBridge getInstance()
    {
        if (instance == null)
        {
            instance = new YolooGamingSDKBridge();
        }
        return instance;
    }

    /**
     * Switches logging on or off in three places at once: the event tracker, the Logger used here,
     * and the ad SDK's network log.
     */
    public static void setLogEnabled(boolean flag) {
        YolooEvents.setLoggable(flag);
        Logger.setLoggable(flag);
        YolooAdSDK.setNetworkLogDebug(flag);
    }

    /**
     * Delivers a result on callbackLooper rather than on the thread that raised the SDK callback.
     * The listener is checked now and fetched again when the posted task runs.
     */
    public final void notifyUnity(final int type, final int code, final String msg) {
        if (getAndroidListener() != null) {

            Handler handler = new Handler(callbackLooper);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getAndroidListener().onCallbackAdToUnity(type, code, msg);
                }
            });

        }
    }

    // Interstitial
    public boolean canShowInterstitial() {
        // Passes a null ad source, which leaves the choice to GameSDK.
        return canShowInterstitial(null);
    }
    public boolean canShowInterstitial(String adSource) {
        boolean canShowInterstitial = GameSDK.canShowInterstitial(adSource);
        log.infoLog( "canShowInterstitial: " + canShowInterstitial);
        return canShowInterstitial;
    }

    public void event(String msg) {
        log.infoLog( "event: " + msg);
        YolooEvents.onEvent(msg);
    }

    /**
     * jsonStr must hold a JSON object whose values Gson can read as strings, for example
     * {"stage":"3"}. Gson throws on malformed input, and nothing here catches it.
     */
    public void eventMap(String msg, String jsonStr) {
        log.infoLog( "eventMap: " + msg + " jsonStr: " + jsonStr);
        Gson gson = new Gson();
        Map<String, String> params = gson.fromJson(jsonStr, new TypeToken<Map<String, String>>() {}.getType());
        YolooEvents.onEvent(msg, params);
    }

    public void failLevel(String level) {
        log.infoLog( "failLevel: " + level);
        YolooEvents.onLevelFailedOcean(level);
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it finds an Activity. It returns
     * null once it reaches a context that is neither an Activity nor a wrapper.
     */
    public Activity findActivity(Context context) {
        if (context instanceof Activity)
            return (Activity) context;
        else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        } else {
            return null;
        }
    }

    public void finishLevel(String level) {
        log.infoLog( "finishLevel: " + level);
        YolooEvents.onLevelPassedOcean(level);
    }

    /**
     * Logs an error on each call made without a listener. Callers check the result for null before
     * using it.
     */
    public AndroidListener getAndroidListener() {
        if ( listener != null ) {
            return listener;
        } else {
            Log.e(LOG_TAG, " please use GalvarelForAndroid.getInstance to get object");
            return null;
        }
    }

    /**
     * Returns def when YolooConfig has no string value for key.
     */
    public String getCloudConfig(String key, String def) {
        return YolooConfig.getString(key, def);
    }

    /**
     * init YolooAdSDK
     */
    public void initSDK(Context context, String appID, String appKey) {
        log.infoLog( "initSDK: adsdk");
        // A null context returns before ctx is set or the SDK is initialised, so later ad calls
        // have no context to use.
        if (context == null) {
            log.errorLog( "initSDK: context is null");
            return;
        }
        this.ctx = context;
        YolooAdSDK.init(context, appID, appKey);
    }

    public void innerLoadInterstitialAd( final String adId) {
        log.infoLog( "innerLoadInterstitialAd");
        // Only the first call builds the ad and its listener. After that, each call reuses the
        // same object and listener and only starts a new load.
        if (interstitialAd == null) {
            interstitialAdId = adId;
            interstitialAd = new YolooInterstitialAd(ctx, adId);
            // add interstitial ad listener
            log.infoLog( "AddInterstitialAdListener");
            interstitialAdListener = new YolooInterstitialAdListener() {
                @Override
                public void onInterstitialAdLoaded() {
                    log.infoLog( "onInterstitialAdLoaded");
                    interstitialAdLoading = false;
                    interstitialAdLoaded = true;
                    if (getAndroidListener() != null) {
                        // A load also starts from an is-ready check or after a close. Such a load
                        // reports nothing unless loadInterstitialAd had marked a request as
                        // pending.
                        if(interstitialRequestPending){
                            notifyUnity(1002, 3, "");
                        }
                    }
                    // 至此插屏准备就绪，重置标记
                    interstitialRequestPending = false;
                }

                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    log.infoLog( "onInterstitialAdLoadFail: " + adError.toString());
                    interstitialAdLoading = false;
                    if (getAndroidListener() != null) {
                        if(interstitialRequestPending){
                            notifyUnity(1002, -1, "");
                        }
                    }
                    // Cleared even when no listener exists, so the next loadInterstitialAd is not
                    // refused as "interAd is loading".
                    interstitialRequestPending = false;
                }

                @Override
                public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                    log.infoLog( "onInterstitialAdClicked");
                    if (getAndroidListener() != null) {
                        notifyUnity(1002, 2, "");
                    }
                }

                @Override
                public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                    log.infoLog( "onInterstitialAdShow");
                    // Code 4 means the ad is showing. Code 1 follows when it closes.
                    notifyUnity(1002, 4, "");
                }

                @Override
                public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                    log.infoLog( "onInterstitialAdClose");
                    if (getAndroidListener() != null) {
                        // Clearing the loaded flag, telling Unity (code 1) and starting the reload
                        // all run in one task on callbackLooper, in that order. The new load
                        // reports only if a request is pending.
                        Handler handler = new Handler(callbackLooper);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                interstitialAdLoaded = false;
                                getAndroidListener().onCallbackAdToUnity(1002, 1, "");
                                innerLoadInterstitialAd(interstitialAdId);
                            }
                        });
                    }
                }

                @Override
                public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                    log.infoLog( "onInterstitialAdVideoStart");
                }

                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                    log.infoLog( "onInterstitialAdVideoEnd");
                }

                @Override
                public void onInterstitialAdVideoError(AdError adError) {
                    log.infoLog( "onInterstitialAdVideoError" + (adError == null ? "" : adError.toString()));
                    // showInterstitialAd calls this with null when the ad is not ready or no
                    // Activity is found. Either way Unity gets code 5 and a reload starts.
                    Handler handler = new Handler(callbackLooper);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            interstitialAdLoaded = false;
                            if (getAndroidListener() != null) {
                                getAndroidListener().onCallbackAdToUnity(1002, 5, "");
                                innerLoadInterstitialAd(interstitialAdId);
                            }
                        }
                    });
                }
            };
            interstitialAd.setAdListener(interstitialAdListener);
        }
        // A second load while one is in flight does nothing. The callback of the first load clears
        // the flag and reports to any pending request.
        if (interstitialAdLoading) {
            log.infoLog("innerLoadInterstitialAd ad is loading");
            return;
        }
        // load must be after set interstitialAdLoading true
        interstitialAdLoading = true;
        interstitialAd.load();
    }

    public void innerLoadVideoAd(final String adId) {

        log.infoLog("innerLoadVideoAd: " + adId + " ctx: " + ctx);

        // Mirrors the interstitial setup. Later calls reuse rewardAd and rewardAdListener and only
        // start a load.
        if (rewardAd == null) {
            rewardAdId = adId;
            //Create a video instance
            log.infoLog("addRewardVideoListener");
            rewardAd = new YolooRewardAd(ctx, adId);
            rewardAdListener = new YolooRewardAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    log.infoLog("onRewardedVideoAdLoaded");
                    rewardAdLoaded = true;
                    rewardAdLoading = false;
                    if (getAndroidListener() != null) {
                        if (rewardRequestPending) {
                            notifyUnity(1003, 3, "");
                        }
                    }
                    // Cleared whether or not a listener exists, so the next request is not refused
                    // as already loading.
                    rewardRequestPending = false;
                }

                @Override
                public void onRewardedVideoAdFailed(final AdError adError) {
                    String errorMsg = adError == null ? "reward ad is loading" : adError.toString();
                    log.infoLog("onRewardedVideoAdFailed" + errorMsg);
                    rewardAdLoading = false;
                    if (getAndroidListener() != null) {
                        if (rewardRequestPending) {
                            notifyUnity(1003, -1, errorMsg);
                        }
                    }
                    rewardRequestPending = false;
                }

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                    log.infoLog("onRewardedVideoAdPlayStart");
                    if (getAndroidListener() != null) {
                        notifyUnity(1003, 4, "");
                    }
                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                    log.infoLog("onRewardedVideoAdPlayEnd");
                }

                @Override
                public void onRewardedVideoAdPlayFailed(final AdError adError, ATAdInfo atAdInfo) {
                    // A null adError means showVideo found the ad not ready or found no Activity.
                    // The SDK itself passes a real error.
                    String errMsg = adError == null ? "reward ad is not ready" : adError.toString(); // 错误信息
                    log.infoLog( "onRewardedVideoAdPlayFailed: " + errMsg);
                    if (getAndroidListener() != null) {
                        Handler handler = new Handler(callbackLooper);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Unity gets code 5 first. Only an SDK-reported error then also
                                // runs the close path, which sends 0 or 1 and reloads. A null
                                // error from showVideo starts no reload.
                                rewardAdLoaded = false;
                                getAndroidListener().onCallbackAdToUnity(1003, 5, errMsg);
                                if (adError != null) {
                                    // 广告出错时同样走关闭流程
                                    onRewardedVideoAdClosed(null);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onRewardedVideoAdClosed(final ATAdInfo atAdInfo) {
                    log.infoLog("onRewardedVideoAdClosed");
                    // Captured before posting because rewardGranted is reset below, right after
                    // the post and before the task runs. Example: the reward is granted, then the
                    // ad closes. videoState becomes 1, and Unity still gets 1 after the reset.
                    final int videoState = rewardGranted ? 1 : 0;
                    Handler handler = new Handler(callbackLooper);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getAndroidListener() != null) {
                                rewardAdLoaded = false;
                                getAndroidListener().onCallbackAdToUnity(1003, videoState, "");
                                // Reloads with the first id, as a background load that stays
                                // silent unless a loadVideoAd request is pending.
                                innerLoadVideoAd(rewardAdId);
                            }
                        }
                    });
                    rewardGranted = false;
                }

                @Override
                public void onReward(ATAdInfo atAdInfo) {
                    log.infoLog("onReward");
                    // Only records the grant. Unity learns of it when the ad closes.
                    rewardGranted = true;
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                    log.infoLog("onRewardedVideoAdPlayClicked");
                    if (getAndroidListener() != null) {
                        notifyUnity(1003, 2, "");
                    }
                }
            };
            //Set the reward ad listener
            rewardAd.setAdListener(rewardAdListener);
        }
        // Same in-flight guard as the interstitial load. The SDK callbacks clear rewardAdLoading.
        if (rewardAdLoading) {
            log.infoLog( "innerLoadVideoAd ad is loading");
            return;
        }
        // load must be after set rewardAdLoading true
        rewardAdLoading = true;
        rewardAd.load();
    }

    // Interstitial
    public boolean interstitialIsReady() {
        // The load started here leaves interstitialRequestPending untouched. Its result reaches
        // Unity as 3 or -1 only if a request from loadInterstitialAd was already pending. Before
        // that first load there is no ad id, so nothing is loaded.
        boolean isAdReady = interstitialAdLoaded;
        log.infoLog( "interstitialAdIsReady: " + isAdReady);
        // 未准备就绪，则发起插屏加载请求
        if (!isAdReady && interstitialAd != null) {
            innerLoadInterstitialAd(interstitialAdId);
        }
        return isAdReady;
    }

    /**
     * Unity answers come as: -1 when a request is already pending, 3 at once when an ad is ready,
     * or otherwise 3 or -1 when the started load ends.
     */
    public void loadInterstitialAd(final String adId) {
        log.infoLog("loadInterstitialAd");
        // The caller's thread becomes the delivery thread for every later result, including those
        // raised by the SDK on other threads.
        callbackLooper = Looper.myLooper();

        if(interstitialRequestPending){
            if (getAndroidListener() != null) {
                String errorMsg = "interAd is loading";
                log.infoLog( "onInterstitialAdLoadFail: " + errorMsg);
                notifyUnity(1002, -1, errorMsg);
            }
            return;
        }

        if (interstitialAd != null && interstitialAdLoaded) {
            if (getAndroidListener() != null) {
                log.infoLog( "onInterstitialAdLoaded");
                notifyUnity(1002, 3, "");
            }
            return;
        }

        // Set before the load starts, so the load callbacks, which read this flag, report their
        // result to Unity.
        interstitialRequestPending = true;
        innerLoadInterstitialAd(adId);
    }

    /**
     * Follows the same steps and codes as loadInterstitialAd, with type 1003. A ready ad is
     * answered at once only when a listener exists.
     */
    public void loadVideoAd(final String adId) {
        log.infoLog("loadVideoAd");
        callbackLooper = Looper.myLooper();

        if (rewardRequestPending) {
            if (getAndroidListener() != null) {
                String errorMsg = "rewardAd is loading";
                log.infoLog("onRewardedVideoAdFailed: " + errorMsg );
                notifyUnity(1003, -1, errorMsg);
            }
            return;
        }

        // With no listener, a ready ad falls through and marks a request pending. The load is then
        // skipped while one is in flight, or started again.
        if (rewardAd != null && rewardAdLoaded && getAndroidListener() != null) {
            log.infoLog("onRewardedVideoAdLoaded");
            notifyUnity(1003, 3, "");
            return;
        }
        rewardRequestPending = true;
        innerLoadVideoAd(adId);
    }

    public void onEnterGame() {
        log.infoLog( "onEnterGame");
        YolooEvents.enterGame();
    }

    public void onEnterLaunchLoading() {
        log.infoLog("onEnterLaunchLoading");
        YolooEvents.enterLaunchLoading();
    }

    public void onUserGuideStep(String step) {
        log.infoLog( "onUserGuideStep" + step);
        YolooEvents.onUserGuideStep(step);
    }

    public void setAndroidListener(AndroidListener listener) {
        this.listener = listener;
    }

    public void setUserLevel(int level) {
        log.infoLog( "setUserLevel: " + level);
        YolooEvents.onUpdatePlayerLevel(level);
    }

    /**
     * The Activity comes from ctx, so initSDK must have been given an Activity or a wrapper of
     * one.
     */
    public void showInterstitialAd(String adSource) {
        Activity activity = findActivity(ctx);
        callbackLooper = Looper.myLooper();
        // No load was asked for yet, so there is no ad object or listener to report through.
        if (interstitialAd == null) {
            notifyUnity(1002, 5, "");
            log.infoLog("showInterstitialAd: no ad was loaded");
            return;
        }
        if (activity != null) {
            log.infoLog( "showInterstitialAd");
            // Readiness is asked of the SDK here, not of interstitialAdLoaded. The not-ready
            // branch reports code 5 and starts a reload.
            if (interstitialAd.isAdReady()) {
                interstitialAd.show(activity, adSource);
            } else {
                interstitialAdListener.onInterstitialAdVideoError(null);
                log.infoLog("showInterstitialAd: ad is not ready");
            }
        } else {
            interstitialAdListener.onInterstitialAdVideoError(null);
            log.infoLog("showInterstitialAd: activity is null");
        }
    }

    /**
     * Reports code 5 when there is no ad object, no ready ad, or no Activity. A successful show
     * reports 4 at play start, then 1 or 0 on close.
     */
    public void showVideo(String adSource) {
        Activity activity = findActivity(ctx);
        // No load was asked for yet, so there is no ad object or listener to report through.
        if (rewardAd == null) {
            callbackLooper = Looper.myLooper();
            notifyUnity(1003, 5, "reward ad is not ready");
            Log.e(LOG_TAG, "showVideo: no reward ad was loaded");
            return;
        }
        if (activity != null) {
            callbackLooper = Looper.myLooper();
            if (rewardAd.isAdReady()) {
                log.infoLog("showRewardVideo: " + adSource);
                rewardAd.show(activity, adSource);
                return;
            }
            rewardAdListener.onRewardedVideoAdPlayFailed(null, null);
            Log.e(LOG_TAG, "showVideo: reward ad is not ready");
            return;
        }
        // callbackLooper is not updated on this path, so the result goes to the Looper recorded by
        // the last load or show.
        rewardAdListener.onRewardedVideoAdPlayFailed(null, null);
        Log.e(LOG_TAG, "showVideo: activity is null");
    }

    /**
     * Passes the level name unchanged. finishLevel and failLevel report the other outcomes for the
     * same name.
     */
    public void startLevel(String level) {
        log.infoLog( "startLevel: " + level);
        YolooEvents.onLevelStartOcean(level);
    }

    // RewardedVideo
    public boolean videoIsReady() {
        // Like interstitialIsReady, this starts a load without marking a request pending, and only
        // once loadVideoAd has given the ad id.
        boolean isAdReady = rewardAdLoaded;
        log.infoLog( "rewardVideoIsAdReady: " + isAdReady);
        // 未准备就绪，则发起加载请求
        if (!isAdReady && rewardAd != null) {
            innerLoadVideoAd(rewardAdId);
        }
        return isAdReady;
    }
}
