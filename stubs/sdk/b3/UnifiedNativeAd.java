package b3;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Mobile Ads SDK's UnifiedNativeAd under its half-renamed name
 * b3.UnifiedNativeAd, with the obfuscated getters of b3.j_2 (j() gives z2.VideoController). The
 * stand-in loaders never deliver one.
 */
public abstract class UnifiedNativeAd {
    public abstract String a();

    public abstract String b();

    public abstract String c();

    public abstract String d();

    public abstract Image e();

    public abstract String g();

    public abstract Double h();

    public abstract String i();

    public abstract z2.VideoController j();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd);
    }

    public static abstract class Image {
        public abstract Drawable a();
    }
}
