/*
 * Stand-in for the AppLovin SDK's banner: a plain empty view, since no ad network is reachable.
 */
package com.applovin.adview;

import android.content.Context;
import android.view.View;

import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends View {
    public AppLovinAdView(AppLovinAdSize adSize, Context context) {
        super(context);
    }

    /**
     * Loads nothing, so no banner ever appears, unlike the SDK.
     */
    public void loadNextAd() {
    }

    public void destroy() {
    }
}
