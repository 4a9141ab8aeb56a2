// Stand-in for com.google.android.gms.ads.AdRequest, which no registry here serves. Part of a plain
// ad stand-in that never has an ad loaded: a request carries nothing and is built by Builder.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    /** Builds an AdRequest with default settings. */
    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
