/*
 * Stand-in for the StartApp SDK's full-screen ad. No ad network is reachable: a load fails on the
 * main thread, as a network answer would arrive, and nothing is ever ready to show.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    public enum AdMode {
        REWARDED_VIDEO
    }

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }

    public void loadAd(AdEventListener listener) {
        loadAd(null, listener);
    }

    /**
     * Always fails, where the SDK would request an ad.
     */
    public void loadAd(AdMode adMode, final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(StartAppAd.this);
            }
        });
    }

    public void setVideoListener(VideoListener listener) {
    }

    public boolean isReady() {
        return false;
    }

    public boolean isBelowMinCPM() {
        return false;
    }

    public void showAd(String adTag, AdDisplayListener listener) {
    }
}
