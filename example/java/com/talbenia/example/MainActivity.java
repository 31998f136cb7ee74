package com.talbenia.example;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.talbenia.lib.TalbeniaMenu;

/**
 * The host app's part: the menu comes from the theme, and each selected view item is drawn as the
 * screen.
 */
public class MainActivity extends Activity {
    /**
     * Null until the options menu is first created; back and destroy check for that.
     */
    private TalbeniaMenu menu;

    @Override
    public boolean onCreateOptionsMenu(Menu options) {
        menu = new TalbeniaMenu(this, options);
        menu.create();
        show(menu.getFirst());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        show(item);
        return true;
    }

    /**
     * select must come before shouldDraw; drawing clears the pending draw, so a repeated or action
     * item leaves the screen as it is.
     */
    private void show(MenuItem item) {
        menu.select(item);
        if (menu.shouldDraw()) setContentView(menu.drawLayout());
    }

    @Override
    public void onBackPressed() {
        // Back goes to the system only when the menu does not take it.
        if (menu == null || !menu.onBackPressed()) super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (menu != null) menu.destroy();
        super.onDestroy();
    }
}
