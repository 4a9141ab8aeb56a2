// Stand-in for org.adw.library.widgets.discreteseekbar.DiscreteSeekBar, which no registry here
// serves. A plain android.widget.SeekBar (so it draws, takes touches and reads android:min and
// android:max from XML) that reports its changes to an OnProgressChangeListener.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

    /** Receives the seek bar's changes and the start and end of a drag. */
    public interface OnProgressChangeListener {

        /**
         * Called when the value changes. fromUser is true when the change comes from a touch or
         * key press, false when it comes from setProgress or setMax.
         */
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private OnProgressChangeListener progressChangeListener;
    // The value last passed on, so repeated refreshes of the same value are not reported again.
    private int lastValue;

    public DiscreteSeekBar(Context context) {
        super(context);
        init();
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        // The library's dsb_min, dsb_max and dsb_value attributes are not read; only SeekBar's own
        // are.
        super(context, attrs);
        init();
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        lastValue = getProgress();
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == lastValue) {
                    return;
                }
                lastValue = progress;
                if (progressChangeListener != null) {
                    progressChangeListener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (progressChangeListener != null) {
                    progressChangeListener.onStartTrackingTouch(DiscreteSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (progressChangeListener != null) {
                    progressChangeListener.onStopTrackingTouch(DiscreteSeekBar.this);
                }
            }
        });
    }

    /** Sets the listener for value changes and drags; null removes it. */
    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        progressChangeListener = listener;
    }
}
