/*
 * Starts MainActivity under Robolectric and takes the splash it drew as the content view. It
 * clicks the agree button, then the personalised-ads button, and after each step prints the app
 * name, the version and both panels with their visibility. It ends by printing the consent value
 * read back from default shared preferences, which is false when the key is absent.
 */
package com.talbenia.example;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.talbenia.ad.TalbeniaAd;
import com.talbenia.view.FlatSplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example under Robolectric, its host here: starts it, presses agree and then a consent
 * button, and prints what the splash shows after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Child 0 of the content frame is the view setContentView placed; the cast throws if the
        // first view item did not draw a FlatSplash.
        FlatSplash splash = (FlatSplash) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        print("Started", splash);
        splash.view().getAgree().performClick();
        print("Pressed \"" + splash.view().getAgree().getText() + "\"", splash);
        splash.view().getPersonalizedAds().performClick();
        print("Pressed \"" + splash.view().getPersonalizedAds().getText() + "\"", splash);
        // What TalbeniaAd.setUserConsent stored for the ad networks
        boolean consent = PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(TalbeniaAd.class.getName() + ".consent.ad", false);
        System.out.println("stored consent to personalised ads: " + consent);
    }

    /**
     * Every text is read again through splash.view() on each call, so the printed lines reflect
     * the state after the last click.
     */
    private static void print(String step, FlatSplash splash) {
        FlatSplash.TalbeniaView views = splash.view();
        System.out.println("== " + step);
        System.out.println("app: " + views.getAppName().getText() + " " + views.getAppVersion().getText());
        System.out.println("policy panel " + shown(views.getPolicyWrapper()) + ": " + views.getPolicy().getText()
                + " [" + views.getAgree().getText() + "]");
        System.out.println("consent panel " + shown(views.getConsentWrapper()) + ": [" + views.getPersonalizedAds().getText()
                + "] [" + views.getNonPersonalizedAds().getText() + "]");
    }

    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "(shown)" : "(hidden)";
    }
}
