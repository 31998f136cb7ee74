/*
 * Adds nothing of its own: initialize and onCreate only defer to LayoutAd, so it builds the
 * content frame and banner and loads ads exactly as LayoutAd does.
 */
package com.talbenia.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class PDFReader extends LayoutAd
{
    public PDFReader(Context context) {
        super(context);
    }

    public PDFReader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PDFReader(Context context, int defStyleAttr) {
        super(context, defStyleAttr);
    }

    @Override
    public void initialize(AttributeSet attrs, int defStyle)
    {
        super.initialize(attrs, defStyle);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

    }
}
