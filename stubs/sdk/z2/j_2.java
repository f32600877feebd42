package z2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd (obfuscated z2.j_2). It never fills:
 * a(d_2) (loadAd) posts the listener's a(int) (onAdFailedToLoad, code 3 = no fill) on the main
 * looper, b() (isLoaded) is false and c() (show) does nothing.
 */
public final class j_2 {
    public static final int ERROR_CODE_NO_FILL = 3;
    private b_2 listener;

    public j_2(Context context) {
    }

    /** setAdUnitId. */
    public void a(String adUnitId) {
    }

    /** setAdListener. */
    public void a(b_2 adListener) {
        listener = adListener;
    }

    /** loadAd: reports no fill. */
    public void a(d_2 request) {
        final b_2 target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    target.a(ERROR_CODE_NO_FILL);
                }
            });
        }
    }

    /** isLoaded. */
    public boolean b() {
        return false;
    }

    /** show: there is never an ad to show. */
    public void c() {
    }
}
