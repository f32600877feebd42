package z2;

import android.content.Context;

/** Stand-in for the Google Mobile Ads SDK's MobileAds (obfuscated z2.l_2): a(...) = initialize, a no-op. */
public final class l_2 {
    public static void a(Context context, String appId) {
    }
}
