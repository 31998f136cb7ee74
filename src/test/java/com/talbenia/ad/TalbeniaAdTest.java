/*
 * Robolectric tests for the ad layer. They check that TalbeniaAd refuses to create without its
 * key, which formats each provider offers for the ids it is given, and that failed loads reach
 * AdCallback.onError. They also check how setUserConsent resets the counters kept in default
 * shared preferences, and the message shown when no rewarded video is ready.
 */
package com.talbenia.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TalbeniaAdTest {
    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void createRefusesWithoutTheKey() {
        TalbeniaAd ad = new TalbeniaAd(activity);
        try {
            ad.create();
            fail();
        } catch (IllegalStateException expected) {
        }
        // After the refused create, no format and no rewarded video is available.
        assertFalse(ad.isBanner() || ad.isInter() || ad.isRewarded() || ad.isRewardedAvailable());
    }

    @Test
    public void eachProviderOffersTheFormatsItHasIdsFor() {
        // Blank ids count as missing: a space and null drop banner and interstitial, and an empty
        // app id turns every AdMobProvider format off even with all unit ids present.
        // StartAppProvider hangs all three formats on its app id, and AppLovinProvider, given no
        // ids, offers all three.
        assertFormats(new AdMobProvider(activity, "app", "banner", "inter", "rewarded"), true, true, true);
        assertFormats(new AdMobProvider(activity, "app", " ", null, "rewarded"), false, false, true);
        assertFormats(new AdMobProvider(activity, "", "banner", "inter", "rewarded"), false, false, false);
        assertFormats(new FacebookProvider(activity, "banner", null, "rewarded"), true, false, true);
        assertFormats(new FacebookProvider(activity, "", "inter", ""), false, true, false);
        assertFormats(new StartAppProvider(activity, "app"), true, true, true);
        assertFormats(new StartAppProvider(activity, null), false, false, false);
        assertFormats(new AppLovinProvider(activity), true, true, true);
    }

    private static void assertFormats(AdNetwork network, boolean banner, boolean inter, boolean rewarded) {
        assertEquals(banner, network.isBanner());
        assertEquals(inter, network.isInter());
        assertEquals(rewarded, network.isRewarded());
    }

    @Test
    public void aFailedLoadReachesOnError() {
        final int[] errors = {0};
        AdCallback callback = new AdCallback() {
            @Override public void onLoaded() { fail(); }
            @Override public void onClosed() { fail(); }
            @Override public void onError() { errors[0]++; }
            @Override public void onCompleted() { fail(); }
        };
        // Four networks with two loads each, so the test expects exactly 8 onError calls, none of
        // the other callbacks, and no rewarded video left available.
        AdNetwork[] networks = {
                new AdMobProvider(activity, "app", "banner", "inter", "rewarded"),
                new FacebookProvider(activity, "banner", "inter", "rewarded"),
                new StartAppProvider(activity, "app"),
                new AppLovinProvider(activity)};
        for (AdNetwork network : networks) {
            network.loadInter(callback);
            network.loadRewarded(callback);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(8, errors[0]);
        for (AdNetwork network : networks) assertFalse(network.isRewardedAvailable());
    }

    @Test
    public void consentResetsTheCountersAndTheRewardTurnsAdsOff() {
        // Keys are the class name plus a suffix, the same scheme as the consent key ExampleRun
        // reads; shown true, inter 7 and count 4 are seeded before TalbeniaAd is constructed.
        String shown = TalbeniaAd.class.getName() + ".ad.shown";
        String count = TalbeniaAd.class.getName() + ".ad.count";
        String inter = TalbeniaAd.class.getName() + ".ad.inter";
        prefs.edit().putBoolean(shown, true).putInt(inter, 7).putInt(count, 4).apply();
        TalbeniaAd ad = new TalbeniaAd(activity);
        TalbeniaAd.markRewardCompleted(activity);
        assertTrue(ad.isRewardedCompleted());
        assertTrue(ad.isInterShown());

        // Traced for consent false: shown and the reward go false, consent is stored as false
        // together with a time, inter drops from 7 to 0, and count goes from 4 to 5.
        TalbeniaAd.setUserConsent(activity, false);
        assertFalse(ad.isRewardedCompleted());
        assertFalse(ad.isInterShown());
        assertFalse(prefs.getBoolean(TalbeniaAd.CONSENT_KEY, true));
        assertTrue(prefs.contains(TalbeniaAd.CONSENT_TIME_KEY));
        assertEquals(0, prefs.getInt(inter, -1));
        // Each consent moves the provider rotation on.
        assertEquals(5, prefs.getInt(count, 0));
    }

    @Test
    public void showRewardedSaysNothingIsAvailable() {
        // Nothing has been loaded, so the call shows a dialog instead of a video.
        new TalbeniaAd(activity).showRewarded();
        assertEquals("No video is available now. Please try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
