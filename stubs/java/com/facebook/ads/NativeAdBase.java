/*
 * Stand-in for the Audience Network SDK's native ad base; only the view walk that native adapters
 * take for their tracking.
 */
package com.facebook.ads;

import android.view.View;

public class NativeAdBase {
    public interface ViewTraversalPredicate {
        boolean shouldTraverse(View view);
    }

    /**
     * Walks only the views that show, since a hidden view can neither be seen nor clicked.
     */
    public static ViewTraversalPredicate getViewTraversalPredicate() {
        return new ViewTraversalPredicate() {
            @Override
            public boolean shouldTraverse(View view) {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }
}
