/*
 * Robolectric tests for TalbeniaMenu through the example app. They cover the first view item drawn
 * on start, the view and action groups built from the theme, selection and drawing, what each
 * action item starts, and the toolbar and header the theme fills. setUp rebuilds the menu into a
 * MenuBuilder it owns, so lookups by title run against that menu.
 */
package com.talbenia.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.talbenia.example.MainActivity;
import com.talbenia.view.FlatSplash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TalbeniaMenuTest {
    private MainActivity activity;
    private Menu options;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // The window's own menu is out of reach, so the example builds its menu again into this one.
        options = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(options);
    }

    /**
     * Finds an item by exact title; a missing item fails the test with its name.
     */
    private MenuItem item(String title) {
        for (int i = 0; i < options.size(); i++)
            if (options.getItem(i).getTitle().toString().equals(title)) return options.getItem(i);
        throw new AssertionError("no item " + title);
    }

    @Test
    public void exampleDrawsTheFirstViewItemWithItsStyle() {
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof FlatSplash);
        // Welcome is the first view item, so its checked state shows that onCreateOptionsMenu
        // selected it.
        assertTrue(item("Welcome").isChecked());

        // The item's style carries the splash's attributes: its links point at the style's URLs.
        Spanned policy = (Spanned) ((FlatSplash) content).view().getPolicy().getText();
        URLSpan[] links = policy.getSpans(0, policy.length(), URLSpan.class);
        // The two links appear in text order, the eula page first and the privacy page second.
        assertEquals(2, links.length);
        assertEquals("https://example.com/eula", links[0].getURL());
        assertEquals("https://example.com/privacy", links[1].getURL());
    }

    @Test
    public void createBuildsViewAndActionGroupsFromTheTheme() {
        TalbeniaMenu menu = new TalbeniaMenu(activity, options);
        menu.create();

        // A second create rebuilds instead of appending.
        assertEquals(6, options.size());
        // Six is one view item plus five action items; appending to the menu setUp already built
        // would give twelve.
        assertEquals(1, item("Welcome").getGroupId());
        assertTrue(item("Welcome").isCheckable());
        for (String action : new String[]{"Share", "Rate", "Close", "More apps", "Remove ads"}) {
            assertEquals(2, item(action).getGroupId());
            assertFalse(item(action).isCheckable());
        }
        // Both groups come from the theme, yet Remove ads starts hidden while Share is visible.
        assertTrue(item("Share").isVisible());
        assertFalse(item("Remove ads").isVisible());
        assertSame(item("Welcome"), menu.getFirst());
    }

    @Test
    public void selectDrawsAViewItemOnceAndActionItemsDoNotSelect() {
        TalbeniaMenu menu = new TalbeniaMenu(activity, options);
        menu.create();
        // A new menu has nothing to draw until a view item is selected.
        assertFalse(menu.shouldDraw());

        menu.select(menu.getFirst());
        assertTrue(menu.shouldDraw());
        // drawLayout returns the splash and clears the flag, so one selection draws once.
        assertTrue(menu.drawLayout() instanceof FlatSplash);
        assertFalse(menu.shouldDraw());

        // Selecting an action item leaves the selected view item as it was and asks for no redraw.
        menu.select(item("More apps"));
        assertSame(menu.getFirst(), menu.getSelected());
        assertFalse(menu.shouldDraw());
    }

    @Test
    public void actionItemsStartTheirIntentsOrDialogs() {
        // Share opens a chooser titled with the app name, wrapping a text intent that holds the
        // store link.
        activity.onOptionsItemSelected(item("Share"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Talbenia Example", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Try Talbenia Example: https://play.google.com/store/apps/details?id=com.talbenia.example",
                share.getStringExtra(Intent.EXTRA_TEXT));

        activity.onOptionsItemSelected(item("More apps"));
        assertEquals("https://play.google.com/store/apps/dev?id=Talbenia",
                shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onOptionsItemSelected(item("Rate"));
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you like Talbenia Example? Please rate it.", shadowOf(rate).getMessage().toString());
        // The positive button of the rate dialog opens the store page, which is read as the next
        // started activity.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://play.google.com/store/apps/details?id=com.talbenia.example",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // The drawn splash shows no ads, so FreeAds has nothing to offer.
        activity.onOptionsItemSelected(item("Remove ads"));
        // No new dialog appeared, so the latest one is still the rate dialog.
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());

        activity.onOptionsItemSelected(item("Close"));
        AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Close Talbenia Example?", shadowOf(close).getMessage().toString());
        // Showing the close dialog does not finish the activity; the positive press does, once the
        // looper runs.
        assertFalse(activity.isFinishing());
        close.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarAndHeaderFollowTheTheme() {
        TalbeniaMenu menu = new TalbeniaMenu(activity, options);
        android.support.v7.widget.Toolbar toolbar = new android.support.v7.widget.Toolbar(activity);
        toolbar.setVisibility(View.GONE);
        // setToolbar shows a toolbar that was gone.
        menu.setToolbar(toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        LinearLayout header = new LinearLayout(activity);
        ImageView logo = new ImageView(activity);
        logo.setId(1);
        TextView title = new TextView(activity);
        title.setId(2);
        TextView subtitle = new TextView(activity);
        subtitle.setId(3);
        header.addView(logo);
        header.addView(title);
        header.addView(subtitle);
        // setHeader takes the header and the ids of its logo, title and subtitle views, and fills
        // them from the theme with a logo drawable, the app name and a subtitle text.
        menu.setHeader(header, 1, 2, 3);
        assertNotNull(logo.getDrawable());
        assertEquals("Talbenia Example", title.getText().toString());
        assertEquals("Ready screens for small apps", subtitle.getText().toString());
    }
}
