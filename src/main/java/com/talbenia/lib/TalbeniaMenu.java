/*
 * Builds and drives a navigation menu from style resources supplied through the theme. create
 * fills group 1 with view items, checkable as a single choice, and group 2 with action items whose
 * menuClass selects a built-in MenuAction. Each style resource id doubles as its menu item id, so
 * later steps reread that item's attributes with obtainStyledAttributes. select either checks a
 * view item or runs an action. shouldDraw and drawLayout then build the selected item's viewClass
 * by reflection and keep it for back-press handling. actionIds links each action to the item whose
 * style provides its messages and options.
 */
package com.talbenia.lib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbenia.view.Layout;
import com.talbenia.view.LayoutAd;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

public class TalbeniaMenu {
    private final Context context;
    private final Menu menu;
    private final Theme theme;

    private Toolbar toolbar;
    private View header;
    private MenuItem firstItem;
    private MenuItem selectedItem;
    private MenuItem drawnItem;
    private Layout layout;
    private final Map<MenuAction, Integer> actionIds;

    /**
     * Maps the resolved menuClass names to built-in actions; any other name maps to UNKNOWN, which
     * performAction ignores.
     */
    private enum MenuAction {
        FreeAds     ("com.talbenia.menu.FreeAds"),
        MoreApps    ("com.talbenia.menu.MoreApps"),
        ShareApp    ("com.talbenia.menu.ShareApp"),
        RateApp     ("com.talbenia.menu.RateApp"),
        CloseApp    ("com.talbenia.menu.CloseApp"),
        UNKNOWN     ("");

        private MenuAction(String className) {
            this.className = className;
        }

        public static MenuAction fromClassName(String className) {
            for (MenuAction action : values()) {
                // A null name never equals a stored name, so a missing menuClass also yields
                // UNKNOWN.
                if (action.className.equals(className)) return action;
            }
            return UNKNOWN;
        }

        private String className;
    }

    public TalbeniaMenu(Context context, Menu menu) {
        this.context = context;
        this.menu = menu;
        this.theme = new Theme(context, null, 0, R.styleable.TalbeniaMenu, R.styleable.TalbeniaMenu_talbeniaMenu);
        this.actionIds = new LinkedHashMap<>();
    }

    public void create() {
        // Clears the menu and firstItem so repeated calls rebuild it, but actionIds is kept, and a
        // later put for the same action overwrites the earlier id.
        menu.clear();
        firstItem = null;
        loadViewItems();
        loadMenuItems();
    }

    private void loadViewItems() {
        TypedArray array = theme.obtainTypedArray(R.styleable.TalbeniaMenu_viewItems, 0);

        for (int j = 0; j < array.length(); j++) {
            int itemId = array.getResourceId(j, 0);
            // A style entry that does not resolve to a resource gives id 0 and is skipped.
            if (itemId == 0) continue;

            TypedArray itemAttributes = context.obtainStyledAttributes(itemId, R.styleable.TalbeniaMenu);
            MenuItem menuItem = menu.add(1, itemId, 0, itemAttributes.getString(R.styleable.TalbeniaMenu_title))
                    .setIcon(itemAttributes.getDrawable(R.styleable.TalbeniaMenu_icon))
                    .setVisible(itemAttributes.getBoolean(R.styleable.TalbeniaMenu_visible, true));
            itemAttributes.recycle();

            // firstItem is the first visible view item of the latest build.
            if (menuItem.isVisible() && firstItem == null)
                firstItem = menuItem;
        }

        array.recycle();
        // Group 1 is exclusive, so checking one view item unchecks the others.
        menu.setGroupCheckable(1, true, true);
    }

    private void loadMenuItems() {
        TypedArray array = theme.obtainTypedArray(R.styleable.TalbeniaMenu_menuItems, 0);

        for (int j = 0; j < array.length(); j++) {
            int itemId = array.getResourceId(j, 0);
            if (itemId == 0) continue;

            TypedArray itemAttributes = context.obtainStyledAttributes(itemId, R.styleable.TalbeniaMenu);
            boolean visible = itemAttributes.getBoolean(R.styleable.TalbeniaMenu_visible, true);
            menu.add(2, itemId, 0, itemAttributes.getString(R.styleable.TalbeniaMenu_title))
                    .setIcon(itemAttributes.getDrawable(R.styleable.TalbeniaMenu_icon))
                    .setVisible(visible);

            String className = resolveClassName(itemAttributes.getString(R.styleable.TalbeniaMenu_menuClass));
            // With a LinkedHashMap keyed by action, a second item with the same menuClass replaces
            // the first one's id.
            actionIds.put(MenuAction.fromClassName(className), itemId);

            itemAttributes.recycle();
        }

        array.recycle();
        // Action items are not checkable, so running an action leaves the current view selection
        // unchanged.
        menu.setGroupCheckable(2, false, false);
    }

    public MenuItem getFirst() {
        return firstItem;
    }

    public MenuItem getSelected() {
        return selectedItem;
    }

    public void select(MenuItem menuItem) {
        if (menuItem == null) return;

        // The group id decides the behaviour: group 1 selects a view, group 2 runs an action, and
        // any other group is ignored.
        if (menuItem.getGroupId() == 1)
            checkItem(menuItem);
        else if (menuItem.getGroupId() == 2)
            performAction(menuItem);
    }

    private void checkItem(MenuItem menuItem) {
        menuItem.setChecked(true);
        selectedItem = menuItem;
    }

    private void performAction(MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        TypedArray array = context.obtainStyledAttributes(itemId, R.styleable.TalbeniaMenu);
        String className = array.getString(R.styleable.TalbeniaMenu_menuClass);

        MenuAction action = MenuAction.fromClassName(resolveClassName(className));
        switch (action) {
            case FreeAds:
                freeAds();
                break;

            case MoreApps:
                moreApps();
                break;

            case ShareApp:
                shareApp();
                break;

            case RateApp:
                rateApp();
                break;

            case CloseApp:
                closeApp();
                break;
        }

        array.recycle();
    }

    public boolean shouldDraw() {
        // True only when the selection has changed since the last drawLayout, compared with
        // equals.
        return selectedItem != null && !selectedItem.equals(drawnItem);
    }

    public Layout drawLayout() {
        if (selectedItem == null) return null;
        // The item is recorded as drawn before construction. If construction throws, the stack
        // trace is printed and null is both stored as layout and returned.
        drawnItem = selectedItem;

        int itemId = selectedItem.getItemId();
        TypedArray array = context.obtainStyledAttributes(itemId, R.styleable.TalbeniaMenu);
        Layout layout = null;

        try {
            String className = resolveClassName(array.getString(R.styleable.TalbeniaMenu_viewClass));
            Class cls = Class.forName(className);
            // Each viewClass must declare a (Context, int) constructor; it receives the item id so
            // the layout can read its own style attributes.
            Constructor constructor = cls.getDeclaredConstructor(Context.class, int.class);
            layout = (Layout) constructor.newInstance(context, itemId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        array.recycle();
        this.layout = layout;
        return layout;
    }

    private String resolveClassName(String className) {
        if (className == null) return null;
        // Example: ".view.Home" becomes "com.talbenia.view.Home". Names without a leading dot are
        // used unchanged.
        return className.startsWith(".") ? "com.talbenia" + className : className;
    }

    public boolean onBackPressed() {
        // Delegates the back press to the current layout; returns false when there is none.
        return layout != null && layout.onBackPressed();
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        if (this.toolbar != null)
            this.toolbar.setVisibility(theme.getBoolean(R.styleable.TalbeniaMenu_toolbar, true) ? View.VISIBLE : View.GONE);
    }

    public void setHeader(View view, int logoId, int titleId, int subtitleId) {
        header = view;

        if (header != null) {
            ImageView logo = header.findViewById(logoId);
            // Each header part is optional and is filled only when its view exists and the theme
            // defines the matching value.
            if (logo != null && theme.hasValue(R.styleable.TalbeniaMenu_icon))
                logo.setImageResource(theme.getResourceId(R.styleable.TalbeniaMenu_icon, 0));

            TextView title = header.findViewById(titleId);
            if (title != null && theme.hasValue(R.styleable.TalbeniaMenu_title))
                title.setText(theme.getString(R.styleable.TalbeniaMenu_title));

            TextView subtitle = header.findViewById(subtitleId);
            if (subtitle != null && theme.hasValue(R.styleable.TalbeniaMenu_subtitle))
                subtitle.setText(theme.getString(R.styleable.TalbeniaMenu_subtitle));
        }
    }

    private String getMessage(TypedArray array, int messageId, int defaultId) {
        if (array == null)
            return context.getString(defaultId);

        String message = array.getString(messageId);
        // A missing or blank message falls back to the default string resource.
        if (Helper.empty(message)) message = context.getString(defaultId);

        // Replaces the placeholders: "Try [NAME]" in an app labelled "Demo" becomes "Try Demo",
        // and "[ID]" becomes the package name.
        return message.replace("[NAME]", Helper.getApplicationName(context)).replace("[ID]", context.getPackageName());
    }

    private int getActionId(MenuAction action) {
        // Returns 0 when no action item declared this action.
        return actionIds.containsKey(action) ? actionIds.get(action) : 0;
    }

    public void freeAds() {
        // Acts only when the current layout is a LayoutAd, calling its ad's showRewarded;
        // otherwise this does nothing.
        if (layout instanceof LayoutAd) {
            ((LayoutAd) layout).ad().showRewarded();
        }
    }

    public void moreApps() {
        int itemId = getActionId(MenuAction.MoreApps);
        TypedArray array = context.obtainStyledAttributes(itemId, R.styleable.TalbeniaMenu);
        // Opens the store's developer page, using the developerId attribute from the MoreApps
        // item's style.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=" + array.getString(R.styleable.TalbeniaMenu_developerId))));
        array.recycle();
    }

    public void shareApp() {
        int itemId = getActionId(MenuAction.ShareApp);
        TypedArray array = context.obtainStyledAttributes(itemId, R.styleable.TalbeniaMenu);
        String message = getMessage(array, R.styleable.TalbeniaMenu_message, R.string.talbenia_menu_share_message);
        String dialog = getMessage(array, R.styleable.TalbeniaMenu_dialog, R.string.talbenia_menu_share_dialog);
        Intent intent  = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // Shows a chooser titled with the dialog text, for sending the message as plain text.
        context.startActivity(Intent.createChooser(intent, dialog));
        array.recycle();
    }

    public void rateApp() {
        int itemId = getActionId(MenuAction.RateApp);
        TypedArray array = context.obtainStyledAttributes(itemId, R.styleable.TalbeniaMenu);
        String message = getMessage(array, R.styleable.TalbeniaMenu_message, R.string.talbenia_menu_rate_message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                // Opens this package's store details page only after the user confirms.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();

        array.recycle();
    }

    public void closeApp() {
        int itemId = getActionId(MenuAction.CloseApp);
        TypedArray array = context.obtainStyledAttributes(itemId, R.styleable.TalbeniaMenu);
        String message = getMessage(array, R.styleable.TalbeniaMenu_message, R.string.talbenia_menu_close_message);
        // confirm defaults to true; when it is false, the app finishes at once without a dialog.
        boolean confirm = array.getBoolean(R.styleable.TalbeniaMenu_confirm, true);
        // Recycled here because both values are already read and the dialog listener does not use
        // the array.
        array.recycle();

        if (!confirm) {
            if (context instanceof Activity)
                ((Activity) context).finish();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                // Finishing needs an Activity context; with any other context, OK only dismisses
                // the dialog.
                if (context instanceof Activity)
                    ((Activity) context).finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    public void destroy() {
        // Call this once the menu is no longer needed, since it recycles the theme that every
        // other method reads.
        theme.recycle();
    }
}
