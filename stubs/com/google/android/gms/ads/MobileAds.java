// Stand-in for the Google Mobile Ads SDK (not served by the registry; ads are a service that is
// not rebuilt here). Only the members the screens call; it serves no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
