package z2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK's AdLoader (obfuscated z2.c_2) and its Builder (a_2).
 * It never fills: a(d_2) (loadAd) posts the ad listener's a(int) (onAdFailedToLoad, no fill) on
 * the main looper, and the native-ad listener is never called.
 */
public final class c_2 {
    private final b_2 listener;

    c_2(b_2 listener) {
        this.listener = listener;
    }

    /** loadAd. */
    public void a(d_2 request) {
        final b_2 target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    target.a(j_2.ERROR_CODE_NO_FILL);
                }
            });
        }
    }

    public static final class a_2 {
        private b_2 listener;

        public a_2(Context context, String adUnitId) {
        }

        /** forUnifiedNativeAd. */
        public a_2 a(b3.j_2.a_2 onLoaded) {
            return this;
        }

        /** withNativeAdOptions. */
        public a_2 a(b3.c_2 options) {
            return this;
        }

        /** withAdListener. */
        public a_2 a(b_2 adListener) {
            listener = adListener;
            return this;
        }

        /** build. */
        public c_2 a() {
            return new c_2(listener);
        }
    }
}
