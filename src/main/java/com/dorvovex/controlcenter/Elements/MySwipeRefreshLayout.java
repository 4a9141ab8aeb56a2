package com.dorvovex.controlcenter.Elements;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * SwipeRefreshLayout whose pull to refresh starts only while the given scrolling view, which need
 * not be its direct child, is scrolled to its top.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    private View scrollingView;

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingView(View scrollingView) {
        this.scrollingView = scrollingView;
    }

    @Override
    public boolean canChildScrollUp() {
        // canScrollVertically(-1) is true while the view can still scroll up. A pull then scrolls
        // the view instead of starting a refresh. Without a view set, only the direct child is
        // checked.
        if (scrollingView != null)
            return scrollingView.canScrollVertically(-1);
        return super.canChildScrollUp();
    }
}
