// Stand-in for the Google Mobile Ads SDK (not rebuilt here). With no ad network no ad loads:
// isLoaded() is false and the listener never fires.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Shows nothing, unlike the SDK, which opens the loaded ad full screen.
     */
    public void show() {
    }
}
