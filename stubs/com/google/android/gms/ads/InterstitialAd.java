// Stand-in for the ad service's full-screen ad: no ad server is reached, so no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** With nothing to show it closes at once. */
    public void show() {
        // The real ad does nothing when shown unloaded; here onAdClosed runs at once.
        adListener.onAdClosed();
    }
}
