// Stand-in for com.google.android.gms.ads.NativeExpressAdView, which no registry here serves. Part
// of a plain ad stand-in that never has an ad loaded: loadAd() loads nothing, so the view stays
// empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {

    public NativeExpressAdView(Context context) {
        super(context);
    }

    /**
     * The ads:adSize and ads:adUnitId attributes are ignored, unlike NativeExpressAdView.
     */
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loads nothing: there is no ad service behind this stand-in, so the view stays empty. */
    public void loadAd(AdRequest adRequest) {
    }
}
