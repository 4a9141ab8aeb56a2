// Stand-in for com.github.florent37.materialviewpager.MaterialViewPagerHelper, which no registry
// here serves. The real library ties a scroll view to a MaterialViewPager header; this app has no
// such header, so this only hands the given callbacks to the scroll view.
package com.github.florent37.materialviewpager;

import android.app.Activity;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

public class MaterialViewPagerHelper {

    private MaterialViewPagerHelper() {
    }

    /**
     * Registers the scroll view of a page. When observableScrollViewCallbacks is not null it is set
     * on the scroll view; with null (or a null scroll view) nothing changes.
     */
    public static void registerScrollView(Activity activity, ObservableScrollView scrollView,
            ObservableScrollViewCallbacks observableScrollViewCallbacks) {
        if (scrollView != null && observableScrollViewCallbacks != null) {
            scrollView.setScrollViewCallbacks(observableScrollViewCallbacks);
        }
    }
}
