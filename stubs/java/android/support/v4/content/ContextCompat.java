/*
 * Stand-in for the support library's ContextCompat, which is not served in a usable form: hands on
 * to the framework's Context.
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    /**
     * Unlike the library, this works only from API 21, where Context.getDrawable exists.
     */
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
