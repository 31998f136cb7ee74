/*
 * Loads a native ad through a type `i` adapter and shows it as part of the request flow inherited
 * from `c`. When loading starts, a runnable is posted on the handler from `j()`; it reports a
 * timeout unless a load or error callback arrives first from the adapter currently held in `e_3`,
 * and either callback cancels it. Request, impression and click outcomes are sent as
 * fire-and-forget requests to URL lists from `audienceNetwork`; request reports carry the delay
 * and any error details. Display only passes the adapter stored in `f` to `c_3`, and only after
 * checking that it is ready.
 */
package com.facebook.ads.internal.b;

import android.content.Context;
import android.support.annotation.Nullable;

import com.facebook.ads.NativeAdBase;
import com.facebook.ads.internal.adapters.AdAdapter;
import com.facebook.ads.internal.adapters.i;
import com.facebook.ads.internal.adapters.q;
import com.facebook.ads.internal.protocol.AdErrorType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class g extends c {

    public g(Context context, a_2 callback) {
        super(context, callback);
    }

    @Override
    protected void a() {
        // Takes the adapter that the load callback stored in `f`. If `A()` returns false, this
        // throws instead of passing an unusable adapter to `c_3`.
        final i adapter = (i) this.f;
        if (!adapter.A()) {
            throw new IllegalStateException("ad is not ready or already displayed");
        }
        c_3.a(adapter);
    }

    @Override
    protected void a(AdAdapter adAdapter, com.facebook.ads.internal.m.c requestConfig, com.facebook.ads.internal.m.a_2 audienceNetwork, Map<String, Object> map) {
        final i nativeAdapter = (i) adAdapter;
        // Each request report sends the time elapsed since this moment as "delay", so a start at
        // 1000 ms and a callback at 1350 ms gives "350".
        final long startTime = System.currentTimeMillis();
        // Reports a timeout when the adapter neither loads nor fails in time
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The timeout path handles the adapter the same way the error callback does, then
                // reports error "-1" with message "timeout", then calls `i()`.
                g.this.a(nativeAdapter);
                Map hashMap = new HashMap();
                hashMap.put("delay", String.valueOf(System.currentTimeMillis() - startTime));
                hashMap.put("error", "-1");
                hashMap.put("msg", "timeout");
                List<String> urls = audienceNetwork.a(com.facebook.ads.internal.m.e.REQUEST);
                if (urls != null && !urls.isEmpty()) {
                    for (String url : urls) {
                        new com.facebook.ads.internal.w.e.e(g.this.b_3, hashMap).execute(new String[]{url});
                    }
                }
                g.this.i();
            }
        };
        // The timeout length comes from `requestConfig.a().j()`. A load or error callback from the
        // current adapter removes this runnable before it fires.
        j().postDelayed(runnable, requestConfig.a().j());
        nativeAdapter.a(this.b_3, new q() {
            // These flags make the request, impression and click reports each fire at most once
            // per listener. The request flag is shared by load and error, so only the first
            // outcome is reported.
            boolean requestReported = false;
            boolean impressionReported = false;
            boolean clickReported = false;

            @Override
            public void a(i adapter) {
                // Callbacks from any adapter other than the one in `e_3` are ignored, so a stale
                // adapter cannot cancel the timer or replace `f`.
                if (adapter == g.this.e_3) {
                    g.this.j().removeCallbacks(runnable);
                    // Stores the loaded adapter so the display method `a()` can use it later.
                    g.this.f = adapter;
                    g.this.c_3.a((AdAdapter) adapter);
                    if (!this.requestReported) {
                        this.requestReported = true;
                        Map hashMap = new HashMap();
                        hashMap.put("delay", String.valueOf(System.currentTimeMillis() - startTime));
                        List<String> urls = audienceNetwork.a(com.facebook.ads.internal.m.e.REQUEST);
                        if (urls != null && !urls.isEmpty()) {
                            for (String url : urls) {
                                new com.facebook.ads.internal.w.e.e(g.this.b_3, hashMap).execute(new String[]{url});
                            }
                        }
                    }
                }
            }

            @Override
            public void a(i adapter, com.facebook.ads.internal.protocol.a_2 error) {
                if (adapter == g.this.e_3) {
                    g.this.j().removeCallbacks(runnable);
                    g.this.a(adapter);
                    if (!this.requestReported) {
                        this.requestReported = true;
                        Map hashMap = new HashMap();
                        hashMap.put("delay", String.valueOf(System.currentTimeMillis() - startTime));
                        // The error code comes from the error's type and the message from `b()`.
                        // Both are turned into strings for the report map.
                        hashMap.put("error", String.valueOf(error.a().getErrorCode()));
                        hashMap.put("msg", String.valueOf(error.b()));
                        List<String> urls = audienceNetwork.a(com.facebook.ads.internal.m.e.REQUEST);
                        if (urls != null && !urls.isEmpty()) {
                            for (String url : urls) {
                                new com.facebook.ads.internal.w.e.e(g.this.b_3, hashMap).execute(new String[]{url});
                            }
                        }
                    }
                    // After a failure, `i()` runs just as it does after a timeout.
                    g.this.i();
                }
            }

            @Override
            public void b(i adapter) {
                // Impression reports send no parameters; the map passed is null.
                if (!this.impressionReported) {
                    this.impressionReported = true;
                    List<String> urls = audienceNetwork.a(com.facebook.ads.internal.m.e.IMPRESSION);
                    if (urls != null && !urls.isEmpty()) {
                        for (String url : urls) {
                            new com.facebook.ads.internal.w.e.e(g.this.b_3, null).execute(new String[]{url});
                        }
                    }
                }
            }

            @Override
            public void c(i adapter) {
                if (!this.clickReported) {
                    this.clickReported = true;
                    List<String> urls = audienceNetwork.a(com.facebook.ads.internal.m.e.CLICK);
                    if (urls != null && !urls.isEmpty()) {
                        for (String url : urls) {
                            new com.facebook.ads.internal.w.e.e(g.this.b_3, null).execute(new String[]{url});
                        }
                    }
                }
                // `c_3.a()` runs on every click, even though the click URLs are hit only the first
                // time.
                if (g.this.c_3 != null) {
                    g.this.c_3.a();
                }
            }
        }, this.g_3, map, NativeAdBase.getViewTraversalPredicate());
    }

    @Override
    protected void a(String str) {
        // Before the inherited request starts, `e.a` checks the context with the values 0 and 1. A
        // non-null result is delivered as an error, and `super.a(str)` is skipped.
        com.facebook.ads.internal.protocol.a_2 error = e.a(this.b_3, Integer.valueOf(0), Integer.valueOf(1));
        if (error != null) {
            a(error);
        } else {
            super.a(str);
        }
    }

    @Override
    @Nullable
    com.facebook.ads.internal.protocol.a_2 c() {
        // Returns no error when `h.h` is unset or `NONE`, or when `d()` is true. Otherwise it
        // returns `CLEAR_TEXT_SUPPORT_NOT_ALLOWED` with an empty message.
        if (h.h == null || h.h == com.facebook.ads.internal.t.d.NONE || d()) {
            return null;
        }
        return new com.facebook.ads.internal.protocol.a_2(AdErrorType.CLEAR_TEXT_SUPPORT_NOT_ALLOWED, "");
    }
}
