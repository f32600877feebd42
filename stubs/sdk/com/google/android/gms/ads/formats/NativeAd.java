package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** Stand-in for the Google Mobile Ads SDK's NativeAd and its Image; the stand-in loaders never deliver an ad. */
public abstract class NativeAd {
    public static abstract class Image {
        public abstract Drawable getDrawable();
    }
}
