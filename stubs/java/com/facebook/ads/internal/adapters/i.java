/*
 * Stand-in for the Audience Network SDK's native ad adapter.
 */
package com.facebook.ads.internal.adapters;

import android.content.Context;

import com.facebook.ads.NativeAdBase;

import java.util.Map;

public interface i extends AdAdapter {
    /** Whether the ad is loaded and not yet shown. */
    boolean A();

    /** Loads the placement's ad, answering through the listener. */
    void a(Context context, q listener, String placementId, Map<String, Object> extras,
           NativeAdBase.ViewTraversalPredicate predicate);
}
