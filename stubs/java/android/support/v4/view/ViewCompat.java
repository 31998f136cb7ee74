/*
 * Stand-in for the support library's ViewCompat, which is not served in a usable form: each call
 * is handed on to the framework's View.
 */
package android.support.v4.view;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewCompat {
    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    /**
     * The library ignores elevation below API 21; this stub calls View.setElevation, which exists
     * only from there.
     */
    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }

    public static void setPaddingRelative(View view, int start, int top, int end, int bottom) {
        view.setPaddingRelative(start, top, end, bottom);
    }
}
