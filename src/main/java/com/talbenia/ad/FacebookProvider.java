/*
 * Adapts the Facebook Audience Network SDK to the AdNetwork contract using one placement id per
 * format, and create does nothing. Each load destroys the previous object of its format, builds a
 * new one whose listener maps SDK events onto the caller's AdCallback, and starts loading. The
 * show methods then display the object from the last load. The interstitial reloads itself after
 * every dismissal. A completed rewarded video is recorded through TalbeniaAd before onCompleted
 * fires.
 */
package com.talbenia.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.talbenia.lib.Helper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

class FacebookProvider implements AdNetwork {
    private final Context context;
    private final String bannerPlacementId;
    private final String interstitialPlacementId;
    private final String rewardedPlacementId;

    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedAd;

    FacebookProvider(Context context, String bannerPlacementId, String interstitialPlacementId, String rewardedPlacementId) {
        this.context = context;
        this.bannerPlacementId = bannerPlacementId;
        this.interstitialPlacementId = interstitialPlacementId;
        this.rewardedPlacementId = rewardedPlacementId;
    }

    @Override
    public boolean isBanner() {
        // A format is enabled exactly when its placement id passes Helper.empty as non-empty; no
        // app id is involved.
        return !Helper.empty(bannerPlacementId);
    }

    @Override
    public boolean isInter() {
        return !Helper.empty(interstitialPlacementId);
    }

    @Override
    public boolean isRewarded() {
        return !Helper.empty(rewardedPlacementId);
    }

    @Override
    public boolean isRewardedAvailable() {
        // Reads the rewarded object assigned by the last loadRewarded call.
        return rewardedAd.isAdLoaded();
    }

    @Override
    public void create() {
    }

    @Override
    public void loadBanner() {
        if (bannerAd != null) bannerAd.destroy();

        // Uses a fixed banner height of 50. The replaced view was destroyed just above.
        bannerAd = new AdView(context, bannerPlacementId, AdSize.BANNER_HEIGHT_50);
        bannerAd.loadAd();
    }

    @Override
    public void loadInter(final AdCallback callback) {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        interstitialAd = new InterstitialAd(context, interstitialPlacementId);
        interstitialAd.setAdListener(new FacebookNoOpListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (callback != null) callback.onLoaded();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (callback != null) callback.onError();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (callback != null) callback.onClosed();

                // After reporting onClosed, starts a new load with the same callback. That load
                // destroys the dismissed interstitial and fires onLoaded or onError again, so
                // callers see a fresh load result after every close.
                loadInter(callback);
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public void loadRewarded(final AdCallback callback) {
        if (rewardedAd != null) {
            rewardedAd.destroy();
        }

        rewardedAd = new RewardedVideoAd(context, rewardedPlacementId);
        rewardedAd.setAdListener(new FacebookNoOpListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (callback != null) callback.onLoaded();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (callback != null) callback.onError();
            }

            // Records the reward through TalbeniaAd before the caller hears onCompleted.
            @Override
            public void onRewardedVideoCompleted() {
                TalbeniaAd.markRewardCompleted(context);
                if (callback != null) callback.onCompleted();
            }

            @Override
            public void onRewardedVideoClosed() {
                if (callback != null) callback.onClosed();
            }
        });
        rewardedAd.loadAd();
    }

    @Override
    public void showBanner(ViewGroup container) {
        container.addView(bannerAd);
    }

    @Override
    public void showInter() {
        // An interstitial that is not loaded makes this call do nothing.
        if (interstitialAd.isAdLoaded()) interstitialAd.show();
    }

    @Override
    public void showRewarded() {
        if (rewardedAd.isAdLoaded()) rewardedAd.show();
    }

    @Override
    public void destroy() {
        // Each object is destroyed and then nulled, so the next load skips its destroy-previous
        // step.
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
    }

    /**
     * Gives every interstitial and rewarded listener method an empty body for the anonymous
     * listeners to override selectively.
     */
    private static class FacebookNoOpListener implements InterstitialAdListener, RewardedVideoAdListener {
        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError adError) {

        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onRewardedVideoCompleted() {

        }

        @Override
        public void onRewardedVideoClosed() {

        }
    }
}
