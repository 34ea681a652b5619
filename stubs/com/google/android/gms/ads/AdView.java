// Stand-in for the Google Mobile Ads SDK (not rebuilt here): an empty banner view. With no ad
// network no ad loads and the listener never fires.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    /**
     * Starts hidden, unlike the SDK's AdView, which stays visible.
     */
    public AdView(Context context) {
        super(context);
        // No ad ever loads, so the banner takes no room.
        setVisibility(GONE);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }
}
