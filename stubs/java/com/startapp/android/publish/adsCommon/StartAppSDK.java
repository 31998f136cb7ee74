/*
 * Stand-in for the StartApp SDK's entry point; with no ad network reachable, consent is not sent
 * anywhere.
 */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;

public class StartAppSDK {
    /**
     * Does nothing, where the SDK would start up.
     */
    public static void init(Activity activity, String appId, boolean returnAds) {
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }
}
