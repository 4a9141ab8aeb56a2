// Stand-in for com.google.android.gms.ads.InterstitialAd, which no registry here serves. Part of a
// plain ad stand-in that never has an ad loaded: loadAd() loads nothing, isLoading() and
// isLoaded() are always false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads nothing: there is no ad service behind this stand-in. */
    public void loadAd(AdRequest adRequest) {
    }

    /** Always false, since no load is ever in flight. */
    public boolean isLoading() {
        return false;
    }

    /** Always false, since no ad is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Does nothing, since no ad is loaded. */
    public void show() {
    }
}
