/*
 * Stand-in for the support library's DrawableCompat, which is not served in a usable form: hands
 * on to the framework's Drawable.
 */
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public class DrawableCompat {
    /**
     * The library does nothing below API 19; this stub always calls Drawable.
     */
    public static void setAutoMirrored(Drawable drawable, boolean mirrored) {
        drawable.setAutoMirrored(mirrored);
    }
}
