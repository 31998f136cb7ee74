/*
 * Adapts the StartApp SDK to the AdNetwork contract with a single app id that enables all three
 * formats. create initializes the SDK, turns off its splash and automatic interstitials, and
 * passes the stored consent flag and consent time. Interstitial and rewarded ads are StartAppAd
 * objects created on each load. The caller's callback is kept in a field so the hide listeners
 * built in showInter and showRewarded report to the same caller. Banners need no load and are
 * created inside showBanner.
 */
package com.talbenia.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.talbenia.lib.Helper;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

class StartAppProvider implements AdNetwork {
    private final Context context;
    private final String appId;

    private StartAppAd interstitialAd;
    private StartAppAd rewardedAd;
    private AdCallback interstitialCallback;
    private AdCallback rewardedCallback;

    StartAppProvider(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean isBanner() {
        return !Helper.empty(appId);
    }

    @Override
    public boolean isInter() {
        return !Helper.empty(appId);
    }

    @Override
    public boolean isRewarded() {
        return !Helper.empty(appId);
    }

    @Override
    public boolean isRewardedAvailable() {
        // Being ready is not enough: an ad the SDK flags as below its minimum CPM also counts as
        // unavailable.
        return rewardedAd.isReady() && !rewardedAd.isBelowMinCPM();
    }

    @Override
    public void create() {
        // Casts the context to Activity, so create throws ClassCastException for any other
        // Context.
        StartAppSDK.init((Activity) context, appId, false);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Consent defaults to true when never stored, and a missing consent time falls back to the
        // current time in milliseconds.
        StartAppSDK.setUserConsent(context, "pas",
                pref.getLong(TalbeniaAd.CONSENT_TIME_KEY, System.currentTimeMillis()),
                pref.getBoolean(TalbeniaAd.CONSENT_KEY, true));
    }

    /**
     * Left empty because showBanner builds a new banner on each call.
     */
    @Override
    public void loadBanner() {
    }

    @Override
    public void loadInter(final AdCallback callback) {
        // Replacing the callback field also redirects events from a request that is still pending
        // to the new callback.
        interstitialCallback = callback;
        interstitialAd = new StartAppAd(context);
        interstitialAd.loadAd(new StartAppNoOpListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                if (interstitialCallback != null) interstitialCallback.onLoaded();
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                if (interstitialCallback != null) interstitialCallback.onError();
            }
        });
    }

    @Override
    public void loadRewarded(final AdCallback callback) {
        rewardedCallback = callback;
        rewardedAd = new StartAppAd(context);
        // One listener serves two roles. As video listener, its onVideoCompleted records the
        // reward through TalbeniaAd and reports onCompleted; it also acts as the load listener for
        // the rewarded-video mode.
        StartAppNoOpListener adListener = new StartAppNoOpListener() {
            @Override
            public void onVideoCompleted() {
                TalbeniaAd.markRewardCompleted(context);
                if (rewardedCallback != null) rewardedCallback.onCompleted();
            }

            @Override
            public void onReceiveAd(Ad ad) {
                if (rewardedCallback != null) rewardedCallback.onLoaded();
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                if (rewardedCallback != null) rewardedCallback.onError();
            }
        };
        rewardedAd.setVideoListener(adListener);
        rewardedAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, adListener);
    }

    @Override
    public void showBanner(ViewGroup container) {
        Banner banner;
        // Tries the Activity constructor and falls back to the plain Context one when the cast
        // fails. Every call adds another new banner, tagged with the package name.
        try {
            banner = new Banner((Activity) context);
        } catch (ClassCastException ex) {
            banner = new Banner(context);
        }
        banner.setAdTag(context.getPackageName());
        container.addView(banner);
    }

    @Override
    public void showInter() {
        // Shows only when the ad is ready, tagged with the package name. The hide event reaches
        // the stored callback as onClosed.
        if (interstitialAd.isReady()) interstitialAd.showAd(context.getPackageName(), new StartAppNoOpListener() {
            @Override
            public void adHidden(Ad ad) {
                if (interstitialCallback != null) interstitialCallback.onClosed();
            }
        });
    }

    @Override
    public void showRewarded() {
        // Closing reports only onClosed. The reward itself comes from onVideoCompleted, which
        // loadRewarded set up.
        if (rewardedAd.isReady()) rewardedAd.showAd(context.getPackageName(), new StartAppNoOpListener() {
            @Override
            public void adHidden(Ad ad) {
                if (rewardedCallback != null) rewardedCallback.onClosed();
            }
        });
    }

    @Override
    public void destroy() {
        // Only drops the references; nothing is released through the SDK, and both callbacks stay
        // set.
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        if (rewardedAd != null) {
            rewardedAd = null;
        }
    }

    /**
     * Gives every load, display and video method an empty body, so each anonymous listener
     * overrides only what it forwards.
     */
    private static class StartAppNoOpListener implements VideoListener,
            AdDisplayListener, AdEventListener {

        @Override
        public void onReceiveAd(Ad ad) {

        }

        @Override
        public void onFailedToReceiveAd(Ad ad) {

        }

        @Override
        public void adHidden(Ad ad) {

        }

        @Override
        public void adDisplayed(Ad ad) {

        }

        @Override
        public void adClicked(Ad ad) {

        }

        @Override
        public void adNotDisplayed(Ad ad) {

        }

        @Override
        public void onVideoCompleted() {

        }
    }
}
