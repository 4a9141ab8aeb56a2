// Stand-in for com.google.android.gms.ads.AdListener, which no registry here serves. Part of a plain
// ad stand-in that never has an ad loaded, so no ad is ever shown and onAdClosed() is never called.
package com.google.android.gms.ads;

public class AdListener {

    /** Called when a shown ad is closed. Does nothing by default; callers override it. */
    public void onAdClosed() {
    }
}
