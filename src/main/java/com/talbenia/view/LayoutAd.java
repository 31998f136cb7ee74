package com.talbenia.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talbenia.ad.AdCallback;
import com.talbenia.ad.TalbeniaAd;
import com.talbenia.lib.Helper;

/**
 * Advertisement layout enables to easy adding advertisements.
 * <p>
 * If ads available to the application:<ul>
 * <li>Banner view available for displaying banner ads.</li>
 * <li>Interstitial ad is loaded; when it is closed, the rewarded ad is shown.</li>
 * <li>Completing the rewarded ad removes the banner and disables advertisements.</li>
 * </ul>
 * Content goes into the frame next to the banner.
 */
public abstract class LayoutAd extends Layout
{
    private FrameLayout frame;
    private RelativeLayout bannerWrapper;

    private TalbeniaAd devAd;

    /* Constructors: */
    public LayoutAd(Context context) {
        super(context);
    }

    public LayoutAd(Context context, int defStyle) {
        super(context, defStyle);
    }

    public LayoutAd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs, int defStyle)
    {
        // Advertisement
        devAd = new TalbeniaAd(getContext());
        devAd.setXml(attrs, defStyle);
    }

    public TalbeniaAd ad() {
        return devAd;
    }

    protected FrameLayout getFrame() {
        return frame;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // The view needs an id, probably so its layout rules and ad views can refer to it; ids
        // already set are kept.
        if (this.getId() == 0) {
            Helper.assignId(this);
        }

        // Each attach builds the frame and banner anew, so those of an earlier attach are removed.
        removeView(frame);
        removeView(bannerWrapper);
        frame = new FrameLayout(getContext());
        bannerWrapper = new RelativeLayout(getContext());
        bannerWrapper.setGravity(Gravity.CENTER_HORIZONTAL);

        // Advertisements
        devAd.create();
        if (devAd.isBanner()) {
            devAd.loadBanner();

            bannerWrapper.setBackgroundColor(devAd.getBannerColor());
            devAd.showBanner(bannerWrapper);
        }

        // An id is required for the frame's ABOVE or BELOW rule to refer to the banner.
        Helper.assignId(bannerWrapper);
        RelativeLayout.LayoutParams bannerWrapperParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (devAd.getBannerGravity() == Gravity.TOP) {
            bannerWrapperParam.addRule(ALIGN_PARENT_TOP);
        } else {
            bannerWrapperParam.addRule(ALIGN_PARENT_BOTTOM);
        }
        bannerWrapperParam.addRule(CENTER_HORIZONTAL);
        addView(bannerWrapper, bannerWrapperParam);

        RelativeLayout.LayoutParams frameParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The frame fills the space on the side away from the banner, so content is never covered
        // by the ad.
        if (devAd.getBannerGravity() == Gravity.TOP) {
            frameParam.addRule(ALIGN_PARENT_BOTTOM);
            frameParam.addRule(BELOW, bannerWrapper.getId());
        } else {
            frameParam.addRule(ALIGN_PARENT_TOP);
            frameParam.addRule(ABOVE, bannerWrapper.getId());
        }
        addView(frame, frameParam);

        if (devAd.isInter()) {
            devAd.loadInter(interCallback);
        }
        if (devAd.isRewarded()) {
            devAd.loadRewarded(rewardedCallback);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);

        // Reload banner advertisements
        if (devAd.isBanner()) {
            // The banner is loaded and shown again after a rotation or size change, so it fits the
            // new width.
            devAd.loadBanner();
            devAd.showBanner(bannerWrapper);
        }

        // Reload intertitial advertisements
        if (devAd.isInter()) {
            devAd.loadInter(interCallback);
        }

        // Reload rewarded advertisements
        if (devAd.isRewarded()) {
            devAd.loadRewarded(rewardedCallback);
        }
    }


    /**
     * interCallback:
     * Shows the rewarded advertisement once the interstitial is closed.
     */
    private AdCallback interCallback = new NoOpAdCallback()
    {
        @Override
        public void onClosed()
        {
            // Continue to rewarded advertisement
            if (devAd.isRewardedAvailable()) {
                devAd.showRewarded();
            }
        }
    };

    /**
     * rewardedCallback:
     * Removes the banner and disables advertisements once the rewarded ad is completed.
     */
    private AdCallback rewardedCallback = new NoOpAdCallback() {
        @Override
        public void onCompleted()
        {
            // Hide advertisement and disable advertisement
            bannerWrapper.removeAllViews();
            devAd.setBanner(false);
            devAd.setInter(false);
            devAd.setRewarded(false);
        }
    };


    /**
     * NoOpAdCallback:
     * Empty methods for AdCallback.
     *
     * @see AdCallback
     */
    private static class NoOpAdCallback implements AdCallback
    {
        @Override
        public void onLoaded() { }

        @Override
        public void onError() { }

        @Override
        public void onClosed() { }

        @Override
        public void onCompleted() { }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Destroy advertisements
        devAd.destroy();
    }
}
