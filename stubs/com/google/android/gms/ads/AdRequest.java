/*
 * Stands in for the Google Mobile Ads request (play-services-ads), as its Builder makes it.
 */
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
