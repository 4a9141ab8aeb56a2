// Stand-in for com.daasuu.ei.EasingInterpolator, which no registry here serves: shinebutton 0.1.7
// sets it on its animators (as a TimeInterpolator). Maps animation progress through the named
// easing curve.
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {

    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        if (ease == null) {
            throw new IllegalArgumentException("ease must not be null");
        }
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        switch (ease) {
            case QUART_OUT:
            default:
                float rest = 1f - input;
                return 1f - rest * rest * rest * rest;
        }
    }
}
