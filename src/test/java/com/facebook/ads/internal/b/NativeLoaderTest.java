package com.facebook.ads.internal.b;

import static org.junit.Assert.*;

import android.content.Context;
import android.security.NetworkSecurityPolicy;

import com.facebook.ads.NativeAdBase;
import com.facebook.ads.internal.adapters.AdAdapter;
import com.facebook.ads.internal.adapters.i;
import com.facebook.ads.internal.adapters.q;
import com.facebook.ads.internal.protocol.AdErrorType;
import com.facebook.ads.internal.t.d;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NativeLoaderTest {
    private final List<Object> reported = new ArrayList<>();
    private g loader;

    /**
     * Test double: A() reports the ready flag, and a(...) only keeps the listener, so each test
     * can answer loaded, error or click for the adapter by hand.
     */
    private static class Adapter implements i {
        boolean ready;
        q listener;

        @Override
        public boolean A() { return ready; }

        @Override
        public void a(Context context, q listener, String placementId, Map<String, Object> extras,
                      NativeAdBase.ViewTraversalPredicate predicate) {
            this.listener = listener;
        }
    }

    @Before
    public void setUp() {
        loader = new g(RuntimeEnvironment.getApplication(), new a_2() {
            @Override
            public void a(AdAdapter adapter) { reported.add(adapter); }

            @Override
            public void a() { reported.add("click"); }
        });
    }

    @After
    public void tearDown() {
        h.h = null;
        NetworkSecurityPolicy.getInstance().setCleartextTrafficPermitted(true);
    }

    private Adapter load() {
        Adapter adapter = new Adapter();
        // The adapter is stored as e_3 before the call because the tests treat e_3 as the request
        // in progress and expect it to be cleared when the request ends.
        loader.e_3 = adapter;
        // The 1000 given here is the span the error test measures: after 999 ms the adapter is
        // still e_3, and one more millisecond clears it.
        loader.a(adapter, new com.facebook.ads.internal.m.c(new com.facebook.ads.internal.m.d(1000)),
                new com.facebook.ads.internal.m.a_2(new HashMap<com.facebook.ads.internal.m.e, List<String>>()),
                new HashMap<String, Object>());
        return adapter;
    }

    @Test
    public void aLoadedAdapterReachesTheCallbackAndCancelsTheTimeout() {
        Adapter adapter = load();
        adapter.listener.a(adapter);
        assertEquals(1, reported.size());
        assertSame(adapter, reported.get(0));
        assertSame(adapter, loader.f);

        // Idling two seconds, well past 1000 ms, leaves e_3 in place, so the loaded answer stopped
        // the cutoff.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertSame(adapter, loader.e_3);

        // An answer from an adapter that is not the current one is stale.
        adapter.listener.a(new Adapter());
        assertEquals(1, reported.size());

        adapter.listener.c(adapter);
        assertEquals("click", reported.get(1));
    }

    @Test
    public void anErrorOrATimeoutEndsTheRequest() {
        Adapter failed = load();
        failed.listener.a(failed, new com.facebook.ads.internal.protocol.a_2(AdErrorType.NETWORK_ERROR, "offline"));
        assertNull(loader.e_3);

        Adapter silent = load();
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertSame(silent, loader.e_3);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertNull(loader.e_3);

        // Answers after the end are ignored.
        silent.listener.a(silent);
        assertTrue(reported.isEmpty());
        assertNull(loader.f);
    }

    @Test
    public void showRefusesAnAdapterThatIsNotReady() {
        Adapter adapter = new Adapter();
        loader.f = adapter;
        // With ready false, a() throws IllegalStateException and reports nothing; once ready is
        // set, the same adapter reaches the callback.
        try {
            loader.a();
            fail();
        } catch (IllegalStateException expected) {
        }
        assertTrue(reported.isEmpty());

        adapter.ready = true;
        loader.a();
        assertSame(adapter, reported.get(0));
    }

    @Test
    public void clearTextIsRefusedOnlyWhenTheSdkNeedsItAndTheAppForbidsIt() {
        NetworkSecurityPolicy.getInstance().setCleartextTrafficPermitted(false);
        assertNull(loader.c());
        h.h = d.NONE;
        assertNull(loader.c());

        h.h = d.REQUIRED;
        assertEquals(AdErrorType.CLEAR_TEXT_SUPPORT_NOT_ALLOWED, loader.c().a());

        NetworkSecurityPolicy.getInstance().setCleartextTrafficPermitted(true);
        assertNull(loader.c());
    }
}
