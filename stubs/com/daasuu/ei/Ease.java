// Stand-in for com.daasuu.ei.Ease, which no registry here serves: shinebutton 0.1.7 passes
// Ease.QUART_OUT to EasingInterpolator. Names the easing curve an EasingInterpolator follows.
package com.daasuu.ei;

public enum Ease {

    /** Quartic ease-out: starts fast and slows down to a stop, 1 - (1 - t)^4. */
    QUART_OUT
}
