/*
 * Stand-in for the ads SDK (com.google.android.gms.ads), an ad service that is not rebuilt here:
 * a request for an ad that no network answers.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
