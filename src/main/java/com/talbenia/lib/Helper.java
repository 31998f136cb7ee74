/*
 * Static Android utilities: app label, icon and version lookups, view id assignment, dp-to-pixel
 * conversion, blank-string checks, hex and MD5 string encoding, soft keyboard control, and HTML
 * parsing. Several methods branch on Build.VERSION.SDK_INT so they use the newer platform call
 * where it exists and an older path otherwise. The only shared state is the atomic counter used to
 * generate view ids on older API levels.
 */
package com.talbenia.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

public class Helper {
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label was given as literal text rather than a string resource.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public static Drawable getApplicationIcon(Context context) {
        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        try {
            PackageManager packageManager = context.getPackageManager();
            Resources resources = packageManager.getResourcesForApplication(applicationInfo);

            // Tries the highest icon density first and steps down. Throwing NameNotFoundException
            // when none is found reuses the catch branch, which loads the icon at the device's own
            // density.
            Drawable drawable = resources.getDrawableForDensity(applicationInfo.icon, DisplayMetrics.DENSITY_XXXHIGH);
            if (drawable == null)
                drawable = resources.getDrawableForDensity(applicationInfo.icon, DisplayMetrics.DENSITY_XXHIGH);
            if (drawable == null)
                drawable = resources.getDrawableForDensity(applicationInfo.icon, DisplayMetrics.DENSITY_XHIGH);
            if (drawable == null)
                throw new PackageManager.NameNotFoundException();

            return drawable;
        }
        catch (PackageManager.NameNotFoundException e) {
            return ContextCompat.getDrawable(context, applicationInfo.icon);
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Prefixes the version with "v", so versionName "1.2" becomes "v1.2"; returns null
            // when the package lookup fails.
            return "v" + packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Counter for generated view ids on API levels without View.generateViewId()
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * On API levels below 17, a compare-and-set loop claims the current counter value and advances
     * it. The counter wraps back to 1 once the next value would exceed 16777215, so generated ids
     * stay between 1 and 16777215.
     */
    public static void assignId(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            view.setId(View.generateViewId());
        else {
            do {
                final int id = sNextGeneratedId.get();
                int nextId = id + 1;
                if (nextId > 16777215)
                    nextId = 1;

                // Fails when another thread changed the counter after get, in which case the loop
                // retries with the fresh value.
                if (sNextGeneratedId.compareAndSet(id, nextId)) {
                    view.setId(id);
                    break;
                }
            }
            while (true);
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.0, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean empty(String string) {
        // A string made only of whitespace counts as empty.
        return string == null || string.trim().length() == 0;
    }

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // The mask turns the signed byte into 0..255 before indexing, so byte -1 becomes 255
            // and is written as "FF" rather than indexing out of range.
            int v = bytes[j] & 0xFF;
            chars[j * 2] = HEX_DIGITS[v >>> 4];
            chars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(chars);
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the focused view's window token, so nothing happens when no view has focus.
        if (imm != null && activity.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String string) {
        // On API 24 and above, the flagged overload is used, and FROM_HTML_MODE_LEGACY keeps the
        // older parsing behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY);
        else
            return Html.fromHtml(string);
    }

    public static String md5(String string) {
        try {
            // Both a null input and any hashing failure return the literal "NULL", so a caller
            // cannot tell these cases apart.
            if (string == null) return "NULL";

            // Hashes the UTF-8 bytes with MD5 and returns the 16-byte digest Base64-encoded, not
            // hex.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] data = string.getBytes("UTF-8");
            messageDigest.update(data, 0, data.length);
            return Base64.encodeToString(messageDigest.digest(), 11);
        }
        catch (Exception e) {
            return "NULL";
        }
    }
}
