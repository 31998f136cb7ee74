package com.talbenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public abstract class Layout extends RelativeLayout implements ViewDesign
{
    public Layout(Context context)
    {
        super(context);
        // Called from the super constructor path, before subclass field initializers run; subclass
        // fields set in initialize are then safe only if they have no initializer.
        initialize(null, 0);
    }

    public Layout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(attrs, 0);
    }

    public Layout(Context context, int defStyle)
    {
        // Takes no attrs, so defStyle reaches only initialize and never the RelativeLayout
        // constructor.
        super(context);
        initialize(null, defStyle);
    }

    /**
     * Initialized callback.
     */
    @Override
    public void onCreate() { }

    /**
     * Resume callback.
     */
    @Override
    public void onResume() { }

    /**
     * Paused callback.
     */
    @Override
    public void onPause() { }

    /**
     * Back button callback; returning true consumes the key event.
     */
    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    /**
     * Destroyed callback.
     */
    @Override
    public void onDestroy() { }

    /**
     * Callback for view class initialization.
     */
    @Override
    protected void onAttachedToWindow()
    {
        // onCreate runs on every attach, not once per instance.
        super.onAttachedToWindow();

        // Events
        onCreate();
    }

    /**
     * Resumes or pauses the view when its window gains or loses focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Events
        if (hasFocus) {
            onResume();
        } else {
            onPause();
        }
    }

    /**
     * Passes the back key to {@link #onBackPressed()}.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only a true return consumes the key; otherwise normal back handling continues.
            if (onBackPressed()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callback for view class full destroy.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Events
        onDestroy();
    }
}
