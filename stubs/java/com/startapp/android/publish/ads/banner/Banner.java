/*
 * Stand-in for the StartApp SDK's banner: a plain empty view, since no ad network is reachable.
 */
package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Never shows an ad, unlike the SDK's banner.
 */
public class Banner extends View {
    public Banner(Activity activity) {
        super(activity);
    }

    public Banner(Context context) {
        super(context);
    }

    public void setAdTag(String adTag) {
    }
}
