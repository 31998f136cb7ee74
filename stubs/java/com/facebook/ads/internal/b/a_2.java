/*
 * Stand-in for the Audience Network SDK's internal ad request listener.
 */
package com.facebook.ads.internal.b;

import com.facebook.ads.internal.adapters.AdAdapter;

public interface a_2 {
    /** An adapter loaded, or is shown. */
    void a(AdAdapter adapter);

    /** The ad was clicked. */
    void a();
}
