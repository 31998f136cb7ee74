/*
 * Stand-in for the support library's Toolbar, which is not served in a usable form: the
 * framework's Toolbar.
 */
package android.support.v7.widget;

import android.content.Context;

public class Toolbar extends android.widget.Toolbar {
    /**
     * Only this constructor exists, so unlike the library this cannot be inflated from XML.
     */
    public Toolbar(Context context) {
        super(context);
    }
}
