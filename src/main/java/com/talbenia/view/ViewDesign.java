package com.talbenia.view;

import android.util.AttributeSet;

/**
 * Lifecycle hooks that Layout maps to view events: attach, window focus, the back key and detach.
 */
public interface ViewDesign
{
    /**
     * Called with view attributes after construction.
     */
    void initialize(AttributeSet attrs, int defStyle);

    /**
     * Called when {@code View} initialized
     */
    void onCreate();

    /**
     * Called when {@code View} resumed
     */
    void onResume();

    /**
     * Called when {@code View} paused
     */
    void onPause();

    /**
     * Called when back button pressed;
     * returning true consumes the key event
     */
    boolean onBackPressed();

    /**
     * Called when {@code View} destroyed
     */
    void onDestroy();
}
