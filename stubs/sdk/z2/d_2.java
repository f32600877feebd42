package z2;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest (obfuscated z2.d_2) and its Builder (a_2,
 * a() = build()). It carries nothing: the stand-in ad classes never fill.
 */
public final class d_2 {
    public static final class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
