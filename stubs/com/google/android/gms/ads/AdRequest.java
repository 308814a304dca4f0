/*
 * Stand-in for the AdMob SDK's AdRequest: one request for an ad, with no options.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
