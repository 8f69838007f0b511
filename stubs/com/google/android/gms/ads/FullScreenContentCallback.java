// Stand-in for the Google Mobile Ads SDK (not served by the registry; ads are a service that is
// not rebuilt here). Only the members the screens call; it serves no ad.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
