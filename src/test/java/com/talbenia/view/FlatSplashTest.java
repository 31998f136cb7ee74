/*
 * Drives FlatSplash as MainActivity shows it. start() launches the activity, takes the content
 * view's first child as the splash, and points its data at a callback that logs each event as a
 * string. Tests read view texts and visibilities, click buttons, and compare the log and the
 * consent flag in default SharedPreferences under CONSENT_KEY. On a first run the policy panel
 * shows, and agreeing swaps it for the consent panel; a later run starts on the consent panel.
 * Native graphics mode makes the policy TextView measure and lay out its text, which tap() relies
 * on.
 */
package com.talbenia.view;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbenia.ad.TalbeniaAd;
import com.talbenia.example.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlatSplashTest {
    /**
     * Tests read this key with the default opposite to the expected value, so a missing entry
     * fails the assertion.
     */
    private static final String CONSENT_KEY = TalbeniaAd.class.getName() + ".consent.ad";

    /**
     * JUnit makes a new test instance per test method, so each test starts with an empty log.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Each hook appends one entry; for example onConsent(false) adds "consent false", so the log
     * prints like "[agree, consent false]".
     */
    private final FlatSplash.Callback callback = new FlatSplash.Callback() {
        @Override
        public void onAgree() { events.add("agree"); }

        @Override
        public void onConsent(boolean personalizedAds) { events.add("consent " + personalizedAds); }

        @Override
        public void onEula(String text, String url) { events.add("eula " + text + " " + url); }

        @Override
        public void onPrivacy(String text, String url) { events.add("privacy " + text + " " + url); }
    };

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The callback is set only after setupActivity has run the activity up to resumed, so events
     * fired during creation never reach the log.
     */
    private FlatSplash start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FlatSplash splash = (FlatSplash) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        splash.data().setCallback(callback);
        return splash;
    }

    @Test
    public void firstRunShowsThePolicyAndAgreeLeadsToTheConsentButtons() {
        FlatSplash splash = start();
        FlatSplash.TalbeniaView views = splash.view();
        assertEquals("Talbenia Example", views.getAppName().getText().toString());
        assertEquals("v1.0", views.getAppVersion().getText().toString());
        assertEquals("By using this app you agree to the End User License Agreement and the Privacy Policy.",
                views.getPolicy().getText().toString());
        assertEquals(View.VISIBLE, views.getPolicyWrapper().getVisibility());
        assertEquals(View.GONE, views.getConsentWrapper().getVisibility());

        views.getAgree().performClick();
        assertEquals(View.GONE, views.getPolicyWrapper().getVisibility());
        assertEquals(View.VISIBLE, views.getConsentWrapper().getVisibility());

        views.getNonPersonalizedAds().performClick();
        assertEquals("[agree, consent false]", events.toString());
        assertFalse(preferences().getBoolean(CONSENT_KEY, true));
    }

    @Test
    public void laterRunShowsTheConsentButtonsAndRepeatsAFixedConsent() {
        // The first start and its agree leave state in preferences that the second start reads, so
        // the second opens on the consent panel.
        start().view().getAgree().performClick();
        events.clear();

        FlatSplash splash = start();
        assertEquals(View.GONE, splash.view().getPolicyWrapper().getVisibility());
        assertEquals(View.VISIBLE, splash.view().getConsentWrapper().getVisibility());
        assertTrue(events.isEmpty());

        // Once consent is fixed, setting the callback reports it at once without a click, and
        // stores true.
        splash.data().setUserConsent(FlatSplash.CONSENT_YES);
        splash.data().setCallback(callback);
        assertEquals("[consent true]", events.toString());
        assertTrue(preferences().getBoolean(CONSENT_KEY, false));
    }

    @Test
    public void agreeWithAFixedConsentReportsItAtOnce() {
        FlatSplash splash = start();
        // With a fixed consent, agree skips the consent panel: the policy panel stays visible and
        // agree and consent arrive together.
        splash.data().setUserConsent(FlatSplash.CONSENT_NO);
        splash.view().getAgree().performClick();
        assertEquals("[agree, consent false]", events.toString());
        assertEquals(View.VISIBLE, splash.view().getPolicyWrapper().getVisibility());
        assertFalse(preferences().getBoolean(CONSENT_KEY, true));

        events.clear();
        // Changing the fixed answer changes both the reported value and the stored flag on the
        // next agree.
        splash.data().setUserConsent(FlatSplash.CONSENT_YES);
        splash.view().getAgree().performClick();
        assertEquals("[agree, consent true]", events.toString());
        assertTrue(preferences().getBoolean(CONSENT_KEY, false));
    }

    @Test
    public void theSplashCanBeAttachedAgain() {
        FlatSplash splash = start();
        ViewGroup content = (ViewGroup) splash.getParent();
        content.removeView(splash);
        content.addView(splash);
        // After the second attach the splash must hold 4 children and its splash wrapper 3.
        assertEquals(4, splash.getChildCount());
        assertEquals(3, splash.view().getSplashWrapper().getChildCount());
    }

    @Test
    public void tappingALinkReachesTheCallbackWithItsTextAndUrl() {
        TextView policy = start().view().getPolicy();
        // "License" falls in the EULA link and "Policy." in the privacy link, while "agree" is
        // plain text and adds no event, so the log has exactly two entries.
        tap(policy, "License");
        tap(policy, "Policy.");
        tap(policy, "agree");
        assertEquals("[eula End User License Agreement https://example.com/eula, "
                + "privacy Privacy Policy https://example.com/privacy]", events.toString());
    }

    /**
     * The offset is one past the word's first character, so the touch lands inside the word; if
     * the word is absent, indexOf gives -1 and the tap hits the first character. x adds the total
     * left padding to the character's position, and y is the middle of its line plus the top
     * padding. A down and an up at the same point make the click that the link handling reacts to.
     */
    private static void tap(TextView view, String word) {
        Layout layout = view.getLayout();
        int offset = view.getText().toString().indexOf(word) + 1;
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
