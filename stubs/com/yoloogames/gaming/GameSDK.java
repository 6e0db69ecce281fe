package com.yoloogames.gaming;

/** Stand-in for the Yoloo SDK's interstitial rule: the cloud config can switch interstitials off. */
public class GameSDK {
    public static boolean canShowInterstitial(String adSource) {
        return !"false".equals(YolooConfig.getString("can_show_interstitial", "true"));
    }
}
