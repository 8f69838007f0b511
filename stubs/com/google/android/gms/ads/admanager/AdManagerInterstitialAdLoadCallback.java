// Stand-in for the Google Mobile Ads SDK (not served by the registry; ads are a service that is
// not rebuilt here). Only the members the screens call; it serves no ad.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAdLoadCallback {
    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
