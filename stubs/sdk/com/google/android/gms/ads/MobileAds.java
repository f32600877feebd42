package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Google Mobile Ads SDK's MobileAds: initialize is a no-op. */
public final class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
