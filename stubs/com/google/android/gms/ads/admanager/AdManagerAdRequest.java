// Stand-in for the Google Mobile Ads SDK (not served by the registry; ads are a service that is
// not rebuilt here). Only the members the screens call; it serves no ad.
package com.google.android.gms.ads.admanager;

public class AdManagerAdRequest {
    private AdManagerAdRequest() {
    }

    public static class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
