// Stand-in for com.google.android.gms.ads.MobileAds, which no registry here serves. Part of a plain
// ad stand-in that never has an ad loaded, so there is nothing to initialize.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    /** Does nothing: there is no ad service behind this stand-in. */
    public static void initialize(Context context, String applicationCode) {
    }
}
