/*
 * Stand-in for the AppLovin SDK's ad service. No ad network is reachable: a load fails on the main
 * thread, as a network answer would arrive.
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    /** The error a load reports, since no ad network can be reached. */
    private static final int NO_NETWORK = -1;

    public void loadNextAd(AppLovinAdSize adSize, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always fails, where the SDK would request an ad.
                listener.failedToReceiveAd(NO_NETWORK);
            }
        });
    }
}
