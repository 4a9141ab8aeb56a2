package com.dorvovex.controlcenter.Elements.Listeners;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {
    // The time in which the second tap should be done in order to qualify as
    // a double click

    private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds
    long lastClickTime = 0;

    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        // A second tap within 300 ms fires onDoubleClick instead of onSingleClick. The first tap
        // of that pair has already fired onSingleClick.
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA)
            onDoubleClick(v);
        else
            onSingleClick(v);
        // Updated on every tap, so three quick taps give one single click and then two double
        // clicks.
        lastClickTime = clickTime;
    }


    public abstract void onSingleClick(View v);

    public abstract void onDoubleClick(View v);

}
