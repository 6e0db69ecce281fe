package com.yoloogames.adsdk;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

/**
 * Stand-in for the Yoloo SDK's interstitial ad, which no registry serves: nothing is fetched or
 * drawn, and the player watches each ad to the end. Clicks come from a person, so none is sent.
 */
public class YolooInterstitialAd {
    private final String adId;
    private YolooInterstitialAdListener listener;
    private boolean ready;

    public YolooInterstitialAd(Context context, String adId) {
        this.adId = adId;
    }

    public void setAdListener(YolooInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        String error = YolooAdSDK.loadError(adId);
        if (error != null) {
            YolooAdSDK.post("interstitial " + adId + " failed: " + error,
                    () -> listener.onInterstitialAdLoadFail(new AdError(error)));
            return;
        }
        YolooAdSDK.post("interstitial " + adId + " loaded", () -> {
            ready = true;
            listener.onInterstitialAdLoaded();
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity, String adSource) {
        ready = false;
        ATAdInfo info = new ATAdInfo();
        YolooAdSDK.post("interstitial " + adId + " shown for " + adSource, () -> {
            listener.onInterstitialAdShow(info);
            listener.onInterstitialAdVideoStart(info);
            listener.onInterstitialAdVideoEnd(info);
            listener.onInterstitialAdClose(info);
        });
    }
}
