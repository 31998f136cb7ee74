/*
 * Stand-in for the AppLovin SDK's interstitial dialog; no ad is ever received to render.
 */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
    /**
     * The listener is dropped, so adDisplayed and adHidden never fire.
     */
    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
    }

    public void showAndRender(AppLovinAd ad) {
    }
}
