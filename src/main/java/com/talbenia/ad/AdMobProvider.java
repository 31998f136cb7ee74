/*
 * Adapts the Google Mobile Ads SDK to the AdNetwork contract, using an app id plus one unit id per
 * format. create passes the app id to the SDK. Each load method then builds a fresh ad object
 * whose request comes from buildAdRequest, which reads the shared consent preference. The show
 * methods act on whatever the last load produced. SDK events are forwarded to the caller's
 * AdCallback, and a granted reward is recorded through TalbeniaAd before onCompleted fires.
 */
package com.talbenia.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.talbenia.lib.Helper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

class AdMobProvider implements AdNetwork {
    private final Context context;
    private final String appId;
    private final String bannerUnitId;
    private final String interstitialUnitId;
    private final String rewardedUnitId;

    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedAd;

    AdMobProvider(Context context, String appId, String bannerUnitId, String interstitialUnitId, String rewardedUnitId) {
        this.context = context;
        this.appId = appId;
        this.bannerUnitId = bannerUnitId;
        this.interstitialUnitId = interstitialUnitId;
        this.rewardedUnitId = rewardedUnitId;
    }

    @Override
    public boolean isBanner() {
        // A format counts as configured only when both the app id and that format's unit id pass
        // Helper.empty as non-empty. The two checks below follow the same rule.
        return !Helper.empty(appId) && !Helper.empty(bannerUnitId);
    }

    @Override
    public boolean isInter() {
        return !Helper.empty(appId) && !Helper.empty(interstitialUnitId);
    }

    @Override
    public boolean isRewarded() {
        return !Helper.empty(appId) && !Helper.empty(rewardedUnitId);
    }

    @Override
    public boolean isRewardedAvailable() {
        // Reads readiness from the rewarded object that the last loadRewarded call assigned.
        return rewardedAd.isLoaded();
    }

    @Override
    public void create() {
        MobileAds.initialize(context, appId);
    }

    @Override
    public void loadBanner() {
        // Destroys the earlier banner before replacing it. The new smart-banner view starts
        // loading at once, and showBanner attaches it later.
        if (bannerAd != null) bannerAd.destroy();

        bannerAd = new AdView(context);
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        bannerAd.setAdUnitId(bannerUnitId);
        bannerAd.loadAd(buildAdRequest());
    }

    @Override
    public void loadInter(final AdCallback callback) {
        // Builds a new interstitial on every call. Its listener maps the loaded, failed and closed
        // events onto the matching AdCallback methods and skips them when callback is null.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialUnitId);
        interstitialAd.loadAd(buildAdRequest());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (callback != null) callback.onLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (callback != null) callback.onError();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (callback != null) callback.onClosed();
            }
        });
    }

    @Override
    public void loadRewarded(final AdCallback callback) {
        // Pauses and then destroys the previous rewarded object before this load asks the SDK for
        // an instance.
        if (rewardedAd != null) {
            rewardedAd.pause(context);
            rewardedAd.destroy(context);
        }

        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoNoOpListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (callback != null) callback.onLoaded();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (callback != null) callback.onClosed();
            }

            // Records the completion through TalbeniaAd first, then tells the caller through
            // onCompleted.
            @Override
            public void onRewarded(RewardItem rewardItem) {
                TalbeniaAd.markRewardCompleted(context);
                if (callback != null) callback.onCompleted();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                if (callback != null) callback.onError();
            }
        });
        rewardedAd.loadAd(rewardedUnitId, buildAdRequest());
        rewardedAd.resume(context);
    }

    @Override
    public void showBanner(ViewGroup container) {
        // bannerAd is assigned only in loadBanner, so loadBanner must run before this.
        container.addView(bannerAd);
    }

    @Override
    public void showInter() {
        // Does nothing and fires no callback until the last interstitial load has finished.
        if (interstitialAd.isLoaded()) interstitialAd.show();
    }

    @Override
    public void showRewarded() {
        if (rewardedAd.isLoaded()) rewardedAd.show();
    }

    @Override
    public void destroy() {
        // The banner and rewarded objects are destroyed through the SDK, but the interstitial is
        // only dereferenced.
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        if (rewardedAd != null) {
            rewardedAd.pause(context);
            rewardedAd.destroy(context);
            rewardedAd = null;
        }
    }

    /**
     * Every request is built the same way. The consent preference defaults to true when it was
     * never written. Only an explicit false adds the AdMob "npa" = "1" extra, which asks for
     * non-personalized ads; otherwise an empty extras bundle is attached.
     */
    private AdRequest buildAdRequest() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        Bundle npaExtras = new Bundle();
        if (!pref.getBoolean(TalbeniaAd.CONSENT_KEY, true))
            npaExtras.putString("npa", "1");

        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, npaExtras)
                .build();
    }

    /**
     * Leaves every rewarded listener method empty, so loadRewarded overrides only the four events
     * it forwards.
     */
    private static class RewardedVideoNoOpListener implements RewardedVideoAdListener {
        @Override
        public void onRewardedVideoAdLoaded() {

        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {

        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {

        }

        @Override
        public void onRewarded(RewardItem rewardItem) {

        }

        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    }
}
