/*
 * Adapts the AppLovin SDK to the AdNetwork contract without per-app ids, so all three format
 * checks return true. create initializes the SDK and copies the stored consent flag into the
 * AppLovin privacy settings. An interstitial is fetched through the shared ad service and kept as
 * an AppLovinAd until showInter renders it in a new dialog. A rewarded ad is preloaded into an
 * incentivized interstitial that showRewarded later plays. Callbacks are stored in fields because
 * the listeners built at show time must report to the same caller as the load did.
 */
package com.talbenia.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

class AppLovinProvider implements AdNetwork {
    private final Context context;

    private AppLovinAd loadedInterstitialAd;
    private AppLovinAdView bannerView;
    private AppLovinIncentivizedInterstitial incentivizedAd;

    /**
     * Set by the latest loadInter and loadRewarded calls. Listeners read these fields when they
     * fire, so a new load also redirects events from a request that is still pending to the newer
     * callback.
     */
    private AdCallback interstitialCallback;
    private AdCallback rewardedCallback;

    AppLovinProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean isBanner() {
        return true;
    }

    @Override
    public boolean isInter() {
        return true;
    }

    @Override
    public boolean isRewarded() {
        return true;
    }

    @Override
    public boolean isRewardedAvailable() {
        // Checks for null first, because incentivizedAd exists only after loadRewarded has run.
        return incentivizedAd != null && incentivizedAd.isAdReadyToDisplay();
    }

    @Override
    public void create() {
        AppLovinSdk.initializeSdk(context);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // A missing consent preference reads as true, so AppLovin is told the user consented
        // unless false was stored explicitly.
        AppLovinPrivacySettings.setHasUserConsent(pref.getBoolean(TalbeniaAd.CONSENT_KEY, true), context);
    }

    @Override
    public void loadBanner() {
        // Destroys the previous banner view before creating another, and showBanner adds whichever
        // view the last call created.
        if (bannerView != null) bannerView.destroy();

        bannerView = new AppLovinAdView(AppLovinAdSize.BANNER, context);
        bannerView.loadNextAd();
    }

    @Override
    public void loadInter(final AdCallback callback) {
        interstitialCallback = callback;
        // The received ad object is stored because showInter needs it to render. A failed load
        // leaves any ad stored by an earlier load in place.
        AppLovinSdk.getInstance(context).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL,
                new AppLovinNoOpListener() {
                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        loadedInterstitialAd = appLovinAd;
                        if (interstitialCallback != null) interstitialCallback.onLoaded();
                    }

                    @Override
                    public void failedToReceiveAd(int i) {
                        if (interstitialCallback != null) interstitialCallback.onError();
                    }
                });
    }

    @Override
    public void loadRewarded(final AdCallback callback) {
        rewardedCallback = callback;
        // Creates and preloads a new incentivized interstitial on each call. Later readiness
        // checks go through isRewardedAvailable.
        incentivizedAd = AppLovinIncentivizedInterstitial.create(context);
        incentivizedAd.preload(new AppLovinNoOpListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                if (rewardedCallback != null) rewardedCallback.onLoaded();
            }

            @Override
            public void failedToReceiveAd(int i) {
                if (rewardedCallback != null) rewardedCallback.onError();
            }
        });
    }

    @Override
    public void showBanner(ViewGroup container) {
        if (bannerView != null) container.addView(bannerView);
    }

    @Override
    public void showInter() {
        // Does nothing until an interstitial has been received. A new dialog is built for each
        // show, and its hide event becomes onClosed. loadedInterstitialAd is not cleared, so a
        // second call renders the same ad object again unless loadInter replaced it.
        if (loadedInterstitialAd != null) {
            final AppLovinInterstitialAdDialog interstitial = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
            interstitial.setAdDisplayListener(new AppLovinNoOpListener() {
                @Override
                public void adHidden(AppLovinAd ad) {
                    if (interstitialCallback != null) interstitialCallback.onClosed();
                }
            });
            interstitial.showAndRender(loadedInterstitialAd);
        }
    }

    @Override
    public void showRewarded() {
        // Quota and validation failures map to onError. A rejected reward or a declined view maps
        // to onClosed.
        AppLovinNoOpListener adListener = new AppLovinNoOpListener() {
            @Override
            public void userOverQuota(AppLovinAd ad, Map<String, String> response) {
                if (rewardedCallback != null) rewardedCallback.onError();
            }

            @Override
            public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {
                if (rewardedCallback != null) rewardedCallback.onClosed();
            }

            @Override
            public void validationRequestFailed(AppLovinAd ad, int responseCode) {
                if (rewardedCallback != null) rewardedCallback.onError();
            }

            @Override
            public void userDeclinedToViewAd(AppLovinAd ad) {
                if (rewardedCallback != null) rewardedCallback.onClosed();
            }

            // Counts as completed only when the video was fully watched, so a partial view earns
            // no reward.
            @Override
            public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                if (!fullyWatched) return;
                TalbeniaAd.markRewardCompleted(context);
                if (rewardedCallback != null) rewardedCallback.onCompleted();
            }
        };

        // The same listener object is passed as both the reward listener and the playback
        // listener.
        incentivizedAd.show(context, adListener, adListener);
    }

    @Override
    public void destroy() {
        // Only the banner view is destroyed. The stored interstitial, the incentivized ad and both
        // callbacks remain set.
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    /**
     * Gives every load, reward, display and playback method an empty body, so each anonymous
     * listener above overrides only the events it forwards.
     */
    private static class AppLovinNoOpListener implements AppLovinAdLoadListener, AppLovinAdRewardListener,
            AppLovinAdDisplayListener, AppLovinAdVideoPlaybackListener {
        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {

        }

        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {

        }

        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {

        }

        @Override
        public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {

        }

        @Override
        public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {

        }

        @Override
        public void validationRequestFailed(AppLovinAd appLovinAd, int i) {

        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

        }

        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {

        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {

        }

        @Override
        public void adReceived(AppLovinAd appLovinAd) {

        }

        @Override
        public void failedToReceiveAd(int i) {

        }
    }
}
