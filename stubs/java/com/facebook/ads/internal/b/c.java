/*
 * Stand-in for the Audience Network SDK's internal ad request, which the native-ad loader g
 * extends. The SDK is not served and its ad server can't be reached, so a request that passes
 * the clear-text rule fails as the network would; loading, timing out and releasing an adapter
 * that the server would have chosen are kept.
 */
package com.facebook.ads.internal.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.security.NetworkSecurityPolicy;

import com.facebook.ads.internal.adapters.AdAdapter;
import com.facebook.ads.internal.protocol.AdErrorType;

import java.util.Map;

public abstract class c {
    protected final Context b_3;
    protected final a_2 c_3;
    /** The adapter now loading; answers from any other are stale. */
    protected AdAdapter e_3;
    /** The adapter that loaded. */
    protected AdAdapter f;
    /** The placement the request is for. */
    protected String g_3;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public c(Context context, a_2 listener) {
        this.b_3 = context;
        this.c_3 = listener;
    }

    /** Shows the ad that loaded. */
    protected abstract void a();

    /** Loads an adapter that the ad server chose, with its request settings and tracking URLs. */
    protected abstract void a(AdAdapter adapter, com.facebook.ads.internal.m.c requestConfig,
                              com.facebook.ads.internal.m.a_2 audienceNetwork, Map<String, Object> extras);

    /** An error that keeps the request from being made, or null. */
    abstract com.facebook.ads.internal.protocol.a_2 c();

    protected void a(String placementId) {
        g_3 = placementId;
        com.facebook.ads.internal.protocol.a_2 error = c();
        // No ad server can be reached, so a request that may be made ends with a network error.
        a(error != null ? error : new com.facebook.ads.internal.protocol.a_2(AdErrorType.NETWORK_ERROR, "ad server unreachable"));
    }

    protected void a(com.facebook.ads.internal.protocol.a_2 error) {
        i();
    }

    /** Releases an adapter that failed or timed out, so that its late answers are ignored. */
    protected void a(AdAdapter adapter) {
        if (e_3 == adapter) e_3 = null;
    }

    /** Whether the app lets connections go out in clear text. */
    boolean d() {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
    }

    /** Ends the request: with no ad server, there is no further adapter to try. */
    protected void i() {
        e_3 = null;
    }

    protected Handler j() {
        return handler;
    }
}
