/*
 * Stand-in for the AppLovin SDK's rewarded interstitial. No ad network is reachable: a preload
 * fails on the main thread, and nothing is ever ready to show.
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial {
    private final Context context;

    private AppLovinIncentivizedInterstitial(Context context) {
        this.context = context;
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(context);
    }

    public void preload(AppLovinAdLoadListener listener) {
        AppLovinSdk.getInstance(context).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, listener);
    }

    /**
     * Always false, unlike the SDK, which reports true once a preload has succeeded.
     */
    public boolean isAdReadyToDisplay() {
        return false;
    }

    /**
     * Does nothing and calls neither listener, whereas the SDK plays the ad.
     */
    public void show(Context context, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener) {
    }
}
