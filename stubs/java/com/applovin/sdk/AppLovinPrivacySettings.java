/*
 * Stand-in for the AppLovin SDK's privacy settings; with no ad network reachable, consent is not
 * sent anywhere.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    /**
     * Drops the consent, which the SDK would store.
     */
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }
}
