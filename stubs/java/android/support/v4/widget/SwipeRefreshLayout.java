/*
 * Stand-in for the support library's SwipeRefreshLayout, which is not served in a usable form. A
 * pull down on its child, while the child is scrolled to its top, calls the OnRefreshListener; no
 * spinner is drawn.
 */
package android.support.v4.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;

    /**
     * There is only this constructor, so unlike the library this view cannot be inflated from XML.
     */
    public SwipeRefreshLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setColorSchemeColors(int... colors) {
        // No spinner is drawn, so the colours are not used.
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downY = event.getY();
        View child = getChildAt(0);
        // Takes over the gesture once it pulls down past the slop with the child at its top.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
                && event.getY() - downY > touchSlop && (child == null || !child.canScrollVertically(-1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Refreshes on release once the pull passes the touch slop. The library needs a longer
        // pull and shows a spinner meanwhile.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && event.getY() - downY > touchSlop) {
            // Further pulls are ignored until setRefreshing(false) is called.
            refreshing = true;
            if (listener != null) listener.onRefresh();
        }
        return true;
    }
}
