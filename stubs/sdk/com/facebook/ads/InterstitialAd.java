package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Facebook Audience Network's InterstitialAd. It never fills: loadAd() posts
 * onError(this, AdError NO_FILL) on the main looper, so the app goes on as after a failed load;
 * show() does nothing.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    /**
     * The placement ID is ignored here; the real class loads ads for that placement.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        listener = adListener;
    }

    public void loadAd() {
        final InterstitialAdListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    target.onError(InterstitialAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            });
        }
    }

    public void show() {
    }
}
