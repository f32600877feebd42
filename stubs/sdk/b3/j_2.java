package b3;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Mobile Ads SDK's UnifiedNativeAd (obfuscated b3.j_2). The stand-in
 * loaders never deliver one, so it has no implementation. Getters: a() advertiser, b() body,
 * c() call to action, d() headline, e() icon, g() price, h() star rating, i() store,
 * j() video controller. a_2 is OnUnifiedNativeAdLoadedListener, b_2 the ad's Image
 * (a() = getDrawable).
 */
public abstract class j_2 {
    public abstract String a();

    public abstract String b();

    public abstract String c();

    public abstract String d();

    public abstract b_2 e();

    public abstract String g();

    public abstract Double h();

    public abstract String i();

    public abstract z2.r_2 j();

    public interface a_2 {
        void a(j_2 nativeAd);
    }

    public static abstract class b_2 {
        public abstract Drawable a();
    }
}
