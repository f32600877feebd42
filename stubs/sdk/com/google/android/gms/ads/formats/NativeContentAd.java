package com.google.android.gms.ads.formats;

import java.util.List;

/** Stand-in for the Google Mobile Ads SDK's NativeContentAd; the stand-in loaders never deliver one. */
public abstract class NativeContentAd extends NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getAdvertiser();

    public abstract List<NativeAd.Image> getImages();

    public abstract NativeAd.Image getLogo();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd nativeAd);
    }
}
