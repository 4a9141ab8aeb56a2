/*
 * Extends ScrollView only to pass each scroll change, after ScrollView's own handling, to one
 * optional listener as the new horizontal and vertical offsets, dropping the old ones. Setting a
 * listener replaces the last one, and null stops the calls.
 */
package com.dorvovex.controlcenter.Elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll position to a listener, for the parallax mockups.
 */
public class ParallaxScroll extends ScrollView {

    private OnScrollChangedListener listener;

    public interface OnScrollChangedListener {
        void onScrollChanged(int X, int Y);
    }

    public ParallaxScroll(Context context) {
        super(context);
    }

    public ParallaxScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null)
            listener.onScrollChanged(l, t);
    }
}
