package b3;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeAdOptions (obfuscated b3.c_2) and its Builder
 * (a_2: a(s_2) = setVideoOptions, a() = build()).
 */
public final class c_2 {
    public static final class a_2 {
        public a_2 a(z2.s_2 videoOptions) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
