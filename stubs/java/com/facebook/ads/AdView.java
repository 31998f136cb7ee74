/*
 * Stand-in for the Audience Network SDK's banner: a plain empty view, since no ad network is
 * reachable.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Loads nothing, unlike the SDK's banner.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
