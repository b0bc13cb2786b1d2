// Stand-in for Google Mobile Ads (AdMob): an ad request carries nothing, since ads never fill.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
