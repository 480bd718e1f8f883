/*
 * Keeps one interstitial ad loaded and ready across screens. init replaces the shared instance and
 * starts the first load. After that, a closed ad triggers the next load, and a failed load is
 * retried after five seconds. showAd shows the ad only if one has loaded, and remembers the
 * listener to call when the user closes it.
 */
package com.bramerel.frame.util;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.frame.R;

public class InterstitialAdManager {
    private static InterstitialAdManager instance;
    private Context context;
    InterstitialAd interstitialAd;

    public InterstitialAdManager(Context context)
    {
        this.context = context;
        loadAd();
    }

    /**
     * Returns null until init has run.
     */
    public static InterstitialAdManager getInstance() {
        return instance;
    }

    /**
     * Each call builds a new manager and starts a fresh load, replacing the earlier instance.
     */
    public static void init(Context context) {
        instance = new InterstitialAdManager(context);
    }

    /**
     * Shared by the banner views and the interstitial; each call returns a new default request.
     */
    public static AdRequest buildAdRequest()
    {
        return new AdRequest.Builder().build();
    }

    private void loadAd()
    {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (closeListener != null) {
                    try {
                        // The listener's own exceptions are swallowed, so the reload below still
                        // runs.
                        closeListener.onClosed();
                    }
                    catch (Exception e)
                    {

                    }
                }
                // Loading again after close keeps an ad ready for the next showAd call.
                interstitialAd.loadAd(InterstitialAdManager.buildAdRequest());
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Retry loading after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.loadAd(InterstitialAdManager.buildAdRequest());
                    }
                }, 5000);
            }
        });
        interstitialAd.loadAd(buildAdRequest());
    }

    /**
     * Kept after the ad closes; the next successful showAd replaces it.
     */
    private AdClosedListener closeListener;

    public boolean showAd(AdClosedListener closeListener)
    {
        // A false return means no ad is shown and the listener is neither stored nor called.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            this.closeListener = closeListener;
            interstitialAd.show();
            return true;
        }
        else
            return false;
    }

    public interface AdClosedListener
    {
        void onClosed();
    }
}
