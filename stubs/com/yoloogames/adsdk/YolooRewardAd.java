package com.yoloogames.adsdk;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

/**
 * Stand-in for the Yoloo SDK's rewarded video, which no registry serves: nothing is fetched or
 * played, and the player watches each video to the end and earns the reward. No click is sent.
 */
public class YolooRewardAd {
    private final String adId;
    private YolooRewardAdListener listener;
    private boolean ready;

    public YolooRewardAd(Context context, String adId) {
        this.adId = adId;
    }

    public void setAdListener(YolooRewardAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        String error = YolooAdSDK.loadError(adId);
        if (error != null) {
            YolooAdSDK.post("reward " + adId + " failed: " + error,
                    () -> listener.onRewardedVideoAdFailed(new AdError(error)));
            return;
        }
        YolooAdSDK.post("reward " + adId + " loaded", () -> {
            ready = true;
            listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity, String adSource) {
        ready = false;
        ATAdInfo info = new ATAdInfo();
        YolooAdSDK.post("reward " + adId + " shown for " + adSource, () -> {
            listener.onRewardedVideoAdPlayStart(info);
            listener.onReward(info);
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onRewardedVideoAdClosed(info);
        });
    }
}
