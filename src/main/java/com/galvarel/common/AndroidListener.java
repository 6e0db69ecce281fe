/*
 * Carries one ad event per call; in the tests interstitials arrive as type 1002 and rewarded
 * videos as 1003.
 */
package com.galvarel.common;

/**
 * Receives ad results from the bridge. Unity implements it with an AndroidJavaProxy and hands it in
 * through YolooGamingSDKBridge.setAndroidListener. The codes are listed at notifyUnity.
 */
public interface AndroidListener {
    void onCallbackAdToUnity(int type, int code, String msg);
}
