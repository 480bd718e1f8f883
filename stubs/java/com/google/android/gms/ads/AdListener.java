/*
 * Stand-in for the ads SDK (com.google.android.gms.ads), an ad service that is not rebuilt here:
 * no ad network is reachable, so no ad ever loads and each screen goes on as it does without one.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
